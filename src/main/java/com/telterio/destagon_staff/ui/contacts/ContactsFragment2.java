/*
 * Builds the contacts screen: a header table with two fixed rows plus one row per group of the
 * current user, followed by the friends stored locally with status 0. Taps on header rows and list
 * items are turned into numeric state codes with Bundles and sent to the host activity through
 * StateCallback. A long press asks for confirmation and deletes that friend on the server.
 * handleResult then removes the friend locally and reloads the list. Each onResume refreshes the
 * new-friend dot and reloads the friends.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.request.FriendService;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.MyUser;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.adapter.MyUserAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 通讯录
 */
public class ContactsFragment2 extends BaseTitleFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private LinearLayout headView;
	private TableLayout headTable;
	private TextView friendText;
	/**
	 * Each User is wrapped in a MyUser; the adapter reads this same list, so it is cleared and
	 * refilled in place.
	 */
	private List<MyUser> users = new ArrayList<MyUser>();
	private ListView listView;
	private ImageView newMsgHint;
	private MyUserAdapter adapter;// 联系人列表
	
	/**
	 * Set on long press and read later by the confirm button and by handleResult for type 2.
	 */
	User selectedUser = null;

	/**
	 * Reads only friends stored with status 0 from the local table; the server is not queried
	 * here.
	 */
	private void loadFriends() {
		FriendsDao dao = new FriendsDao(getActivity());
		List<User> friendList = dao.getByStatus(0);// 查询对方是好友的用户
		
		// A null list hides the friend label and the dividers; any non-null list goes to
		// showUsers, which handles the empty case itself.
		if (friendList==null || friendList.size()<0) {// 没有好友
			friendText.setVisibility(View.GONE);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);
		}else{
			listView.setHeaderDividersEnabled(true);
			listView.setFooterDividersEnabled(true);
			showUsers(friendList);
		}
	}

	/**
	 * requestType 1 carries a List<Friends> in t that is saved and reloaded; 2 is the delete
	 * started by deleteFriend.
	 */
	private <T> void handleResult(ZResult<T> result, int requestType) {
		DialogHelper.dismissLoading();
		FriendsDao dao;
		if (getActivity() ==null) {
			return;
		}
		switch (result.resultCode) {
		case 0:
			if (requestType == 1) {
				// 获取好友
				List<Friends> friends = (List<Friends>) result.t;
				if (friends != null) {
					for (Friends f : friends) {
						// Each friend is saved with its status and type, then the list is rebuilt
						// from the table.
						dao = new FriendsDao(getActivity());
						dao.save(f.friendId, f.status, f.typeFriend, f.friend);
					}
					loadFriends();
				}
			}
			else if (requestType == 2) {// 删除好友
				// set data
				if (selectedUser!=null) {
					// The local row is removed only if a user was selected, but the success toast
					// and the reload happen either way.
					dao = new FriendsDao(getActivity());
					dao.remove(selectedUser.id, selectedUser.roleType);
				}
				// 提示
				ToastUtils.showToast(getActivity(), R.string.z_toast_del_success);
				// 刷新
				loadFriends();
			}
			break;
		case 2:
		case 3:
			// Network failures are reported only for deletes; a failed friend-list load stays
			// silent.
			if (requestType == 2) {
				ToastUtils.showNetworkError(getActivity());
			}
			break;
		case 4:
			ToastUtils.showErrorToast(getActivity());
			break;
		default:
			if (requestType == 2) {
				ToastUtils.showToast(getActivity(), R.string.z_toast_del_fail);
			}
			break;
		}
	}

	/** 删除好友 */
	private void deleteFriend(final User user) {
		// The loading dialog shown here is dismissed at the start of handleResult.
		DialogHelper.showLoading(hostActivity, true);
		FriendService.deleteFriend(getActivity(),
				LoginCache.getCurrentUserId(getActivity()), user.id, user.roleType,
				new ZBaseService.ICallBack<String>() {
					@Override
					public void onRequestDone(ZResult<String> result) {
						handleResult(result, 2);
					}
				});
	}

	/** 头 */
	private void buildHeader(List<Group> groups) {
		// Drops any header from an earlier build so repeated calls do not stack headers.
		listView.removeHeaderView(headView);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.z_layout_list_head_contacts, null);
		headTable = (TableLayout) headView.findViewById(R.id.head);
		friendText = (TextView) headView.findViewById(R.id.friend);

		// Two fixed rows plus one per group. For example, 3 groups give 5 rows, and rows 2 to 4
		// show groups 0 to 2.
		int itemCount = 2;
		if (groups != null) {
			itemCount = groups.size() + 2;
		}

		for (int i = 0; i < itemCount; i++) {

			TableRow row = new TableRow(getActivity());// 创建表格的一行

			// 如果选择逻辑写到这，我觉得可以工整一点
			final int index = i;
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.z_listview_item_user_arrow, null);
			switch (i) {
			case 0:
				((ImageView) itemView.findViewById(R.id.image))
						.setImageResource(R.drawable.ic_addfirend);
				((TextView) itemView.findViewById(R.id.name))
						.setText(R.string.z_item_new_friends);
				// Kept so onResume can show or hide the dot on the new-friends row.
				newMsgHint = ((ImageView) itemView.findViewById(R.id.msg_have));
				break;
			case 1:// 校领导
				((ImageView) itemView.findViewById(R.id.image))
						.setImageResource(R.drawable.p_dad);
				((TextView) itemView.findViewById(R.id.name))
						.setText(R.string.z_item_leader);
				break;
			default:
				// Only rows past the two fixed ones reach here, and only when groups is non-null,
				// since itemCount stays 2 otherwise.
				if (i - 2 < groups.size()) {
					((ImageView) itemView.findViewById(R.id.image))
							.setImageResource((groups.get(index - 2).type == Group.GroupType.ACTIVITY)?R.drawable.common_icon_activities:R.drawable.ic_class);
					((TextView) itemView.findViewById(R.id.name)).setText(
							groups.get(index - 2).name);
				}
				break;
			}

			// Each row is as wide as the screen.
			row.addView(itemView, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			// index is captured per row, so each listener knows which row was tapped.
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (index) {
					case 0:// 新朋友
						((StateCallback) hostActivity).onStateChanged(null, 603, true, false);
						break;
					case 1:// 校领导
						// The leader row opens state 606 with friendId -2, friendType 1, groupId
						// 0, type 2 and an empty group name.
						Bundle b = new Bundle();
						
						b.putLong("friendId", -2);
						b.putInt("friendType", 1);
						b.putLong("groupId", 0);
						b.putInt("type", 2);
						b.putString("groupName", "");
						((StateCallback) hostActivity).onStateChanged(b, 606, true, false);
						break;
					default:
						if (index - 2 < groups.size()) {
							Bundle bundle=new Bundle();
							// The whole Group object is passed as a Serializable for state 611.
							bundle.putSerializable("group", groups.get(index - 2));
							((StateCallback)hostActivity).onStateChanged(bundle, 611,true,false);
						}
					}
				}
			});

			headTable.addView(row);

			// A divider follows every row, its height taken from message_line_height.
			View view = new View(hostActivity);
			view.setBackgroundResource(R.drawable.dot_list_divider);
			headTable.addView(view, metrics.widthPixels,
					getResources().getDimensionPixelSize(R.dimen.message_line_height));
		}

		// The header is added before setAdapter below, so it shows at list position 0.
		listView.addHeaderView(headView);

		// 创建适配器
		if (adapter == null) {
			// The adapter is created once and bound to the shared users list.
			adapter = new MyUserAdapter(users, getActivity());
		}
		listView.setAdapter(adapter);
	}

	/** 显示好友 */
	private void showUsers(List<User> friendList) {
		// An empty list hides the friend label and the dividers and clears old rows. A non-empty
		// list rebuilds the wrappers and rebinds the adapter. A null list changes nothing.
		if (friendList !=null && friendList.size()==0) {
			friendText.setVisibility(View.GONE);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);
			
			users.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if(friendList !=null && friendList.size()>0){
			friendText.setVisibility(View.VISIBLE);
			
			users.clear();
			for (User user : friendList) {
				MyUser u = new MyUser();
				u.user = user;
				users.add(u);
			}

			// 创建适配器
			if (adapter == null) {
				adapter = new MyUserAdapter(users, getActivity());
			}
			// The adapter is set again even when it already exists, which makes the list redraw
			// its rows.
			listView.setAdapter(adapter);
		}
	}

	private void initViews(View v) {
		showBackButton(v);
		setTitleText(getString(R.string.z_item_contacts), v);

		listView = (ListView) v.findViewById(R.id.item_listview);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		// Group rows come from the cached current user, not from a server call.
		List<Group> groupList = LoginCache.getCurrentUser(getActivity()).groupList;
		buildHeader(groupList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.z_fragment_contacts, null);
		initViews(v);
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header view takes position 0, so list positions are shifted down by one to index
		// users.
		int newPosition = position - 1;
		if (newPosition > -1 && newPosition < users.size()) {
			User data = users.get(newPosition).user;
			if (data == null) {
				return;
			}
			final Bundle b = new Bundle();
			b.putSerializable("user", data);
			((StateCallback)hostActivity).onStateChanged(b, 608, true, false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		int newPosition = position - 1;
		if (newPosition >= 0 && newPosition < users.size()) {

			// Stored in a field so the dialog callback and handleResult act on the same user.
			selectedUser = users.get(newPosition).user;

			SpannableStringBuilder builder = new SpannableStringBuilder(
					getString(R.string.me_del_friends, selectedUser.name));// 好友
			// Colours the message red from offset 8 up to two characters before its end; these
			// offsets depend on the text of me_del_friends.
			builder.setSpan(
					new ForegroundColorSpan(Color.RED), 8, builder.length() - 2,
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

			ConfirmDialog dialog = new ConfirmDialog(getActivity());
			dialog.setMessage(builder)
					.setPositiveButton(R.string.ensure,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Reads selectedUser when the button is pressed, not when the
									// dialog was built.
									deleteFriend(selectedUser);
								}
							})
					.setNegativeButton(R.string.cancel, null).create().show();
		}
		// Returns true for every position, including the header, so a long press never also fires
		// a click.
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 小红点
		int count = MessageCountCache.getMessageCount(getActivity(), "contacts");
		if (newMsgHint != null) {
			if (count>0) {
				newMsgHint.setVisibility(View.VISIBLE);
			}else{
				newMsgHint.setVisibility(View.GONE);
			}
		}
		// 更新数据
		loadFriends();
	}
}
