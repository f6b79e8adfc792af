/*
 * Lets the user pick group members (staff users and kids' main parents) as recipients, then either
 * sends a shared picture or video to them or stores them as a message's receivers. Members load
 * from the GroupUserDao cache first, are refreshed from the server, and are drawn into a table
 * header above a kid list. Picks are kept in the host ChildActivity: groupIdArrays holds this
 * group's picks and userIdArrays holds earlier picks, as {id, role} pairs where role 0 is a kid's
 * parent and 1 is a staff user. On confirm the two are merged and acted on according to model.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.GroupService;
import com.ag.request.UserApi;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.GroupUser;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.server.kg.model.Work;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.adapter.KidCheckAdapter;
import com.telterio.destagon_staff.callback.PageSelectListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 小孩列表
 *
 */
public class GroupCheckFragment extends BaseTitleFragment implements View.OnClickListener,AdapterView.OnItemClickListener,PageSelectListener{
	
	/**
	 * Filled in place by loadGroupMembers, so the adapter built once in refreshUserList sees each
	 * reload without being recreated.
	 */
	private List<Kid> kids = new ArrayList<Kid>();
	private View headerView;
	private TableLayout tableLayout;
	private List<User> users = new ArrayList<User>();
	private ImageButton checkButton;
	private ListView listView;
	private KidCheckAdapter adapter = null;
	private Button ensureButton;
	/**
	 * 2 sends the shared content to the picked users; 1 writes them as receiver ids of
	 * priGroupId's messages.
	 */
	private int model;
	/**
	 * 1 shares the items in videoInfos; 2 shares the single videoInfo.
	 */
	private int shareType;
	private ArrayList<VideoInfo> videoInfos;
	private VideoInfo videoInfo;
	private String priGroupId;
	private Group group = null;
	/**
	 * Package-visible so UsersCallback can append server results and resend from it.
	 */
	List<User> resolvedUsers = new ArrayList<User>(); // 按已选的顺序排列
	List<long[]> needReqUsers = new ArrayList<long[]>(); // 去服务器查的放这里，然后群发

	/**
	 * Returns a saved private-chat message from the current user to one recipient, or null when
	 * shareType is neither 1 nor 2; sendToUsers skips the nulls.
	 */
	private MessageChat buildChatForUser(User user, long workId, String content) {
		// determine whether to use existing priGroupId
		String receiverIds = ChatFragment.rangeKey(user.id, user.roleType,
				LoginCache.getCurrentUserId(hostActivity), 1);
		// An earlier private session with the same receiver key reuses its id, so repeated shares
		// land in one conversation.
		String priGrpId = new LatelyChatDao(getActivity())
				.getPriGroupIdByReceivers(receiverIds);
		if (priGrpId == null) {
			// A new id is a random UUID followed by the current user id and "1", and a LatelyChat
			// row is saved so later lookups find it.
			priGrpId = new StringBuilder(UUID.randomUUID().toString()).append(
					LoginCache.getCurrentUserId(hostActivity)).append(1)
					.toString();
			// save to "lately chat" table
			LatelyChat chatSession = new LatelyChat();
			chatSession.type = 0;
			chatSession.receiverIds = receiverIds;
			chatSession.prigroup_id = priGrpId;
			chatSession.groupName = user.name;
			new LatelyChatDao(getActivity()).saveChat(chatSession);
		}
		MessageChat chat = null;
		if (shareType == 1) {
			// For pictures the content is whatever the caller passed (sendToUsers gives the file
			// path), with length 0.
			chat = buildMessageChat(content, priGrpId, receiverIds, 0, workId);
		} else if (shareType == 2) {
			chat = buildMessageChat(videoInfo.filePath,priGrpId,receiverIds,videoInfo.duration,workId);
		}
		return chat;
	}

	/**
	 * Build and save a message chat.
	 */
	private MessageChat buildMessageChat(String content, String priGrpId,
			String receiverIds, int length, long workId) {
		MessageChat chat = new MessageChat();
		chat.content = content;
		chat.type = 0;
		if(shareType == 1){
			chat.contentType = 1;
		}else if(shareType == 2){
			chat.contentType = 3;
		}
		chat.senderName = LoginCache.getCurrentUser(getActivity()).name;
		chat.group_id = 0;
		chat.prigroup_id = priGrpId;
		chat.senderId = LoginCache.getCurrentUserId(hostActivity);
		chat.typeSender = 1;
		if (receiverIds != null)
			chat.receiverIds = receiverIds;
		if (chat.contentType == 3)
			chat.length = length;
		chat.createTime = System.currentTimeMillis();
		chat.status = 1;
		chat.shareType = 1;
		
		
		chat.workId = workId;
		
		// make sure to save chat before send
		MessageChatDao msgChatDao = new MessageChatDao(getActivity());
		// The row is saved before sending so the message has an _id, which sendToUsers keys in the
		// work's message-id map.
		chat._id = msgChatDao.saveMessage(chat);
		return chat;
	}
	
	
	/** 刷新用户列表 */
	private void refreshUserList() {
		// The header is taken off while its table is rebuilt and added back before the adapter is
		// set again.
		listView.removeHeaderView(headerView);
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int size = users.size();
		tableLayout.removeAllViews();
		
		for (int i = 0; i < size; i++) {
			final User user = users.get(i);
			// The current user is not listed, matched by both id and role.
			if (user.id == LoginCache.getCurrentUserId(hostActivity) && user.roleType == LoginCache.getCurrentUser(hostActivity).roleType){
				continue;
			}
			TableRow tableRow = new TableRow(getActivity());
			View headView = LayoutInflater.from(getActivity()).inflate(R.layout.z_listview_item_head_check,null);
			ImageView imageView = (ImageView)headView.findViewById(R.id.image);
			TextView select = (TextView)headView.findViewById(R.id.select);
			AvatarLoader imageLoader = new AvatarLoader(getActivity());
			imageLoader.displayUserAvatarUrl(user.avatar, imageView,user.gender);
			
			TextView textViewName = (TextView) headView.findViewById(R.id.name);
			textViewName.setText(user.name);
			
			tableRow.addView(headView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			ImageButton img = (ImageButton) tableRow.findViewById(R.id.btnCheck);
			// Toggling removes the first {id, roleType} pair equal to this user from groupIdArrays
			// or appends one, then flips the button and rechecks the select-all state.
			img.setOnClickListener(new View.OnClickListener() {
							
				@Override
				public void onClick(View v) {
					if(user != null){
						
						long[] curr = new long[] { user.id, user.roleType };
						boolean isContains = false;
						if(v.isSelected()){
							Iterator<long[]> it = ((ChildActivity)hostActivity).groupIdArrays.iterator();
							long[] match = null;
							while(it.hasNext()){
								long[] next = it.next();
								if(next[0] == curr[0] && next[1] == curr[1]){
									isContains = true;
									match = next;
									break;
								}
							}
							if(isContains){
								((ChildActivity)hostActivity).groupIdArrays.remove(match);
							}
						}else{
							((ChildActivity)hostActivity).groupIdArrays.add(curr);
						}
					}
					v.setSelected(!v.isSelected());
					updateCheckAllState();
				}
			});
			
			boolean isContains = false;
			//如果在其他组选中了的，就不显示
			
			Iterator<long[]> it = ((ChildActivity)hostActivity).userIdArrays.iterator();
			while(it.hasNext()){
				long[] next = it.next();
				if(next[0] == user.id  && next[1] == user.roleType){
					img.setVisibility(View.GONE);
					select.setVisibility(View.VISIBLE);
					isContains = true;
					break;
				}
			}
			if(!isContains){
				it = ((ChildActivity)hostActivity).groupIdArrays.iterator();
				while(it.hasNext()){
					long[] next = it.next();
					if(next[0] == user.id && next[1] == user.roleType){
						isContains = true;
						break;
					}
				}
				// The checkbox shows whether this group's picks already hold the user.
				img.setSelected(isContains);
			}
			tableLayout.addView(tableRow);
			
			View view = new View(hostActivity);
			view.setBackgroundResource(R.drawable.dot_list_divider);
			// A divider follows every row, at full screen width.
			tableLayout.addView(view, dm.widthPixels, getResources().getDimensionPixelSize(R.dimen.message_line_height));
		}
		listView.addHeaderView(headerView);
		if(adapter == null){
			adapter = new KidCheckAdapter(kids, getActivity(),((ChildActivity)hostActivity).userIdArrays,GroupCheckFragment.this);
		}
		listView.setAdapter(adapter);
	}
	
	/** 请求群成员信息 */
	private void requestGroupMembers(){
		
		// Cached members are drawn first so the list is not empty while the request runs.
		loadGroupMembers();
		
		// The loading dialog appears only when the cache looks thin: a staff group (type 3) with
		// at most 5 users, or another group missing users or kids.
		if (group.type == 3 && users.size() <= 5) {
			DialogHelper.showLoading(hostActivity);
		} else if (group.type != 3
				&& (users.size() == 0 || kids.size() == 0)) {
			DialogHelper.showLoading(hostActivity);
		}
		
		/** 请求群成员列表信息 */
		GroupService.getGroupMembers(getActivity(), group.id, group.type, new ZBaseService.ICallBack<GroupMember>(){

			
			@Override
			public void onRequestDone(ZResult<GroupMember> result) {
				handleGroupMemberResult(result, 1);
			}
		});
	}
	
	/**
	 * 处理请求群成员的结果
	 */
	<T> void handleGroupMemberResult(ZResult<T> result, int type) {
		// Does nothing once the fragment has no activity, so a late response touches no views.
		if (getActivity() != null) {
			DialogHelper.dismissLoading();
			switch (result.resultCode) {
			case 0:
				if (type == 1) {
					GroupMember groupMember = (GroupMember) result.t;
					if (groupMember != null) {
						
						GroupUser old = new GroupUserDao(getActivity()).getGroupUser(group.id);//这个group有可能不存在，如果是第一次进来
						
						if( groupMember.staffList != null && groupMember.staffList.size() > 0 ){
							for (User u : groupMember.staffList) {
								if (old != null && old.userList != null && old.userList.size() > 0 ) {
									boolean mustRemove = true;
									for (User oldUser : old.userList) {
										if (u.id == oldUser.id ) {
											mustRemove = false;
											break;
										}
									}
									if (mustRemove) {
										new GroupUserDao(getActivity()).removeMember(0l, u.id, group.id);
									}
								}
							}
						}else{
							new GroupUserDao(getActivity()).removeUsers(group.id);
						}
						if (groupMember.kidList != null && groupMember.kidList.size() > 0) {
							for (Kid k : groupMember.kidList) {
								if (old != null && old.kidList != null && old.kidList.size() > 0 ) {
									boolean mustRemove = true;
									for (Kid oldKid : old.kidList) {
										if (k.id == oldKid.id) {
											mustRemove = false;
											break;
										}
									}
									
									if (mustRemove) {
										new GroupUserDao(getActivity()).removeMember(k.id, 0l, group.id);
									}
								}
							}
						}else{
							new GroupUserDao(getActivity()).removeKids(group.id);
						}
						
						// The server's member list is saved to the cache, and the list is then
						// reloaded from the cache, not from the response.
						new GroupUserDao(getActivity()).saveMember(group.id, groupMember);
					}
				}
				
				loadGroupMembers();
				
				updateCheckAllState();
				break;

			// Codes 2 and 3 both show the timeout toast, 4 the no-network toast; any other code
			// shows the no-content toast only for type 1.
			case 2:// fall through!
			case 3:
				ToastUtils.showTimeoutToast(getActivity());
				break;
			case 4:
				ToastUtils.showNoNetToast(getActivity());
				break;

			default:
				if(type == 1){
					ToastUtils.showToast(getActivity(), R.string.z_toast_no_content);
				}
				break;
			}
		}
	}
	
	/**
	 * 更新群成员列表
	 */
	private void loadGroupMembers() {
		// Both lists are cleared even when the cache has no row for this group, so a new group
		// shows empty lists.
		GroupUser current = new GroupUserDao(getActivity()).getGroupUser(group.id);
		
		users.clear();
		kids.clear();

		// Show the latest information in database;
		if (current != null) {
			if (current.userList != null && current.userList.size() > 0) {
				users.addAll(current.userList);
			}
			if (current.kidList != null && current.kidList.size() > 0) {
				kids.addAll(current.kidList);
			}
		}
		
		// Remove myself from list
		for (User user : users) {
			// Only the first user with the current user's id is removed, and the break ends the
			// for-each right after the removal.
			if (user.id == LoginCache.getCurrentUserId(hostActivity)) {
				users.remove(user);
				break;
			} 
		}
		
		refreshUserList();
	}
	
	private void initViews(View view) {
		// Only model, group and the private group id are read before the null check; with no group
		// nothing else is set up.
		model = getArguments().getInt("model");
		group = (Group) getArguments().getSerializable("group");
		priGroupId = getArguments().getString("pri_groupId");
		if(group != null){
			shareType = getArguments().getInt("ShareType");
			showBackButton(view);
			// The generic title is replaced by the group name when one exists.
			setTitleText(getString(R.string.z_item_contacts_check), view);
			if (group.name != null) {
				setTitleText(group.name, view);
			}

			setTitleRightText(getString(R.string.cancel), view);
			view.findViewById(R.id.common_title_right_text).setOnClickListener(this);
			if (shareType == 1) { // 分享
				videoInfos = (ArrayList<VideoInfo>) getArguments().getSerializable("image_url");
			} else if(shareType == 2){//分享小视频
				videoInfo = (VideoInfo) getArguments().getSerializable("image_url");
			}

			// checkButton has to be set before requestGroupMembers and updateCheckAllState, which
			// both read it.
			checkButton = (ImageButton) view.findViewById(R.id.btnCheck);
			checkButton.setOnClickListener(this);

			// Staff groups (type 3) use a different header layout; both must hold the
			// teacherLayout table.
			if( group.type == 3 ){
				headerView = LayoutInflater.from(getActivity()).inflate(R.layout.z_layout_list_head_group_check_staff, null);
			}else{
				headerView = LayoutInflater.from(getActivity()).inflate(R.layout.z_layout_list_head_group_check, null);
			}
			tableLayout = (TableLayout) headerView.findViewById(R.id.teacherLayout);
			listView = (ListView) view.findViewById(R.id.item_listview);

			listView.setOnItemClickListener(this);
			ensureButton = (Button) view.findViewById(R.id.ensure);
			ensureButton.setOnClickListener(this);
			ensureButton.setVisibility(View.VISIBLE);
			
			if (model == 2) {
				ensureButton.setText(R.string.hc_send);
			} else if (model == 1) {
				ensureButton.setText(R.string.z_btn_confirm);
			}
			
			requestGroupMembers();
			updateCheckAllState();
			}
	}


	/**
	 * Selects the select-all button only when every kid's main parent (role 0) and every listed
	 * user (role 1) is in userIdArrays or groupIdArrays. Example: with kids A and B and only A's
	 * parent picked, B's parent is found in neither list and the button is cleared.
	 */
	void updateCheckAllState() {
		boolean isContains = true;
		
		for (Kid kid : kids) {
			isContains = true;
			//如果在其他组选中了的
			for(long[] parentArray : ((ChildActivity)hostActivity).userIdArrays){
				// Kids are matched by mainParentId with role 0, as they are stored when picked by
				// select-all.
				if(kid.mainParentId == parentArray[0] && 0 == parentArray[1]){
					isContains = false;
					break;
				}
			}
			if(isContains){
				for(long[] parentArray : ((ChildActivity)hostActivity).groupIdArrays){
					if(kid.mainParentId == parentArray[0] && 0 == parentArray[1]){
						isContains = false;
						break;
					}
				}
			}
			if(isContains){
				checkButton.setSelected(false);
				return;
			}
		}
		
		// Users are matched with role 1 here, not with their own roleType.
		for(User user : users){
			isContains = true;
			for(long[] userArray : ((ChildActivity)hostActivity).userIdArrays){
				if(user.id == userArray[0] && 1 == userArray[1]){
					isContains = false;
					break;
				}
			}
			if(isContains){
				for(long[] userArray : ((ChildActivity)hostActivity).groupIdArrays){
					if(user.id == userArray[0] && 1 == userArray[1]){
						isContains = false;
						break;
					}
				}
			}
			if(isContains){
				checkButton.setSelected(false);
				return;
			}
		}
		checkButton.setSelected(true);
	}

	@Override  
	public void onPageSelected(int num) {  
		// Rechecks when the pager changes page, since another page may have changed the shared
		// picks.
		updateCheckAllState();
	}  

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btnCheck) {
			
			((ChildActivity)hostActivity).groupIdArrays.clear();
			
			boolean isContains = true;
			
			if(!checkButton.isSelected()){
				for(Kid kid : kids){
					isContains = true;
					for(long[] parentArray : ((ChildActivity)hostActivity).userIdArrays){
						if(kid.mainParentId == parentArray[0] && 0 == parentArray[1]){
							isContains = false;
							break;
						}
					}
					// groupNames stores the kid's name by parent id, for naming a parent who has
					// no cached user.
					if(isContains){
						((ChildActivity)hostActivity).groupNames.put(kid.mainParentId, kid.name);
						((ChildActivity)hostActivity).groupIdArrays.add(new long[] { kid.mainParentId, 0 }); // "0"代表小孩子的parent
					 }
					
				}
				
				for(User user : users){
					isContains = true;
					for(long[] userArray : ((ChildActivity)hostActivity).userIdArrays){
						if(user.id == userArray[0] && 1 == userArray[1]){
							isContains = false;
							break;
						}
					}
					if(isContains){
						((ChildActivity)hostActivity).groupIdArrays.add(new long[] { user.id, 1 }); //老师的userId
					}
				}
				
				// In both branches the button flips, and refreshUserList redraws every row
				// checkbox to match.
				checkButton.setSelected(!checkButton.isSelected());
			}else{
				checkButton.setSelected(!checkButton.isSelected());
			}
			
			refreshUserList();

		} else if (v.getId() == R.id.ensure) {
			((ChildActivity)hostActivity).userIdArrays.addAll(((ChildActivity)hostActivity).groupIdArrays);
			if (model == 2) { // contacts一般选联系人
				if (((ChildActivity)hostActivity).userIdArrays.size() >= 1) {
					DialogHelper.showLoading(hostActivity);
					// 先去数据库看再去请求服务器
					for (long[] keys : ((ChildActivity)hostActivity).userIdArrays) {
						// Each picked key is looked up in the local user table by id and role.
						User u = new UserTable(hostActivity).getUser(keys[0], (int)keys[1]);
						if (u != null) { // find in db
							resolvedUsers.add(u);
						} else { // not in db, search server
							// 这个用来显示插入到对话列表
							User nameUser = new User();
							nameUser.id = keys[0];
							nameUser.roleType = (int)keys[1];
							// A parent missing from the cache gets a display name built from the
							// kid's name saved in groupNames.
							nameUser.name = getResources().getString(R.string.z_content_parent_name, ((ChildActivity)hostActivity).groupNames.get(keys[0]));
							resolvedUsers.add(nameUser);
							needReqUsers.add(keys);
						}
					}

					if (resolvedUsers.size() == ((ChildActivity)hostActivity).userIdArrays.size()) {
						// we got all users, then send
						sendToUsers(resolvedUsers);
						// With more than one recipient the screen closes with result 500 and the
						// picks are cleared; for one recipient sendToUsers leads on to the single
						// chat.
						if( resolvedUsers.size() != 1 ){
							DialogHelper.dismissLoading();
							hostActivity.setResult(500);
							hostActivity.finish();
							((ChildActivity)hostActivity).userIdArrays.clear();
						}
					} else {
						UserApi.getUserInfoListByUserIds(getActivity(), needReqUsers, new UsersCallback(this));
					}
				} else {
					ToastUtils.showToast(hostActivity, R.string.me_pleace_select_user);
				}
			} else if (model == 1) {
				// The merged picks are stored as JSON on the existing private group's messages,
				// and the picks are cleared before going back.
				String json = JsonUtils.toJson(((ChildActivity)hostActivity).userIdArrays);
				new MessageChatDao(hostActivity).updateReceiverIds(priGroupId,  json);
				((FragmentActivity)hostActivity).getSupportFragmentManager().popBackStack(); //删除本页 groupcheckfragment
				((ChildActivity)hostActivity).userIdArrays.clear();
				hostActivity.onBackPressed();
			}

		} else if (v.getId() == R.id.common_title_right_text) { // cancel button
			((FragmentActivity)hostActivity).getSupportFragmentManager().popBackStack();
			hostActivity.onBackPressed();
		}

	}
	/**
	 * Creates one Work row per shared item and one saved message per recipient, records the
	 * messages on the work, then starts sending each message.
	 */
	void sendToUsers(List<User> users) {
		List<MessageChat> chats = new ArrayList<MessageChat>();
		String receiverName = null;
		if ( users.size() == 1 ){
			receiverName = users.get(0).name;
				if( receiverName == null ) receiverName = "";
		}
		if(shareType == 2){
			// A video share is turned into a one-item list so the same loop handles both share
			// types.
			videoInfos = new ArrayList<VideoInfo>();
			videoInfos.add(videoInfo);
		}
		for (VideoInfo info : videoInfos) {
			Work work = new Work();
			work.type = Work.TYPE_SHARE_LOCAL;
			// The request parameter is the file path with shareType appended.
			work.requestParam = info.filePath + shareType;
			work.status = 3;
			work.createTime = System.currentTimeMillis();
			work.id = new WorkTable(hostActivity).saveWork(work); // save to work
																// table

			// insert message records into messageChat table
			Map<Long, String> ids = new HashMap<Long, String>();
			StringBuffer sb = new StringBuffer();
			for (User user : users) {
				MessageChat msgChat = buildChatForUser(user, work.id, info.filePath);
				if (msgChat != null) {
					// Keys are message _ids and values are recipient names, or "xx" when a name is
					// missing.
					ids.put((long) msgChat._id, user.name == null ? "xx" : user.name);
					chats.add(msgChat);
					sb.append(user.name).append(",");
				}
			}

			// Now update mid list to work
			if (!ids.isEmpty()) {
				// Removes the trailing comma, so "Ann,Bob," becomes "Ann,Bob" in the description.
				sb.deleteCharAt(sb.length() - 1);
				if (shareType == 1) {
					work.desc = hostActivity.getString(R.string.z_content_share_pic_to, sb.toString());
				} else {
					work.desc = hostActivity.getString(R.string.z_content_share_video_to, sb.toString());
				}
				work.msgIds = JsonUtils.toJson(ids);
				new WorkTable(hostActivity).updateWork(work);
			}
		}
		// receiverName is non-null only for a single recipient, and is "" when that recipient has
		// no name.
		if (receiverName != null) {

			// 如果是给一个老师发的，就要给出提示界面
			if( ((ChildActivity)hostActivity).userIdArrays.size() == 1 ){
				DialogHelper.dismissLoading();
				Bundle args = new Bundle();
				args.putLong("groupId", 0l);
				args.putInt("type", 0);
				args.putString( "groupName", receiverName );
				args.putString("prigroupId", chats.get(0).prigroup_id );
				((StateCallback)hostActivity).onStateChanged(
						args,
						606,
						false, true);
			}
		}
		// Sending starts only after all messages and the work rows are saved.
		for (MessageChat msgChat : chats) {
			InterfaceTeacherService.startServiceForSendMsg(getActivity(),
					msgChat);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override  
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {  
		// Views are wired and the member request starts as the view is inflated.
		View view = inflater.inflate(R.layout.z_fragment_group, null);  
		initViews(view);
		return view;  
	}
}
