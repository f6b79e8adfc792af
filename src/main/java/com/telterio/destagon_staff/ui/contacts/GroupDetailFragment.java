/*
 * Shows the members of one group: staff as tappable rows in a table inside the list header, and
 * kids as list items drawn by KidAdapter. onCreate reads the group and calls requestMembers, which
 * first fills users and kids from the local database and then asks the server. handleResult
 * reconciles the database with the reply, reloads both lists and redraws. The kids list object is
 * shared with the adapter, so it is cleared and refilled in place. Taps go to the host activity as
 * state changes 606 (group), 608 (staff) and 612 (kid).
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.cache.db.dao.GroupUserDao;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.request.GroupService;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.adapter.KidAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组详情界面。
 */
public class GroupDetailFragment extends BaseTitleFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TableLayout memberTable;
	private View headerView;
	private ListView list;
	/**
	 * Handed to KidAdapter once, so this exact list object must be kept; loadLocalMembers clears
	 * and refills it rather than replacing it.
	 */
	private List<Kid> kids = new ArrayList<Kid>();
	private List<User> users = new ArrayList<User>();
	/**
	 * Built on the first showMembers call and reused afterwards, including when the view is
	 * recreated while the instance is retained.
	 */
	private KidAdapter adapter = null;
	private Group group = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain on rotate
		setRetainInstance(true);
		// If the "group" argument is missing, the fragment backs out and returns before
		// requestMembers, so no loading or request happens.
		group = (Group) getArguments().getSerializable("group");
		if(group == null) {
			hostActivity.onBackPressed();
			return;
		}
		// The local load inside this call is synchronous, so users and kids already hold cached
		// data when onCreateView reaches showMembers through initViews.
		requestMembers();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_group, null);
		initViews(view);
		return view;
	}

	/**
	 * 在本地数据库读取成员信息
	 */
	private void loadLocalMembers() {
		// A null GroupUser means nothing is cached for this group, which leaves both lists empty.
		GroupUser groupUser = new GroupUserDao(getActivity()).getGroupUser(group.id);
		// Cleared in place, not reassigned, so the adapter keeps reading the same kids list.
		users.clear();
		kids.clear();
		if(groupUser != null) {
			if(groupUser.userList != null && groupUser.userList.size() > 0) {
				users.addAll(groupUser.userList);
			}
			if(groupUser.kidList != null && groupUser.kidList.size() > 0) {
				kids.addAll(groupUser.kidList);
			}
		}
	}
	
	/**
	 * 请求成员信息
	 */
	private void requestMembers() {
		loadLocalMembers();
		// The loading dialog appears only when the cache looks too thin. For type 3 groups that
		// means at most 5 cached staff (5 shows it, 6 does not). For other types it means no staff
		// or no kids. The request is sent in every case.
		if(group.type == 3 && users.size() <= 5) {
			DialogHelper.showLoading(hostActivity);
		} else if(group.type != 3 && (users.size() == 0 || kids.size() == 0)){
			DialogHelper.showLoading(hostActivity);
		}
		// The reply is routed to handleResult with requestType 1, its only request type here.
		GroupService.getGroupMembers(getActivity(), group.id, group.type, new ICallBack<GroupMember>() {
			@Override
			public void onRequestDone(ZResult<GroupMember> result) {
				handleResult(result, 1);
			}
		});
	}
	
	private void showMembers() {
		// The header is removed before the rebuild and added back below, so repeated calls leave
		// exactly one copy in the list.
		list.removeHeaderView(headerView);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int userCount = users.size();
		memberTable.removeAllViews();
		View divider;
		// The top divider is added only when staff exist, and each row is followed by its own
		// divider. For 2 users the table becomes divider, row, divider, row, divider.
		if(userCount > 0) {
			divider = new View(hostActivity);
			divider.setBackgroundResource(R.drawable.dot_list_divider);
			memberTable.addView(divider, dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.message_line_height));
		}
		for(int i = 0; i < userCount; i++) {
			// Declared final so the row's click listener can send this user under "user" to state
			// 608.
			final User user = users.get(i);
			TableRow row = new TableRow(getActivity());
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.z_listview_item_head_arrow, null);
			ImageView image = (ImageView) item.findViewById(R.id.image);
			TextView name = (TextView) item.findViewById(R.id.name);
			new AvatarLoader(getActivity()).displayUserAvatarUrl(user.avatar, image, user.gender);
			name.setText(user.name);
			row.addView(item, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle args = new Bundle();
					args.putSerializable("user", user);
					((StateCallback) hostActivity).onStateChanged(args, 608, true, false);
				}
			});
			memberTable.addView(row);
			divider = new View(hostActivity);
			divider.setBackgroundResource(R.drawable.dot_list_divider);
			memberTable.addView(divider, dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.message_line_height));
		}
		list.addHeaderView(headerView);
		// The adapter wraps the refilled kids list, so reattaching it shows the new data.
		if (adapter == null) {
			adapter = new KidAdapter(kids, getActivity());
		}
		list.setAdapter(adapter);
	}
	
	/**
	 * 处理网络请求返回的结果
	 * @param result 结果包装类
	 * @param requestType 请求类型，1请求成员信息
	 */
	private <T> void handleResult(ZResult<T> result, int requestType) {
		// The dialog is dismissed before the attachment check, so it closes even when the fragment
		// has left its activity; in that case nothing else runs.
		DialogHelper.dismissLoading();
		if(getActivity() == null) {
			return;
		}
		// Code 0 is success, 2 and 3 show a network error, 4 shows a no-network toast, and any
		// other code shows a no-content toast for member requests.
		switch (result.resultCode) {
		case 0:
			if(requestType == 1) {
				GroupMember members = (GroupMember) result.t;
				if(members != null) {
					boolean isRemove;
					// The cached snapshot is read before anything is saved, so it reflects the
					// state before this reply.
					GroupUser groupUser = new GroupUserDao(getActivity()).getGroupUser(group.id);
					//删除部分老师
					if(members.staffList != null && members.staffList.size() > 0) {
						// Each server staff id is looked up in the cached list, and
						// removeMember(0, id, group) runs for ids not found there. With server
						// staff {1,2} and cache {2,3}, id 1 is passed. Nothing runs when the
						// cached list is empty.
						for(User u : members.staffList) {
							if(groupUser.userList != null && groupUser.userList.size() > 0) {
								isRemove = true;
								for(User user : groupUser.userList) {
									if(u.id == user.id) {
										isRemove = false;
										break;
									}
								}
								if(isRemove) {
									new GroupUserDao(getActivity()).removeMember(0, u.id, group.id);
								}
							}
						}
					} else {
						// A reply with no staff deletes all cached users of the group.
						new GroupUserDao(getActivity()).removeUsers(group.id);
					}
					//删除部分宝宝
					if(members.kidList != null && members.kidList.size() > 0) {
						// Same check for kids, but the kid id goes in the first argument and 0 in
						// the second.
						for(Kid k : members.kidList) {
							if(groupUser.kidList != null && groupUser.kidList.size() > 0) {
								isRemove = true;
								for(Kid kid : groupUser.kidList) {
									if(k.id == kid.id) {
										isRemove = false;
										break;
									}
								}
								if(isRemove) {
									new GroupUserDao(getActivity()).removeMember(k.id, 0, group.id);
								}
							}
						}
					} else {
						// A reply with no kids deletes all cached kids of the group.
						new GroupUserDao(getActivity()).removeKids(group.id);
					}
					//保存成员信息数据库
					new GroupUserDao(getActivity()).saveMember(group.id, members);
				}
			}
			// Reached on every success, even when the body is null, so the screen always shows the
			// database contents after the request.
			loadLocalMembers();
			showMembers();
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
			}
			break;
		}
	}
	
	private void initViews(View view) {
		showBackButton(view);
		// The select_all control in the shared layout is hidden on this screen.
		view.findViewById(R.id.select_all).setVisibility(View.GONE);
		if(group.type == 3) {
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.z_layout_list_head_group_staff, null);
		} else {
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.z_layout_list_head_group, null);
		}
		View groupItem = headerView.findViewById(R.id.item_group);
		ImageView image = (ImageView) groupItem.findViewById(R.id.image);
		TextView name = (TextView) groupItem.findViewById(R.id.name);
		
		// An activity group gets the activities icon and an activity-group suffix. NUMBER_CLASS
		// and TEMP_CLASS get the class icon and a class-group suffix. Other types get the class
		// icon and the bare name.
		if(group.type == Group.GroupType.ACTIVITY) {
			image.setImageResource(R.drawable.common_icon_activities);
		} else {
			image.setImageResource(R.drawable.ic_class);
		}
		// With a null name, the title and header label keep their layout text.
		if(group.name != null) {
			((TextView)view.findViewById(R.id.commo_title_text)).setText(group.name);
			if(group.type == Group.GroupType.ACTIVITY) {
				name.setText(new StringBuilder(group.name).append(getString(R.string.me_activity_group)).toString());
			} else if(group.type == Group.GroupType.NUMBER_CLASS || group.type == Group.GroupType.TEMP_CLASS) {
				name.setText(new StringBuilder(group.name).append(getString(R.string.me_class_group)).toString());
			} else {
				name.setText(group.name);
			}
		}
		// The member table sits inside the header, so it can only be found after headerView is
		// inflated.
		memberTable = (TableLayout) headerView.findViewById(R.id.teacherLayout);
		list = (ListView) view.findViewById(R.id.item_listview);
		list.setOnItemClickListener(this);
		
		groupItem.setOnClickListener(this);
		// Draws the locally loaded data at once; the server result redraws later through
		// handleResult.
		showMembers();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_group:
			if (group != null) {
				Bundle args = new Bundle();
				// Opens state 606 with friendId 0, type 1 and the group id. groupName follows the
				// same suffix rule as the header label, and String.valueOf writes a null name as
				// "null".
				args.putLong("friendId", 0);
				args.putInt("friendType", 0);
				args.putLong("groupId", group.id);
				args.putInt("type", 1);
				if(group.type == Group.GroupType.ACTIVITY) {
					args.putString("groupName", new StringBuilder(String.valueOf(group.name)).append(getString(R.string.me_activity_group)).toString());
				} else if(group.type == Group.GroupType.NUMBER_CLASS || group.type == Group.GroupType.TEMP_CLASS) {
					args.putString("groupName", new StringBuilder(String.valueOf(group.name)).append(getString(R.string.me_class_group)).toString());
				} else {
					args.putString("groupName", group.name);
				}
				((StateCallback) hostActivity).onStateChanged(args, 606, true, false);
			}
			break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is the header, so positions shift by one: position 3 becomes kids index 2,
		// and a header tap gives -1 and is ignored.
		position = position - 1;
		if (position > -1 && position < kids.size()) {
			Bundle args = new Bundle();
			args.putSerializable("kid", kids.get(position));
			((StateCallback) hostActivity).onStateChanged(args, 612, true, false);
		}
	}
}
