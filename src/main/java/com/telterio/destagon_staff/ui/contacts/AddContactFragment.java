/*
 * Lets the user find another user by the phone number typed into the search bar, list the matches,
 * and from each row place a call, open a private chat or send a friend request. The search and the
 * friend request run asynchronously and both report back through handleResult, told apart by
 * requestType 1 or 2. A successful request stores the relation in the local friends table and
 * finishes the host activity. The users list is shared by the adapter and by onScrolled, which
 * reads a row's user by the index the adapter reports.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.request.FriendService;
import com.ag.request.UserApi;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.adapter.FriendAddAdapter;
import com.telterio.destagon_staff.callback.ScrollListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.SearchBarListener;
import com.telterio.destagon_staff.widget.SearchBarView;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * description:添加朋友
 */
public class AddContactFragment extends BaseTitleFragment implements
		View.OnClickListener, ScrollListener, SearchBarListener {

	/**
	 * Same list instance held by the adapter; it is cleared and refilled in place so
	 * notifyDataSetChanged picks up new results.
	 */
	private List<User> users = new ArrayList<User>();
	private SearchBarView searchBar;
	private ListView listView;
	private FriendAddAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.z_fragment_contacts_add, null);
		initViews(v);
		return v;
	}

	/**
	 * requestType 1 is a search whose payload is in t as a List<User>; 2 is a friend request whose
	 * status string is in data, with user non-null. The loading dialog is dismissed before the
	 * detach check so it closes even if the fragment is gone.
	 */
	final <T> void handleResult(ZResult<T> result, int requestType,
			User user) {
		DialogHelper.dismissLoading();
		// A callback can arrive after the fragment is detached; the toasts and DAO below need a
		// live activity.
		if (getActivity() == null)
			return;

		switch (result.resultCode) {
		case 0:
			if (requestType == 1) {
				// Unchecked cast; it holds because type 1 is only sent from a callback typed
				// ICallBack<List<User>>.
				List<User> foundUsers = (List<User>) result.t;
				showResults(foundUsers);
			} else if (requestType == 2) {// 添加好友
				// Only "0" and "1" count as success: both store that value as the relation status,
				// finish the activity and differ only in the toast. Any other value, null
				// included, shows the failure toast and leaves the screen open.
				if (result.data != null && result.data.equals("0")) {
					saveRelation(result.data, user);
					getActivity().finish();
					ToastUtils.showToast(getActivity(),
							R.string.z_toast_add_vice_success);
				} else if (result.data != null && result.data.equals("1")) {
					saveRelation(result.data, user);
					getActivity().finish();
					ToastUtils.showToast(getActivity(),
							R.string.z_toast_add_ing_success);
				} else {
					ToastUtils.showToast(getActivity(),
							R.string.z_toast_add_vice_fail);
				}
			}
			break;
		case 2:
		case 3:
			ToastUtils.showNetworkError(getActivity());
			break;
		case 4:
			ToastUtils.showErrorToast(getActivity());
			break;
		default:
			// Any other result code: a search clears the list and shows the no-content toast via
			// showResults(null); a friend request shows the failure toast.
			if (requestType == 1) {
				showResults(null);
			} else if (requestType == 2) {
				ToastUtils.showToast(getActivity(),
						R.string.z_toast_add_vice_fail);
			}
			break;
		}
	}

	// 保存到friends表中
	private void saveRelation(String data, User user) {
		// Search results pass null here, so nothing is stored.
		if (user != null) {
			try {
				FriendsDao dao = new FriendsDao(getActivity());
				// The server string is parsed into the stored status; a parse or DAO failure is
				// only printed, and the caller still finishes the activity.
				dao.save(user.id, Integer.parseInt(data), user.roleType, user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 显示查询的结果 */
	private void showResults(List<User> foundUsers) {
		// Null and empty results are handled alike: old rows are cleared and the no-content toast
		// is shown.
		if (foundUsers != null && foundUsers.size() > 0) {
			users.clear();
			users.addAll(foundUsers);

			// The adapter is created on the first non-empty result and reused afterwards, since it
			// keeps reading the same users list.
			if (adapter == null) {
				adapter = new FriendAddAdapter(users, getActivity(),
						AddContactFragment.this);
				listView.setAdapter(adapter);
			}
			adapter.notifyDataSetChanged();
		} else {
			users.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			ToastUtils.showToast(getActivity(), R.string.z_toast_no_content);
		}
	}

	private void initViews(View v) {
		showBackButton(v);
		setTitleText(getString(R.string.z_menu_add_friends), v);

		searchBar = (SearchBarView) v.findViewById(R.id.searchBar);
		searchBar.setOnButtonClickListener(this);
		searchBar.setTipText(R.string.z_hint_input_phone_l);
		listView = (ListView) v.findViewById(R.id.listview);
	}

	@Override
	public void onScrolled(int index, int viewId) {
		// index is the row position reported by the adapter; viewId is the button tapped in that
		// row.
		final User user = users.get(index);
		if (user != null) {
			if (viewId == R.id.call) {
				InputUtils.callPhone(hostActivity, user.phoneNumber);
			} else if (viewId == R.id.send_msg) {// 进入聊天界面
				// The receiver key built from the friend and the current user is used to look up
				// an existing private chat.
				String receiverIds = ChatFragment.rangeKey(user.id, user.roleType,
						LoginCache.getCurrentUserId(hostActivity),1);

				String priGroupId = new LatelyChatDao(getActivity())
						.getPriGroupIdByReceivers(receiverIds);

				// 不存在
				if (priGroupId == null) {
					// A new private-group id is a random UUID followed by the current user id and
					// a literal 0. Saving it as a type-0 LatelyChat lets the next lookup for the
					// same receivers find it.
					priGroupId = UUID.randomUUID().toString()
							+ LoginCache.getCurrentUserId(hostActivity) + 0;

					LatelyChat latelyChat = new LatelyChat();
					latelyChat.type = 0;
					latelyChat.receiverIds = receiverIds;
					latelyChat.prigroup_id = priGroupId;
					latelyChat.groupName = user.name;

					new LatelyChatDao(getActivity()).saveChat(latelyChat);
				}

				// 更新聊天界面
				Bundle b = new Bundle();
				// State 606 opens the chat in the host activity; groupId -1 and type 0 go with the
				// private-group id.
				b.putLong("friendId", user.id);
				b.putInt("friendType", user.roleType);
				b.putLong("groupId", -1);
				b.putInt("type", 0);
				b.putString("groupName", user.name);
				b.putString("prigroupId", priGroupId);
				((StateCallback) hostActivity).onStateChanged(b,
						606, true, false);
			} else if (viewId == R.id.add_friend) {// 添加好友
				// The tapped user is captured so handleResult can store it once the request
				// succeeds.
				DialogHelper.showLoading(hostActivity, true);
				FriendService.sendAddFriendRequest(getActivity(),
						LoginCache.getCurrentUserId(getActivity()), user.id,
						user.roleType, new ZBaseService.ICallBack<String>() {
							@Override
							public void onRequestDone(ZResult<String> result) {
								handleResult(result, 2, user);
							}
						});
			}
		}
	}

	/** 查询朋友 */
	@Override
	public void onSearchClick(View view) {
		// When the entered text equals the current user's phone number, only a toast is shown and
		// no request is sent.
		searchBar.clear();// 清空输入框hint
		// 不能查找自己
		if (searchBar.getContent().equals(LoginCache.getCurrentUser(hostActivity).phoneNumber)) {
			ToastUtils.showToast(hostActivity, R.string.me_seek_in_me);
		}else{
			DialogHelper.showLoading(hostActivity);
			// The result is handled as request type 1, which fills the list.
			UserApi.getUserInfoByPhoneNumber(getActivity(),
					searchBar.getContent(), 0,
					new ZBaseService.ICallBack<List<User>>() {
						@Override
						public void onRequestDone(ZResult<List<User>> result) {
							handleResult(result, 1, null);
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_text:
			if (users.size() == 0) {
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The search bar is cleared whenever the fragment is paused.
		searchBar.clear();// 清空输入框hint
	}

}
