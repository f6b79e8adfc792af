/*
 * Lists the friend records stored in the local database and lets the user accept pending ones.
 * Every onResume reloads the list from FriendsDao. Tapping an entry with status 2 sends an agree
 * request, and handleResult with requestType 2 sets its status to 0, saves it and reloads.
 * handleResult also accepts type 1 replies holding a friend list, which it saves record by record
 * before reloading. The title's right image leads to state 605.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.request.FriendService;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.adapter.FriendListAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

public class NewFriendsFragment extends BaseTitleFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView list;
	/**
	 * Local variables named friends in handleResult and loadFriends shadow this field; the field
	 * is what the adapter and item taps read.
	 */
	private List<Friends> friends = new ArrayList<Friends>();
	private FriendListAdapter adapter = null;
	/**
	 * Set on each qualifying tap and read when the agree reply arrives, so it holds the entry from
	 * the most recent tap.
	 */
	private Friends selectedFriend = null;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_new_friends, null);
		initViews(view);
		return view;
	}
	
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes changes saved by other screens appear on return.
		refresh();
	}
	
	private void refresh() {
		loadFriends();
	}
	
	private <T> void handleResult(ZResult<T> result, int requestType) {
		// The dialog is closed before the attachment check, so it is dismissed even when the
		// fragment is detached.
		DialogHelper.dismissLoading();
		if(getActivity() == null) {
			return;
		}
		switch (result.resultCode) {
		case 0:
			if(requestType == 1) {
				// Each record is saved with its friendId, status, typeFriend and user before the
				// list is reloaded from the database.
				List<Friends> friends = (List<Friends>) result.t;
				if(friends != null) {
					for(Friends f : friends) {
						new FriendsDao(getActivity()).save(f.friendId, f.status, f.typeFriend, f.friend);
					}
					loadFriends();
				}
			} else if(requestType == 2) {
				// Status 0 takes the entry out of the tappable set, since only status 2 entries
				// send a request.
				selectedFriend.status = 0;
				new FriendsDao(getActivity()).save(selectedFriend.friendId, selectedFriend.status, selectedFriend.typeFriend, selectedFriend.friend);
				ToastUtils.showToast(getActivity(), R.string.z_toast_add_vice_success);
				loadFriends();
			}
			break;
		case 2:
		case 3:
			ToastUtils.showNetworkError(getActivity());
			break;
		case 4:
			ToastUtils.showNoNetToast(getActivity());
			break;
		default:
			if(requestType == 1) {
				ToastUtils.showToast(getActivity(), R.string.z_toast_no_content);
			} else if(requestType == 2) {
				ToastUtils.showToast(getActivity(), R.string.z_toast_add_vice_fail);
			}
			break;
		}
	}
	
	private void loadFriends() {
		List<Friends> friends = new FriendsDao(getActivity()).getAll();
		// The size test holds for any non-null list, so an empty result still clears the display,
		// and only null leaves it unchanged.
		if(friends != null && friends.size() >= 0) {
			this.friends.clear();
			this.friends.addAll(friends);
			// A new adapter is created on every load, wrapping the same refilled list.
			adapter = new FriendListAdapter(this.friends, getActivity());
			list.setAdapter(adapter);
		}
	}
	
	public void initViews(View view) {
		showBackButton(view);
		setTitleText(getString(R.string.z_item_new_friends), view);
		showRightImage(view);
		view.findViewById(R.id.common_title_right_image).setOnClickListener(this);
		list = (ListView) view.findViewById(R.id.item_listview);
		list.setOnItemClickListener(this);
		// Opening this screen clears the stored "contacts" message count.
		if(MessageCountCache.getMessageCount(getActivity(), "contacts") > 0) {
			MessageCountCache.removeMessageCount(getActivity(), "contacts");
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_right_image:
			((StateCallback) hostActivity).onStateChanged(null, 605, true, false);
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list has no header here, so the position is used directly as the index. Only entries
		// with status 2 react to a tap.
		if(position < friends.size() && friends.get(position).status == 2) {
			selectedFriend = friends.get(position);
			final User user = selectedFriend.friend;
			DialogHelper.showLoading(hostActivity, true);
			// Sends the current user's id with the friend's id and role type; the reply is handled
			// as requestType 2.
			FriendService.agreeFriend(getActivity(), LoginCache.getCurrentUserId(getActivity()), user.id, user.roleType, new ICallBack<String>() {
				@Override
				public void onRequestDone(ZResult<String> result) {
					handleResult(result, 2);
				}
			});
		}
	}
}
