/*
 * Lets the user pick recipients from two sources: header rows for the current user's groups, and a
 * checkable list of friends with status 0. Checked ids are kept in the host ChildActivity's
 * userIdArrays. The ensure button then does one of two things. In model 1 it saves the ids as the
 * receivers of the private group passed in. In model 2 it resolves each id to a User, locally or
 * through UserApi and ContactsRequestCallback, and sendShareMessages records a Work and one
 * MessageChat per user before handing each message to InterfaceTeacherService. The host must be a
 * ChildActivity that also implements StateCallback, because both are cast without checks.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.UserApi;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.MyUser;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.adapter.ChildCheckAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ContactsFragment extends BaseTitleFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button ensureButton;
	private TableLayout tableLayout;
	private LinearLayout headView;
	private TextView emptyView;
	private ListView listView;
	private ChildCheckAdapter adapter;
	/**
	 * Shared with ChildCheckAdapter: updateUserList rewrites this same list in place and then
	 * notifies the adapter, so the field must never be reassigned.
	 */
	private List<MyUser> myUsers = new ArrayList<MyUser>();
	/**
	 * Read from the "model" argument (default 1), or set to 3 when there are no arguments; model 2
	 * sends the share, model 1 updates receivers, and other values only set no button text.
	 */
	int model;
	String priGroupId;
	int shareType;// 1为图片 2为视频
	VideoInfo videoInfo;

	/**
	 * Users resolved for a send, filled by onClick and by ContactsRequestCallback; unknownUsers
	 * holds the [id, roleType] pairs that UserTable could not find.
	 */
	List<User> selectedUsers = new ArrayList<User>();
	List<long[]> unknownUsers = new ArrayList<long[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_contacts, null);
		if (getArguments() != null) {
			model = getArguments().getInt("model", 1);
			priGroupId = getArguments().getString("pri_groupId");
			shareType = getArguments().getInt("ShareType");
			// "image_url" holds a list of VideoInfo for images (shareType 1) but a single
			// VideoInfo for video (shareType 2), so the cast must follow shareType.
			if (shareType == 1) {
				videoInfos = (ArrayList<VideoInfo>) getArguments()
						.getSerializable("image_url");
			} else if (shareType == 2) {
				videoInfo = (VideoInfo) getArguments().getSerializable(
						"image_url");

			}
		} else {
			model = 3;
		}
		// Must run after the arguments are read, because initViews picks the button label from
		// model.
		initViews(view);
		return view;
	}

	/**
	 * Keys the chat by ChatFragment.rangeKey of the user, role and current user, and reuses the
	 * private group saved for that key. Otherwise it saves a new LatelyChat whose id is a random
	 * UUID, the current user id and "1" joined as text. It returns null for a shareType other than
	 * 1 or 2, and the caller then skips that user.
	 */
	private MessageChat getOrCreateChatMessage(User user, long workId,
			String shareUrl) {
		String receiverIds = ChatFragment.rangeKey(user.id, user.roleType,
				LoginCache.getCurrentUserId(hostActivity), 1);
		String prigroupId = new LatelyChatDao(getActivity())
				.getPriGroupIdByReceivers(receiverIds);
		if (prigroupId == null) {
			prigroupId = UUID.randomUUID().toString()
					+ LoginCache.getCurrentUserId(hostActivity)
					+ 1;
			LatelyChat chatSession = new LatelyChat();
			chatSession.type = 0;
			chatSession.receiverIds = receiverIds;
			chatSession.prigroup_id = prigroupId;
			chatSession.groupName = user.name;
			new LatelyChatDao(getActivity()).saveChat(chatSession);
		}
		if (shareType == 1) {
			return createMessageChat(shareUrl, prigroupId, receiverIds, 0,
					workId);
		} else if (shareType == 2) {
			// For video the shareUrl argument is ignored; the single videoInfo's path and duration
			// are used instead.
			return createMessageChat(videoInfo.filePath, prigroupId,
					receiverIds, videoInfo.duration, workId);
		}
		return null;
	}

	/**
	 * Fills a private chat message and saves it before returning, so its _id is the stored row id
	 * that sendShareMessages uses as a key in the work's msgIds map.
	 */
	private MessageChat createMessageChat(String shareUrl, String prigroupId,
			String receiverIds, int length, long workId) {
		MessageChat messageChat = new MessageChat();
		messageChat.content = shareUrl;
		messageChat.type = 0;
		if (shareType == 1) {
			messageChat.contentType = 1;// ContentType 1图片
		} else if (shareType == 2) {
			messageChat.contentType = 3;// ContentType 3视频
		}
		messageChat.senderName = LoginCache.getCurrentUser(getActivity()).name;
		messageChat.group_id = 0L;
		messageChat.prigroup_id = prigroupId;
		messageChat.senderId = LoginCache.getCurrentUserId(hostActivity);
		messageChat.typeSender = 1;
		// 设置了收件人
		if (receiverIds != null) {
			messageChat.receiverIds = receiverIds;
		}
		// A duration is stored only for video messages (contentType 3).
		if (messageChat.contentType == 3) {
			messageChat.length = length;
		}
		messageChat.createTime = System.currentTimeMillis();// 设置时间
		messageChat.status = 1;
		messageChat.shareType = 1;
		messageChat.workId = workId;
		messageChat._id = new MessageChatDao(getActivity())
				.saveMessage(messageChat);
		return messageChat;
	}

	/**
	 * Loads friends with status 0; a null result hides the header view's text and drops header and
	 * footer dividers.
	 */
	private void refreshContacts() {
		final List<User> result = new FriendsDao(getActivity())
				.getByStatus(0);
		if (result != null && result.size() >= 0) {
			listView.setHeaderDividersEnabled(true);
			listView.setFooterDividersEnabled(true);
			updateUserList(result);

		} else {
			emptyView.setVisibility(View.GONE);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);
		}
	}

	/**
	 * Rebuilds the list header: the old header is removed first, so repeated calls do not stack
	 * headers. Each group gets one full-width row with an icon chosen by its type, followed by a
	 * divider. The header is added before setAdapter, which older Android versions require.
	 */
	private void showGroupHeaders(final List<Group> groups) {
		listView.removeHeaderView(headView);
		DisplayMetrics dm = getResources().getDisplayMetrics();

		headView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.z_layout_list_head_contacts, null);

		tableLayout = (TableLayout) headView.findViewById(R.id.head);
		emptyView = (TextView) headView.findViewById(R.id.friend);
		TableRow tableRow;
		// A null group list yields a header with no rows.
		int length = groups != null ? groups.size() : 0;
		for (int i = 0; i < length; i++) {
			final Group group = groups.get(i);
			tableRow = new TableRow(getActivity());
			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.z_listview_item_head_arrow, null);
			ImageView imAvatar = (ImageView) itemView
					.findViewById(R.id.image);
			if (group.type==Group.GroupType.ACTIVITY) {
				imAvatar.setImageResource(R.drawable.common_icon_activities);
			}else{
				imAvatar.setImageResource(R.drawable.ic_class);
			}
			((TextView) itemView.findViewById(R.id.name))
					.setText(groups.get(i).name);
			tableRow.addView(itemView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Reads model, shareType and the media fields when the row is clicked, then passes
			// them with the chosen group to the host as state 610.
			tableRow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle info = new Bundle();
					info.putSerializable("group", group);
					info.putInt("model", model);
					info.putInt("ShareType",shareType);
					if(shareType==1){
						info.putSerializable("image_url",videoInfos);
					}else if(shareType==2){
						info.putSerializable("image_url",videoInfo);
					}
					info.putString("pri_groupId", priGroupId);
					((StateCallback) hostActivity).onStateChanged(info,
							610,
							true, false);

				}
			});

			tableLayout.addView(tableRow);
			View divider = new View(hostActivity);
			divider.setBackgroundResource(R.drawable.dot_list_divider);
			tableLayout.addView(divider, dm.widthPixels,
					getResources()
							.getDimensionPixelSize(R.dimen.message_line_height));

		}
		listView.addHeaderView(headView);
		// The adapter is given myUsers and the host's userIdArrays, so checks made in the list end
		// up in the array that onClick reads.
		adapter = new ChildCheckAdapter(myUsers, hostActivity,
				((ChildActivity) hostActivity).userIdArrays);
		listView.setAdapter(adapter);
		refreshContacts();
	}

	/**
	 * An empty list clears the rows and hides the header text; a non-empty list wraps each User in
	 * a MyUser; null leaves everything as it was.
	 */
	private void updateUserList(final List<User> friends) {
		if (friends != null && friends.size() == 0) {
			emptyView.setVisibility(View.GONE);
			listView.setHeaderDividersEnabled(false);
			listView.setFooterDividersEnabled(false);
			myUsers.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (friends != null && friends.size() > 0) {
			emptyView.setVisibility(View.VISIBLE);
			myUsers.clear();
			for (User user : friends) {
				MyUser myUser = new MyUser();
				myUser.user = user;
				myUsers.add(myUser);
			}
			adapter.notifyDataSetChanged();

		}

	}

	private void initViews(View v) {
		setTitleText(getString(R.string.z_item_contacts_check),v);
		showBackButton(v);
		setTitleRightText(getString(R.string.cancel), v);
		v.findViewById(R.id.common_title_right_text).setOnClickListener(this);
		listView = (ListView) v.findViewById(R.id.item_listview);
		listView.setOnItemClickListener(this);
		ensureButton = (Button) v.findViewById(R.id.ensure);
		ensureButton.setOnClickListener(this);
		ensureButton.setVisibility(View.VISIBLE);
		// With model 3 (no arguments) neither label is set, so the layout's default text stays.
		if (model == 2) {
			ensureButton.setText(R.string.hc_send);
		} else if (model == 1) {
			ensureButton.setText(R.string.z_btn_confirm);
		}
		// Builds the group headers, which in turn loads the friends list.
		showGroupHeaders(LoginCache.getCurrentUser(getActivity()).groupList);

	}

	/**
	 * Images passed in for sharing (shareType 1); for video, sendShareMessages replaces this list
	 * with one holding the single videoInfo.
	 */
	ArrayList<VideoInfo> videoInfos; // 前来分享的图片

	/**
	 * Each media item first saves a Work to obtain its id, then gets one chat message per user
	 * carrying that id. For example, one image sent to users A and B produces two messages, desc
	 * built from "A,B", and msgIds mapping each message id to its user name. Messages go to the
	 * sending service only after every Work is updated.
	 */
	void sendShareMessages(List<User> users) {
		List<MessageChat> chatMessages = new ArrayList<MessageChat>();
		String receiverName = null;
		// receiverName is set only for exactly one user, with null turned into an empty name; it
		// later decides whether to open that chat.
		if (users.size() == 1) {
			receiverName = users.get(0).name;
			if (receiverName == null) {
				receiverName = "";
			}
		}
		if (shareType == 2) {
			videoInfos = new ArrayList<VideoInfo>();
			videoInfos.add(videoInfo);
		}
		for (VideoInfo video : videoInfos) {
			// 数据库中添加work
			Work work = new Work();
			work.type = Work.TYPE_SHARE_LOCAL;
			// Path followed by the shareType digit, e.g. "/a.jpg" with images gives "/a.jpg1".
			work.requestParam = video.filePath+String.valueOf(shareType);
			work.status = 3;
			work.createTime = System.currentTimeMillis();
			work.id = new WorkTable(hostActivity).saveWork(work);
			// 为每个用户创建聊天
			Map<Long, String> contentMap = new HashMap<Long, String>();
			MessageChat chat;
			StringBuffer buffer = new StringBuffer();// 添加了聊天分组的缓冲
			for (User user : users) {
				chat = getOrCreateChatMessage(user, work.id, video.filePath);
				if(chat != null){
					// A null user name is stored as "xx" in the id-to-name map.
					contentMap.put((long) chat._id, user.name == null ? "xx" : user.name);
					chatMessages.add(chat);
					buffer.append(user.name);
					buffer.append(",");
				}
			}
			if (!contentMap.isEmpty()) {
				// 添加了分组聊天或者分享界面存在至少一个有效的聊天分组
				buffer.deleteCharAt(buffer.length() - 1);
				if (shareType == 1) {
					work.desc = hostActivity.getString(
							R.string.z_content_share_pic_to, buffer.toString());
				} else {
					work.desc = hostActivity.getString(
							R.string.z_content_share_video_to,
							buffer.toString());
				}
				work.msgIds = JsonUtils.toJson(contentMap);
				new WorkTable(hostActivity).updateWork(work);
			}
		}
		// With one recipient, and one id in the host, the host opens that private chat as state
		// 606 instead of closing.
		if (receiverName != null
				&& ((ChildActivity) hostActivity).userIdArrays.size() == 1) {
			DialogHelper.dismissLoading();
			Bundle info = new Bundle();
			info.putLong("groupId", 0L);
			info.putInt("type", 0);
			info.putString("groupName", receiverName);
			info.putString("prigroupId", chatMessages.get(0).prigroup_id);
			((StateCallback) hostActivity).onStateChanged(info,
					606, false, true);
		}
		// 发送消息
		for (MessageChat message : chatMessages) {
			InterfaceTeacherService.startServiceForSendMsg(getActivity(),
					message);
		}
	}

	/**
	 * Group ids are merged into the user ids before use, and userIdArrays is cleared at the end
	 * whatever the model.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ensure) {
			if (adapter != null) {
				((ChildActivity) hostActivity).userIdArrays
						.addAll(((ChildActivity) hostActivity).groupIdArrays);
				if (model == 2) {
					// 发送图片
					if (((ChildActivity) hostActivity).userIdArrays.size() < 1) {
						ToastUtils.showToast(hostActivity,
								R.string.me_pleace_select_user);
						return;
					}
					DialogHelper.toggleLoading(hostActivity);
					// Each item is [id, roleType]; an id missing from UserTable gets a placeholder
					// User named from groupNames and is queued in unknownUsers for a remote
					// lookup.
					for (long[] item : ((ChildActivity) hostActivity).userIdArrays) {
						User user = new UserTable(hostActivity).getUser(
								item[0], (int) item[1]);
						if (user != null) {
							selectedUsers.add(user);
						} else {
							user = new User();
							user.id = item[0];
							user.roleType = (int) item[1];
							user.name = getResources().getString(
									R.string.z_content_parent_name,
									((ChildActivity) hostActivity).groupNames
											.get(item[0]));
							selectedUsers.add(user);
							unknownUsers.add(item);
						}
					}
					// When every selected id has a User, the send happens here; otherwise
					// ContactsRequestCallback finishes it after the lookup.
					if (selectedUsers.size() == ((ChildActivity) hostActivity).userIdArrays
							.size()) {
						sendShareMessages(selectedUsers);
						// With a single recipient the activity stays open, because
						// sendShareMessages may switch to that chat.
						if (selectedUsers.size() != 1) {
							DialogHelper.dismissLoading();
							hostActivity.setResult(500);
							hostActivity.finish();
						}
					} else {
						UserApi.getUserInfoListByUserIds(getActivity(),
								unknownUsers, new ContactsRequestCallback(this));
					}
				} else if (model == 1) {
					// Stores the selected [id, roleType] pairs as JSON receivers of the current
					// private group.
					String jsonStr = JsonUtils
							.toJson(((ChildActivity) hostActivity).userIdArrays);
					new MessageChatDao(hostActivity).updateReceiverIds(
							priGroupId, jsonStr);
					hostActivity.onBackPressed();
				}
				((ChildActivity) hostActivity).userIdArrays.clear();
			}
		} else if (v.getId() == R.id.common_title_right_text) {
			hostActivity.onBackPressed();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
