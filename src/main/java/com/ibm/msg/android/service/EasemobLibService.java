/*
 * Abstract background service that keeps the app logged in to the Easemob chat server and turns
 * incoming push payloads into stored records, counters, broadcasts and notifications.
 * onStartCommand posts RegistTask, whose result arrives on mHandler, and mHandler then schedules
 * LoginTask. Login callbacks report back to mHandler, which persists a combined task-and-state
 * Status code, attaches the connection listener on success and retries failures. The two message
 * receivers pass parsed PayLoads to dowithPayLoad, which asks server APIs for details with
 * mHandler as the reply target; the handler's numbered cases save and announce each result.
 * Subclasses supply the activity intents that notifications open.
 */
package com.ibm.msg.android.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.PushCache;
import com.ag.cache.ServiceClasses;
import com.ag.cache.SettingsCache;
import com.ag.cache.db.dao.HomeContactDao;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.cache.db.dao.NotificationMsgTable;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.InputUtils;
import com.ag.common.media.JsonUtils;
import com.ag.request.MessageService;
import com.ag.request.NotificationApi;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.HomeContact;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.NotificationMsg;
import com.ag.server.kg.model.PayLoad;
import com.ag.common.net.ZResult;
import com.telterio.resource.Strings;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public abstract class EasemobLibService extends BaseService {
	/**
	 * Preferences file "easemob" holding userName, pwd and Status. It is assigned in onCreate, so
	 * getAccount and saveStatus need onCreate to have run first.
	 */
	private SharedPreferences mPrefs;
	private Vibrator mVibrator;
	/**
	 * Posted on mHandler after registration and for each delayed retry; created in onCreate.
	 */
	LoginTask mLoginTask;
	private SharedPreferences.Editor mEditor;
	private RegistTask mRegistTask;
	/** The one connection listener of this service, added after each login and removed at destroy. */
	private EasemobConnectionListener connectionListener;
	/**
	 * In-memory copy of the persisted code, restored in onCreate. onStartCommand and LoginTask set
	 * RUNNING codes here directly, without writing them back to preferences.
	 */
	int Status=0;
	/**
	 * Delay before each login retry: 30 s.
	 */
	long logindelay=30*1000;
	/**
	 * Counts failed logins that reach the handler.
	 */
	int retryCount=0;
	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the service. Every message first computes isBackground once.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			boolean is_background= isBackground();
			switch (msg.what) {
			case EASEMOB_LOGIN:
				saveStatus(msg);
				// The listener is added only on success, the same step onStartCommand repeats when
				// Status already records a successful login.
				if( msg.arg1==TaskState.SUCCESS){
					EMChatManager.getInstance().addConnectionListener(connectionListener);
					EMChat.getInstance().setAppInited();
				}else if( msg.arg1==TaskState.FAILURE){
					// Trace: failures seen with retryCount 0, 1 and 2 each schedule LoginTask 30 s
					// later, and the fourth failure, at 3, shows the toast instead.
					if(retryCount<3){
						mHandler.postDelayed(mLoginTask, logindelay);
					}else{
						showToast("登陆消息服务器失败！");
					}
					retryCount++;
				}
				break;
			// A fresh message carries EASEMOB_REGIST plus SUCCESS or FAILURE into saveStatus; for
			// example, failure stores 8738 + 4370 = 13108.
			case EASEMOB_REGIST:
				Message mMessage = mHandler.obtainMessage();
				mMessage.what=EASEMOB_REGIST;
				ZResult result=(ZResult)msg.obj;
				// A null result and a non-zero resultCode both count as failure.
				if(result!=null&&result.resultCode== 0){
					log("registEasemob", result.toString());
					mMessage.arg1=TaskState.SUCCESS;
					saveStatus(mMessage);
				}else{
					log("registEasemob", "result is null");
					mMessage.arg1=TaskState.FAILURE;
					saveStatus(mMessage);
				}
				// Login is tried 200 ms later whatever the registration result.
				mHandler.postDelayed(mLoginTask, 200);
				break;
			case 101:// chat message loaded by id
				ZResult mResult = (ZResult) msg.obj;
				MessageChat mMessageChat = (MessageChat) mResult.t;
				if(mMessageChat!=null){
					MessageChatDao mMessageChatDao = new MessageChatDao(getBaseContext());
					// The value insertMessage returns is kept in _id before the object is
					// broadcast.
					mMessageChat._id = mMessageChatDao.insertMessage(mMessageChat);
					// Only push setting 2 for type 0 and setting 4 for type 1 gate the alert, and
					// each must read 0. Other types never notify but are still counted and
					// broadcast.
					if(mMessageChat.type== 0&&SettingsCache.getPushSetting(getBaseContext(), 2)==0){
						NotifyChat(mMessageChat, is_background);
					}else if(mMessageChat.type== 1&&SettingsCache.getPushSetting(getBaseContext(), 4)==0){
						NotifyChat(mMessageChat, is_background);
					}
					saveLatelyGroupAndCounts(mMessageChat);
					Intent msgArrived = new Intent(ActionConstants.msgArrivedCurrent);
					msgArrived.putExtra("messageChat", mMessageChat);
					sendBroadcast(msgArrived);
				}
				break;
			case 104:// home contact loaded by id
				HomeContact mHomeContact = (HomeContact) (((ZResult) msg.obj).t);
				HomeContactDao mContactDao = new HomeContactDao(getBaseContext());
				// Counting, broadcasting and alerting happen only when the DAO reports the contact
				// was saved.
				if (mContactDao.save(mHomeContact)) {
					MessageCountCache.addMessageCount(getBaseContext(), "home_contacts", 1);
					Intent mIntent = new Intent(ActionConstants.homeContactsDataUpdate);
					sendBroadcast(mIntent);
					// Push setting 3 must read 0. In background a notification is posted, with a
					// generic text when content is null; in foreground the device only vibrates.
					if (SettingsCache.getPushSetting(getBaseContext(), 3) == 0) {
						if (is_background) {
							if (mHomeContact.content == null) {
								Intent noticeBar_intent = getMainActivityIntent();
								InputUtils.prepareIntent(noticeBar_intent);
								Notify.notificationHomecontacts(getBaseContext(), getString(Strings.z_notify_new_home_contact),
										noticeBar_intent,getString(Strings.z_notify_title_homecontact));
							} else {
								Intent NoticeBar_Intent = getMainActivityIntent();
								InputUtils.prepareIntent(NoticeBar_Intent);
								NoticeBar_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Notify.notificationHomecontacts(getBaseContext(), mHomeContact.content, NoticeBar_Intent, getString(Strings.z_notify_title_homecontact));
							}
						} else {
							viber();
						}
					}
				}
				break;
			case 102:// notification loaded by id
				NotificationMsg tempNotificationMsg = (NotificationMsg) (((ZResult) msg.obj).t);
				NotificationMsgTable mNotificationMsgTable = new NotificationMsgTable(getBaseContext());
				// Same pattern as home contacts, gated by push setting 1. The generic text is used
				// only when both senderName and content are null; otherwise content is shown.
				if (mNotificationMsgTable.save(tempNotificationMsg)) {
					MessageCountCache.addMessageCount(getBaseContext(), "my_notification", 1);
					Intent mIntent = new Intent(ActionConstants.myNotificationUpdate);
					sendBroadcast(mIntent);
					if (SettingsCache.getPushSetting(getBaseContext(), 1) == 0) {
						if (is_background) {
							if (tempNotificationMsg.senderName == null && tempNotificationMsg.content == null) {
								Intent NoticeBar_Intent = getMainActivityIntent();
								InputUtils.prepareIntent(NoticeBar_Intent);
								Notify.notification(getBaseContext(), getString(Strings.z_notify_new_msg), NoticeBar_Intent,
										getString(Strings.z_notify_title_notification));
							} else {
								Intent NoticeBar_Intent = getMainActivityIntent();
								InputUtils.prepareIntent(NoticeBar_Intent);
								NoticeBar_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Notify.notification(getBaseContext(), tempNotificationMsg.content, NoticeBar_Intent, getString(Strings.z_notify_title_notification));
							}
						} else {
							viber();
						}
					}
				}
				break;
			// System payloads -2, -3 and -6 arrive here as 105, 106 and 109, and only start
			// InterfaceService with codes 9, 3 and 15.
			case 105:
				InterfaceService.startService(getBaseContext(), 9);
				break;
			case 106:
				InterfaceService.startService(getBaseContext(), 3);
				break;
			case 103:// identity changed
				// The notification opening the login screen is posted only in background; the
				// identityChanged broadcast goes out in both cases.
				if (is_background) {
					Intent NoticeBar_Intent = getLoginActivityIntent();
					NoticeBar_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Notify.notificationSystem(getBaseContext(), getString(Strings.z_toast_identity_changed), NoticeBar_Intent, getString(Strings.z_warm_remind));
				}
				Intent mIntent = new Intent(ActionConstants.identityChanged);
				sendBroadcast(mIntent);
				break;
			case 107:
				try {
					// 收到考勤信息
					ZResult mMsg = (ZResult) msg.obj;

					if (mMsg.resultCode == 0) {
						Attendance attendance = ((Attendance) mMsg.t);
						// A notification needs a successful result, userType 0, a positive userId
						// and a kid found locally. No push setting or background check applies
						// here.
						if (attendance != null && attendance.userId > 0 && attendance.userType == 0) {
							Kid child = new KidDao(getBaseContext()).getKid(attendance.userId);
							if (child != null) {
								String bodyMsg;

								String timeNode = DateFormat.format(getString(Strings.z_format_time_half), attendance.recordTime).toString();
								// mark 0 selects the out-of-school text; any other value selects
								// the in-school text. Each follows the formatted record time.
								bodyMsg = (attendance.mark == 0) ? timeNode + getString(Strings.z_content_out_school) : timeNode
										+ getString(Strings.z_content_in_school);
								Intent NoticeBar_Intent = getAttendanceMainActivityIntent();
								NoticeBar_Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								InputUtils.prepareIntent(NoticeBar_Intent);
								Notify.notificationAttendance(getBaseContext(), getString(Strings.z_toast_attendance_come, child.name + "", bodyMsg), NoticeBar_Intent,
										getString(Strings.z_warm_remind));
							}
						}
					}
				} catch (Exception e) {
					// A failed cast or lookup is printed and the message is dropped.
					e.printStackTrace();
				}
				break;
			case 109:
				InterfaceService.startService(getBaseContext(), 15);
				break;
			case 108:// msg.obj holds the group id
				// obj is unboxed as a Long group id and passed along with code 11.
				InterfaceService.startService(getBaseContext(),11,((Long) msg.obj).longValue());
				
				break;
			default:
				break;
			}
		}

	};
	public static void LoginEasemobSystem(Context mContext) {
		// Starts the concrete class that ServiceClasses supplies; onStartCommand then decides
		// whether to register, log in or reattach.
		Intent intent =new Intent(mContext,ServiceClasses.getEasemobServiceClass());
		mContext.startService(intent);
	}
	public static void LogoutEasemobSystem(Context mContext) {
		try {
			SharedPreferences mPrefs = mContext.getSharedPreferences("easemob", MODE_PRIVATE);
			int Status = mPrefs.getInt("Status", 0);
			// only log out of the chat server after a successful login
			if (Status == EASEMOB_LOGIN + TaskState.SUCCESS)
				EMChatManager.getInstance().logout();
			// Clearing removes every key in the file, including userName, pwd and Status. A later
			// start therefore begins from Status 0 and finds no account until saveEaseUserAndPwd
			// runs again.
			SharedPreferences.Editor edit = mPrefs.edit();
			edit.clear();
			edit.commit();
			Intent intent =new Intent(mContext,ServiceClasses.getEasemobServiceClass());
			mContext.stopService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	final void NotifyChat(MessageChat mMessageChat, boolean is_background) {
		if (is_background) {
			// The generic text is used only when both senderName and content are null.
			if (mMessageChat.senderName == null && mMessageChat.content == null) {
				Intent NoticeBar_Intent = getMainActivityIntent();
				InputUtils.prepareIntent(NoticeBar_Intent);
				Notify.notificationChat(getBaseContext(), getString(Strings.z_notify_new_msg), NoticeBar_Intent, getString(Strings.z_notify_title_msg));
			} else {
				String bodyMsg = mMessageChat.content;
				Intent NoticeBar_Intent = getMainActivityIntent();
				InputUtils.prepareIntent(NoticeBar_Intent);
				// contentType 1, 2 and 3 replace the body with the matching resource string; any
				// other type shows content unchanged.
				if (mMessageChat.contentType == 1)
					bodyMsg = getString(Strings.z_content_msg_pic);
				else if (mMessageChat.contentType == 2)
					bodyMsg = getString(Strings.z_content_msg_audio);
				else if (mMessageChat.contentType == 3)
					bodyMsg = getString(Strings.z_content_msg_video);
				Notify.notificationChat(getBaseContext(), bodyMsg, NoticeBar_Intent, getString(Strings.z_notify_title_msg));
			}
		} else {
			viber();
		}
	}
	/**
	 * Shared entry point for both receivers. Each branch asks a server API for details, with
	 * mHandler and a case number as the reply target.
	 */
	final void dowithPayLoad(PayLoad mPayLoad) {
		try {
			// Nothing happens without a logged-in user (id below 1) or when the payload is null.
			if (LoginCache.getCurrentUserId(this) < 1 || mPayLoad == null)
				return;
			// A branch runs only when its type matches and the matching PushCache add call returns
			// true. A false result fails the remaining type checks, so nothing is done.
			if (mPayLoad.type == PayLoad.TYPE_NORMAL && PushCache.addMsgId(this, mPayLoad.messageId)) {
				MessageService.getMessageById(this, mPayLoad.messageId, mHandler, 101);
			}else if (mPayLoad.type == PayLoad.TYPE_NOTIFICATION && PushCache.addNotificationId(this, mPayLoad.messageId)) {
				MessageService.getNotificationMessage(this,  mPayLoad.messageId, mHandler, 102);
			}else if (mPayLoad.type == PayLoad.TYPE_HOMECONTACT && PushCache.addHomeContactsId(this, mPayLoad.messageId)) {
				NotificationApi.getHomeContactById(this, mPayLoad.messageId, mHandler, 104);
			}else if (mPayLoad.type == PayLoad.TYPE_SYSTEM_NOTIFY && PushCache.addMsgId(this, mPayLoad.messageId)) {
				// System notices share addMsgId with normal messages. Ids -4, -2, -3, -5 and -6
				// map to cases 103, 105, 106, 108 and 109; any other id is recorded and then
				// ignored.
				if (mPayLoad.messageId == -4) {
					Message mMessage = new Message();
					mMessage.what = 103;
					mMessage.obj = mPayLoad.messageId;
					
					mHandler.sendMessage(mMessage);
					
				}else if (mPayLoad.messageId == -2) {
					mHandler.sendEmptyMessage(105);
				}else if (mPayLoad.messageId == -3) {
					mHandler.sendEmptyMessage(106);
				}else if (mPayLoad.messageId == -5) {
					Message mMessage = new Message();
					mMessage.what = 108;
					mMessage.obj = mPayLoad.groupId;
					mHandler.sendMessage(mMessage);
				}else if (mPayLoad.messageId == -6) {
					mHandler.sendEmptyMessage(109);
				}
			}else if (mPayLoad.type == PayLoad.TYPE_ATTENDANCE && PushCache.addAttendanceId(this, mPayLoad.messageId)) {
				// Only ids of 1 or more are fetched; the reply comes back as case 107.
				if (mPayLoad.messageId >= 1) {// 刷卡
					NotificationApi.getAttendanceDesById(getBaseContext(), mPayLoad.messageId, mHandler, 107);
				} 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes the credentials getAccount reads, using two separate commits. Any exception is
	 * ignored without a trace.
	 */
	public static void saveEaseUserAndPwd(Context context,String userName,String pwd) {
		try {
			SharedPreferences mPrefs = context.getSharedPreferences("easemob", MODE_PRIVATE);
			mPrefs.edit().putString("userName", userName).commit();
			mPrefs.edit().putString("pwd", pwd).commit();
		} catch (Exception e) {
		}
	}
	final void saveLatelyGroupAndCounts(MessageChat mMessageChat) {
		// Nothing happens unless group_id is at least 1 or prigroup_id is non-empty.
		if (mMessageChat.group_id >= 1||!TextUtils.isEmpty(mMessageChat.prigroup_id)) {
			String key = "msg_groups_";
			// Example: type 1 with group_id 42 gives key "msg_groups_42". Types 0 and 2 append
			// prigroup_id, and other types count under the bare prefix.
			switch (mMessageChat.type) {
			case 0:
			case 2:
				key += mMessageChat.prigroup_id;
				break;
			case 1:
				key += mMessageChat.group_id;
				break;
			default:
				break;
			}
			MessageCountCache.addMessageCount(getBaseContext(), key, 1);
			LatelyChat chat = new LatelyChat();
			chat.group_id = mMessageChat.group_id;
			chat.type = mMessageChat.type;
			chat.prigroup_id = mMessageChat.prigroup_id;
			chat.receiverIds=mMessageChat.receiverIds;
			// receiverIds is JSON parsed as a list of long arrays. With fewer than three entries
			// the sender name becomes groupName; a null parse or three or more entries leaves it
			// unset.
			List<long[]> receiverIds=JsonUtils.fromJson(mMessageChat.receiverIds, new TypeToken<List< long[]> >(){});
			if(receiverIds!=null&&receiverIds.size()<3){
				chat.groupName=mMessageChat.senderName;
					
			}
			
			new LatelyChatDao(getBaseContext()).saveChat(chat);
			Intent mIntent = new Intent(ActionConstants.groupMsgUpdate);
			sendBroadcast(mIntent);
		}
	}
	final void viber() {
		try {
			// The pattern alternates off and on times in milliseconds: wait 100, buzz 200, wait
			// 100, buzz 200. Repeat index -1 plays it once.
			long[] pattern = { 100, 200, 100, 200 };
			mVibrator.vibrate(pattern, -1);
		} catch (Exception e) {
			// Any exception, including one from a null mVibrator, is printed and ignored.
			e.printStackTrace();
		}
	}
	/**
	 * Returns userName then pwd, each only if non-empty, so callers treat exactly two entries as a
	 * usable account. A password without a user name gives a one-entry list.
	 */
	public ArrayList<String> getAccount(){
		ArrayList<String> account=new ArrayList<String>();
		String userName=mPrefs.getString("userName", null);
		String pwd=mPrefs.getString("pwd", null);
		if(!TextUtils.isEmpty(userName))
			account.add(userName);
		if(!TextUtils.isEmpty(pwd))
			account.add(pwd);
		return account;
		
	}
	protected abstract Intent getAttendanceMainActivityIntent();
	protected abstract Intent getMainActivityIntent();
	protected abstract  Intent  getLoginActivityIntent();
	/**
	 * The first running process whose name starts with the package name decides. The app counts as
	 * background if that process is neither visible nor foreground, or if the keyguard restricts
	 * input. With no matching process the result is false.
	 */
	public boolean isBackground() {
		boolean isBackground = false;
		String packageName = getApplicationContext().getPackageName();
		ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> pis = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : pis) {
				if (runningAppProcessInfo.processName.startsWith(packageName)) {
					boolean full = runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
							&& runningAppProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
					boolean mKeyguard = mKeyguardManager.inKeyguardRestrictedInputMode();
					if (full || mKeyguard) {
						isBackground = true;
					}
					break;
				}
			}
		}
		return isBackground;
	}
	/**
	 * The tag argument is unused; every entry is written at debug level under one fixed tag.
	 */
	public void log(String tag, String msg) {
		Log.d("EasemobService", msg);
	}

	public void loginEasemob() {
		final ArrayList<String> account = getAccount();
		// With fewer than two account entries no login is called, so no handler message follows.
		if(account.size()==2)
		EMChatManager.getInstance().login(account.get(0), account.get(1), new EMCallBack() {

			@Override
			public void onError(int arg0, String arg1) {
				log("loginEasemob", "onError" + "  userName " + account.get(0)
						+ " arg0 " + arg0 + " arg1 " + arg1);
				Message msg;
				// Error -1005 is saved as FAILURE directly without reaching mHandler, so it
				// triggers no retry or toast. Other errors go through the handler's retry path.
				if (arg0 == (-1005)) {
					msg = mHandler.obtainMessage();
					msg.what = EASEMOB_LOGIN;
					msg.arg1 = TaskState.FAILURE;
					saveStatus(msg);
				} else {
					msg = mHandler.obtainMessage();
					msg.what = EASEMOB_LOGIN;
					msg.arg1 = TaskState.FAILURE;
					mHandler.sendMessage(msg);
				}

			}

			@Override
			public void onProgress(int arg0, String arg1) {
				log("loginEasemob", "onProgress" + " arg0 " + arg0 + " arg1 " + arg1);
			}

			@Override
			public void onSuccess() {
				log("loginEasemob", "onSuccess" + " userName " + account.get(0));
				Message msg = mHandler.obtainMessage();
				msg.what = EASEMOB_LOGIN;
				msg.arg1 = TaskState.SUCCESS;
				mHandler.sendMessage(msg);
			}
        });
		}

	/**
	 * Called with false by EasemobConnectionListener on a conflict disconnect. It alerts the user,
	 * sends a sticky broadcast, then logs out, which clears the saved account and stops the
	 * service.
	 */
	public void loginMutex(boolean need_viber_or_not) {
		if (isBackground()) {
			Intent NoticeBar_Intent =getLoginActivityIntent();
			NoticeBar_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Notify.notificationSystem(this, getString(Strings.z_toast_login_other_place), NoticeBar_Intent,
					getString(Strings.z_notify_title_system_warning));
		}
		if (need_viber_or_not) {
			viber();
		}
		// Sticky, so receivers registered later still get this intent.
		sendStickyBroadcast(new Intent(ActionConstants.loginOtherPlace));
		LogoutEasemobSystem(getBaseContext());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log("EasemobService", "onCreate");
		// Preferences and Status are restored first, because onStartCommand uses Status to choose
		// between registering and reattaching.
		mPrefs = getSharedPreferences("easemob", MODE_PRIVATE);
		mEditor=mPrefs.edit();
		Status=mPrefs.getInt("Status", 0);
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		msgArrivedBroadCast=new MsgArrivedBroadcastReceiver(this);
		offlineMsgArrivedBroadCast=new OfflineMsgArrivedBroadCast(this);
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgArrivedBroadCast, intentFilter);
		IntentFilter intentFilter2 = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
		registerReceiver(offlineMsgArrivedBroadCast, intentFilter2);
		// The tasks and the listener must exist before onStartCommand or the handler posts or
		// attaches them.
		mLoginTask= new LoginTask(this);
		mRegistTask=new RegistTask(this);
		connectionListener = new EasemobConnectionListener(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		log("EasemobService", "onDestroy");
		// Queued register and login messages and delayed task runs are removed so they do not run
		// after destroy.
		mHandler.removeMessages(EASEMOB_REGIST);
		mHandler.removeMessages(EASEMOB_LOGIN);
		mHandler.removeCallbacks(mRegistTask);
		mHandler.removeCallbacks(mLoginTask);
		unregisterReceiver(msgArrivedBroadCast);
		unregisterReceiver(offlineMsgArrivedBroadCast);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("EasemobService", "onStartCommand Status"+Status);
		// Status is the task code plus its TaskState, see saveStatus
		if( Status!=EASEMOB_LOGIN+TaskState.SUCCESS){
			if(Status!=EASEMOB_REGIST+TaskState.RUNNING&&Status!=EASEMOB_LOGIN+TaskState.RUNNING){
				Status=EASEMOB_REGIST+TaskState.RUNNING;
				mHandler.post(mRegistTask);
			}
		}else{
			if(Status!=EASEMOB_REGIST+TaskState.RUNNING&&Status!=EASEMOB_LOGIN+TaskState.RUNNING){
				// After an earlier successful login, the service's one connection listener is
				// attached again without logging in.
				EMChatManager.getInstance().addConnectionListener(connectionListener);
				EMChat.getInstance().setAppInited();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	/**
	 * Example: EASEMOB_LOGIN 13107 with SUCCESS 4369 stores 17476. Register codes span 13107 to
	 * 13111 and login codes 17476 to 17480, so the two never overlap. commit writes synchronously.
	 */
	public void saveStatus(Message msg){
		Status=msg.what+msg.arg1;
		mEditor.putInt("Status", Status);
		mEditor.commit();
	}
	/**
	 * Toast needs a thread with a Looper, so the worker prepares one and enters loop() to process
	 * the toast.
	 */
	public void showToast(final String msg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT).show();
				Looper.loop();
			}
		}).start();
	}
	@Override
	public boolean stopService(Intent name) {
		log("EasemobService", "stopService");
		return super.stopService(name);
	}
    /**
     * Also used as the handler message codes for login and registration results.
     */
    public static final int EASEMOB_LOGIN =13107;
    public static final int EASEMOB_REGIST =8738;
	private MsgArrivedBroadcastReceiver msgArrivedBroadCast;
	private OfflineMsgArrivedBroadCast offlineMsgArrivedBroadCast;

	/**
	 * SUCCESS, FAILURE and RUNNING are the states this service sets.
	 */
	public static final class TaskState {

	    public static final int SUCCESS = 4369;
	    public static final int FAILURE = 4370;
	    public static final int RUNNING = 4371;
	    public static final int PAUSE = 4372;
	    public static final int EXCEPTION = 4373;
	}

}
