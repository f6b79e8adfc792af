/*
 * Each static starter packs a job number, an optional Serializable payload, a sync code and a
 * group id into an explicit intent for the subclass that ServiceClasses names, and onStartCommand
 * dispatches on the job. Network and download work reports back to the one handler, whose what
 * codes route results to onSent, to status updates with broadcasts, or to onSynced, which stores
 * fetched data through the DAOs and broadcasts a refresh action. Subclasses supply the current
 * user's id and groups for the sync jobs.
 */
package com.ibm.msg.android.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.ServiceClasses;
import com.ag.cache.db.dao.FriendsDao;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.HomeContactDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.MediaDownloader;
import com.ag.common.net.ZBaseService.ICallBack;
import com.ag.common.net.ZResult;
import com.ag.common.upload.ChatUploader;
import com.ag.request.AttendanceService;
import com.ag.request.FriendService;
import com.ag.request.GroupService;
import com.ag.request.HomeContactService;
import com.ag.request.MessageService;
import com.ag.request.UserApi;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Friends;
import com.ag.server.kg.model.Group;
import com.ag.server.kg.model.GroupMember;
import com.ag.server.kg.model.HomeContact;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.Work;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The background service that sends chat messages, downloads received media, resends offline
 * works and runs the numbered sync jobs. Each starter starts the registered subclass with an
 * explicit intent.
 */
@SuppressLint("HandlerLeak")
public abstract class InterfaceService extends BaseService {
	/**
	 * Job numbers carried in the intent's job extra; 0, the default for a missing extra, matches
	 * no case.
	 */
	private static final int JOB_SYNC = 1;
	private static final int JOB_SEND = 2;
	private static final int JOB_DOWNLOAD_AUDIO = 3;
	private static final int JOB_DOWNLOAD_VIDEO = 4;
	private static final int JOB_DOWNLOAD_CONTACT = 5;
	private static final int JOB_WORK = 6;

	/**
	 * Handler what codes that requests and downloaders post their results with; WHAT_SEND is
	 * public so code outside the service can use it.
	 */
	public static final int WHAT_SEND = 1007;
	private static final int WHAT_DOWNLOAD = 1008;
	private static final int WHAT_CONTACT = 1009;
	private static final int WHAT_GROUPS = 1010;
	private static final int WHAT_FRIENDS = 1011;
	private static final int WHAT_MEMBERS = 1012;
	private static final int WHAT_MESSAGES = 1013;

	/**
	 * The groups whose members sync code 15 fetches.
	 */
	protected abstract List<Group> getUserGroups();

	protected abstract long getCurrentUserId();

	/**
	 * Every extra is put even when a job doesn't use it; null data and zero code or group id are
	 * harmless, because each job reads only its own extras.
	 */
	private static void start(Context context, int job, Serializable data, int code, long groupId) {
		// An explicit intent to whichever subclass is registered, since this class is abstract and
		// can't be started itself.
		Intent intent = new Intent(context, ServiceClasses.getInterfaceServiceClass());
		intent.putExtra("job", job);
		intent.putExtra("data", data);
		intent.putExtra("code", code);
		intent.putExtra("groupId", groupId);
		context.startService(intent);
	}

	public static void startService(Context context, int code) {
		start(context, JOB_SYNC, null, code, 0);
	}

	public static void startService(Context context, int code, long groupId) {
		start(context, JOB_SYNC, null, code, groupId);
	}

	public static void startServiceForSendMsg(Context context, MessageChat chat) {
		start(context, JOB_SEND, chat, 0, 0);
	}

	public static void startServiceForDownloadAudio(Context context, MessageChat chat) {
		start(context, JOB_DOWNLOAD_AUDIO, chat, 0, 0);
	}

	public static void startServiceForDownloadAudio(Context context, HomeContact contact) {
		start(context, JOB_DOWNLOAD_CONTACT, contact, 0, 0);
	}

	public static void startServiceForDownloadVideo(Context context, MessageChat chat) {
		start(context, JOB_DOWNLOAD_VIDEO, chat, 0, 0);
	}

	public static void startServiceForSimpleWork(Context context, Work work) {
		start(context, JOB_WORK, work, 0, 0);
	}

	/** One uploader for the service, so a file being uploaded for one message is not uploaded again for another. */
	private ChatUploader uploader;

	/**
	 * Created when the service is built on the main thread, so every result is handled there and
	 * the DAO writes and broadcasts run one at a time.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_SEND) {
				// Unchecked cast: whatever posts WHAT_SEND must put a ZResult<MessageChat> in obj,
				// with the message in t.
				onSent((ZResult<MessageChat>) msg.obj);
			} else if (msg.what == WHAT_DOWNLOAD) {
				MessageChat chat = (MessageChat) msg.obj;
				// arg1 carries the download's new status, stored on both the object and its row
				// before the broadcast.
				chat.status = msg.arg1;
				new MessageChatDao(getApplicationContext()).updateStatus(chat.id, chat.status);
				broadcastResult(chat);
			} else if (msg.what == WHAT_CONTACT) {
				HomeContact contact = (HomeContact) msg.obj;
				new HomeContactDao(getApplicationContext()).updateStatus(contact.id, msg.arg1);
				sendBroadcast(new Intent(ActionConstants.homeContactsRefresh));
			} else if (msg.what >= WHAT_GROUPS) {
				onSynced(msg.what, (ZResult<?>) msg.obj);
			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no job, so nothing is done.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		Serializable data = intent.getSerializableExtra("data");
		switch (intent.getIntExtra("job", 0)) {
		case JOB_SEND:
			send((MessageChat) data);
			break;
		case JOB_DOWNLOAD_AUDIO:
		case JOB_DOWNLOAD_VIDEO:
			// a received video (the chat DAO starts both kinds here) goes to the folder its player reads
			MediaDownloader downloader = new MediaDownloader(this, (MessageChat) data, handler, WHAT_DOWNLOAD);
			// contentType 3 takes the video download path; any other type takes the general
			// chat-content path.
			if (((MessageChat) data).contentType == 3) {
				downloader.loadChatVideo();
			} else {
				downloader.loadChatContent();
			}
			break;
		case JOB_DOWNLOAD_CONTACT:
			// The result comes back as WHAT_CONTACT, which writes arg1 as the contact's status and
			// broadcasts a refresh.
			new MediaDownloader(this, (HomeContact) data, handler, WHAT_CONTACT).loadContactResource();
			break;
		case JOB_WORK:
			resend((Work) data);
			break;
		case JOB_SYNC:
			sync(intent.getIntExtra("code", 0), intent.getLongExtra("groupId", 0));
			break;
		}
		// START_NOT_STICKY: if the process is killed, the system neither restarts the service nor
		// redelivers this intent.
		return START_NOT_STICKY;
	}

	/**
	 * Text, and media already uploaded, go straight to the server; other media are uploaded first.
	 */
	private void send(MessageChat chat) {
		// contentType 0 is text, which has nothing to upload.
		if (chat.contentType == 0 || chat.uploadSuccess) {
			MessageService.sendMessage(this, chat, handler, WHAT_SEND);
		} else {
			// Created on the first media send and kept for the service's life.
			if (uploader == null) {
				uploader = new ChatUploader(this, handler);
			}
			uploader.upload(chat);
		}
	}

	/**
	 * Stores the outcome on the message's row (0 sent, 2 failed) and tells the chat screens.
	 */
	private void onSent(ZResult<MessageChat> result) {
		// result.t must hold the message even on failure, since its status is set either way.
		MessageChat chat = result.t;
		// Any non-zero code marks the message failed (2).
		chat.status = result.resultCode == 0 ? 0 : 2;
		new MessageChatDao(getApplicationContext()).updateMessage(chat);
		// A message sent as part of an offline work is removed from that work only on success, so
		// a failed one stays there to be resent.
		if (result.resultCode == 0 && chat.workId > 0) {
			new WorkTable(getApplicationContext()).removeMsgFromWork(chat._id, chat.workId);
		}
		broadcastResult(chat);
	}

	/**
	 * Tells the chat screens and the video player a message's new status.
	 */
	private void broadcastResult(MessageChat chat) {
		Intent intent = new Intent(ActionConstants.sendMsgResult);
		// Both the message and its status are sent, so receivers need not read the row.
		intent.putExtra("messageChat", chat);
		intent.putExtra("status", chat.status);
		sendBroadcast(intent);
	}

	/**
	 * Sends a kept work again; the work list hears the outcome through changeWork.
	 */
	private void resend(Work work) {
		ICallBack<String> callBack = new ICallBack<String>() {
			@Override
			public void onRequestDone(ZResult<String> result) {
				// The work is read from result.obj, not from the captured parameter, so this
				// relies on the WithWork requests attaching it there.
				Work done = (Work) result.obj;
				WorkTable table = new WorkTable(getApplicationContext());
				if (result.resultCode == 0) {
					done.status = Work.STATUS_SUCCESS;
					// A work the server accepted is deleted from the table; a failed one is kept
					// with STATUS_FAIL for another try.
					table.deleteWork(done.id);
				} else {
					done.status = Work.STATUS_FAIL;
					table.updateWork(done);
				}
				Intent intent = new Intent(ActionConstants.changeWork);
				intent.putExtra("work", done);
				sendBroadcast(intent);
			}
		};
		// requestParam is decoded by type, as a list of attendances or as a string map for a home
		// contact; any other type sends nothing and never broadcasts.
		if (work.type == Work.TYPE_ATTENDANCE) {
			List<Attendance> attendances = JsonUtils.fromJson(work.requestParam,
					new TypeToken<List<Attendance>>() {
					});
			AttendanceService.createAttendanceRecordWithWork(this, attendances, callBack, work);
		} else if (work.type == Work.TYPE_HOMECONTACTS) {
			Map<String, String> json = JsonUtils.fromJson(work.requestParam,
					new TypeToken<Map<String, String>>() {
					});
			HomeContactService.createHomeContactWithWork(this, json, callBack, work);
		}
	}

	/**
	 * The numbered sync jobs: 9 fetches the user's groups and friends again (after the database's
	 * upgrade, and when the server says they changed), 11 one group's members, 15 the members of
	 * each of the user's groups, 3 the messages sent to the user that are not kept yet.
	 */
	protected void sync(int code, long groupId) {
		// Codes other than 9, 11, 15 and 3 do nothing here; the method is protected so subclasses
		// can override it.
		if (code == 9) {
			UserApi.getStaffGroupsByStaffId(this, getCurrentUserId(), handler, WHAT_GROUPS);
			// Asks only for friends changed since the saved "contacts" fresh time, which onSynced
			// moves forward to the server's date.
			FriendService.getFriends(this, getCurrentUserId(), FreshTimeCache.getFreshTime(this, "contacts"), handler,
					WHAT_FRIENDS);
		} else if (code == 11) {
			// groupId is used only by code 11; starters that don't pass one send 0.
			GroupService.getGroupMembersAsync(this, groupId, handler, WHAT_MEMBERS);
		} else if (code == 15) {
			// One request per group, each answering separately with WHAT_MEMBERS.
			for (Group group : getUserGroups()) {
				GroupService.getGroupMembersAsync(this, group.id, handler, WHAT_MEMBERS);
			}
		} else if (code == 3) {
			// The reply comes back as WHAT_MESSAGES, which onSynced stores as received messages.
			MessageService.getNewMessages(this, 0, handler, WHAT_MESSAGES);
		}
	}

	/**
	 * Keeps what a sync job fetched and tells the screens.
	 */
	@SuppressWarnings("unchecked")
	private void onSynced(int what, ZResult<?> result) {
		// A failed or empty reply changes nothing and sends no broadcast.
		if (result.resultCode != 0 || result.t == null) {
			return;
		}
		Context context = getApplicationContext();
		String action;
		if (what == WHAT_GROUPS) {
			// Stores the fetched groups under the current user's id.
			new GroupUserDao(context).saveGroups(getCurrentUserId(), (List<Group>) result.t);
			action = ActionConstants.teacherGroupUpdate;
		} else if (what == WHAT_FRIENDS) {
			FriendsDao friends = new FriendsDao(context);
			for (Friends f : (List<Friends>) result.t) {
				friends.save(f.friendId, f.status, f.typeFriend, f.friend);
			}
			// Saved after the friends are stored and taken from the server's date rather than the
			// device clock, so the next sync asks for changes since then.
			FreshTimeCache.saveFreshTime(context, "contacts", result.serverDate);
			action = ActionConstants.contactsUpdate;
		} else if (what == WHAT_MEMBERS) {
			// Each members reply holds one GroupMember that names its own group, so code 15's
			// separate replies can arrive in any order.
			GroupMember member = (GroupMember) result.t;
			new GroupUserDao(context).saveMember(member.groupId, member);
			action = ActionConstants.kidGroupUpdate;
		} else {
			MessageChatDao dao = new MessageChatDao(context);
			for (MessageChat chat : (List<MessageChat>) result.t) {
				dao.insertReceivedMessage(chat);
			}
			action = ActionConstants.groupMsgNewUpdate;
		}
		// One broadcast per stored reply, so code 15 sends one kidGroupUpdate for each group.
		sendBroadcast(new Intent(action));
	}
}
