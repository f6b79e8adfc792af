/*
 * Lets the user pick one of their groups and share local media, taken from the fragment arguments,
 * into that group's chat. The list rows write the shared selectedGroup field. On confirm,
 * recordShare adds a recent-chat entry for the group if none exists. sendShareMessage then stores
 * a Work record and a MessageChat per file and hands each message to InterfaceTeacherService.
 * Finally the host activity is asked to change state with the group's details.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectClassFragment extends BaseTitleFragment implements OnClickListener {

	/**
	 * Set from the logged-in user's group list at bind time. The adapter reads this field
	 * directly.
	 */
	List<Group> groups;

	ClassListAdapter adapter;

	/**
	 * Null means nothing is chosen. The check listener sets or clears it, and the confirm click
	 * requires it.
	 */
	Group selectedGroup;
	/**
	 * Read from the "ShareType" argument: 1 shares a list of images and 2 shares one video. It
	 * also picks the message content type and the Work description.
	 */
	private int shareType;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_class_fragment, null);

		bindViews(view);
		return view;
	}

	private void recordShare() {
		// A recent-chat row is added only when none exists for this group id, so repeated shares
		// to one group add it once.
		if(!new LatelyChatDao(getActivity()).existsGroup(selectedGroup.id)){
			LatelyChat chat = new LatelyChat();
			chat.type = 1;
			chat.receiverIds = null;
			chat.prigroup_id = null;
			chat.group_id = selectedGroup.id;
			// The display name gets a suffix by group type. Activity groups get one string, temp
			// and number classes get another, and other types keep the plain name.
			// sendShareMessage and onClick repeat the same rule.
			if(selectedGroup.type==Group.GroupType.ACTIVITY){
				chat.groupName = selectedGroup.name + getString(R.string.me_activity_group);
			}else if(selectedGroup.type==Group.GroupType.TEMP_CLASS || selectedGroup.type==Group.GroupType.NUMBER_CLASS){
				chat.groupName = selectedGroup.name + getString(R.string.me_class_group);
			}else{
				chat.groupName = selectedGroup.name;
			}
			new LatelyChatDao(getActivity()).saveChat(chat);
		}
		if(shareType == 1){
			// For type 1 the "image_url" argument holds a list, and one message is sent per item
			// with length 0. For type 2 it holds a single VideoInfo whose duration is passed on.
			ArrayList<VideoInfo> currImages =  (ArrayList<VideoInfo>) getArguments().getSerializable("image_url");
			for(VideoInfo vi :currImages){
				sendShareMessage(vi.filePath,0);
			}
		}else if(shareType == 2){
			VideoInfo vi =  (VideoInfo) getArguments().getSerializable("image_url");
			sendShareMessage(vi.filePath,vi.duration);
		}
	}
   
	/**
	 * Sends one shared file as a group chat message. The Work is saved first to get its id, and
	 * the message is saved with that id. The Work is then updated with the message id map and a
	 * description, so each record refers to the other.
	 */
	private void sendShareMessage(String url,int length){
		Work work = new Work();
		work.type = Work.TYPE_SHARE_LOCAL;
		work.status = 3;
		work.createTime = System.currentTimeMillis();

		MessageChat msg = new MessageChat();
		if(shareType == 1){
			msg.contentType = 1;
		}else if(shareType == 2){
			msg.contentType = 3;
		}

		// The request param joins the path and the share type, so "/a.jpg" with type 1 gives
		// "/a.jpg1".
		work.requestParam = url+shareType; 
		work.id = new WorkTable(hostActivity).saveWork(work);

		msg.shareType = 1;
		msg.workId = work.id;
		msg.content = url;
		msg.type = 1;
		msg.senderName = LoginCache.getCurrentUser(getActivity()).name;
		msg.group_id = selectedGroup.id;
		msg.senderId = LoginCache.getCurrentUserId(hostActivity);
		msg.typeSender = 1;
		// Only video messages carry a length; image messages leave it unset.
		if(msg.contentType == 3){
			msg.length = length;
		}
		msg.createTime = System.currentTimeMillis();
		msg.status = 1;
		msg._id = new MessageChatDao(getActivity()).saveMessage(msg);
		Map<Long, String> msgsMap = new HashMap<Long, String>();
		String groupName;
		if(selectedGroup.type==Group.GroupType.ACTIVITY){
			groupName = selectedGroup.name + getString(R.string.me_activity_group);
		}else if(selectedGroup.type==Group.GroupType.TEMP_CLASS || selectedGroup.type==Group.GroupType.NUMBER_CLASS){
			groupName = selectedGroup.name + getString(R.string.me_class_group);
		}else{
			groupName = selectedGroup.name;
		}
		// The map holds one entry, the message id mapped to the group display name, stored as JSON
		// in msgIds.
		msgsMap.put((long) msg._id, groupName);
		work.msgIds = JsonUtils.toJson(msgsMap);
		
		if(shareType == 1){
			work.desc = hostActivity.getString(R.string.z_content_share_pic_to, groupName);
		}else {
			work.desc = hostActivity.getString(R.string.z_content_share_video_to, groupName);
		}
		// Second write of the same Work, made after the message id exists.
		new WorkTable(hostActivity).updateWork(work);
		// 发送消息
		InterfaceTeacherService.startServiceForSendMsg(getActivity(), msg);
	}
	private void bindViews(View view) {

		showBackButton(view);
		setTitleText(getString(R.string.me_select_class), view);
		setTitleRightText(getString(R.string.ensure), view);
		view.findViewById(R.id.common_title_right_text).setOnClickListener(
				this);
		 // A missing "ShareType" key gives 0, which matches neither share branch, so confirming
		 // sends no message.
		 shareType = getArguments().getInt("ShareType");

		ListView listView = (ListView) view.findViewById(R.id.lv_class);
		User user = LoginCache.getCurrentUser(hostActivity);
		// The list is the user's own group list, read live by the adapter through this field.
		groups = user.groupList;
		listView.setAdapter(adapter = new ClassListAdapter(this));
	}

	@Override
	public void onClick(View v) {

		if (selectedGroup != null) {
			// The share is recorded and its messages queued before the navigation bundle is built.
			recordShare();
			Bundle bundle = new Bundle();
			// The bundle describes a group chat: friend id 0, group id from the selection, and
			// type 1. The private-chat bundle in UserDetailFragment2 uses group id -1 and type 0
			// instead.
			bundle.putLong("friendId", 0l);
			bundle.putInt("friendType", 0);
			bundle.putLong("groupId", selectedGroup.id);
			bundle.putInt("type", 1);
			if(selectedGroup.type==Group.GroupType.ACTIVITY){
				bundle.putString("groupName", selectedGroup.name + getString(R.string.me_activity_group));
			}else if(selectedGroup.type==Group.GroupType.NUMBER_CLASS || selectedGroup.type==Group.GroupType.TEMP_CLASS){
				bundle.putString("groupName", selectedGroup.name + getString(R.string.me_class_group));
			}else{
				bundle.putString("groupName", selectedGroup.name);
			}
			((StateCallback) hostActivity).onStateChanged(bundle,
					606, true, false);
		} else {
			ToastUtils.showToast(hostActivity,R.string.me_share_class_is_not_null);
		}
	}
}
