/*
 * Runs one chat conversation, which is a group chat, a chat with the leader or a single chat,
 * chosen by the "type" argument. initViews binds the views and registers the broadcast receiver,
 * then setupConversation works out the conversation key and loads the saved messages. The saved
 * messages travel through messageHandler into the shared messages list that the ChatAdapter shows.
 * Text, voice, picture and video messages all go through sendMessage, which saves the message
 * locally, shows it at once and starts InterfaceTeacherService to deliver it. Broadcasts then add
 * incoming messages and update send status, matched by groupId or priGroupId. The VoiceRecorder
 * singleton reports back to this fragment only between onResume or initViews and onPause.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.MessageCountCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.MessageChatDao;
import com.ag.common.action.ActionConstants;
import com.ag.common.media.InputUtils;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.media.VoiceRecordListener;
import com.ag.common.media.VoiceRecorder;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.VideoInfo;
import com.ag.ui.widget.ChatAlertDialog;
import com.ag.ui.widget.SavedStateListener;
import com.google.gson.reflect.TypeToken;
import com.telterio.destagon_staff.adapter.ChatAdapter;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.camera.ActivityListImageAndVideo;
import com.telterio.destagon_staff.service.InterfaceTeacherService;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.telterio.destagon_staff.widget.PopWindowRecord;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 聊天信息界面
 */
public class ChatFragment extends BaseTitleFragment implements View.OnClickListener, VoiceRecordListener, BackListener {
    private TextView titleView;
    /**
     * Created lazily by the first what=1 message in messageHandler, so it stays null until history
     * is shown; addMessage and updateMessageStatus check for that.
     */
    ChatAdapter adapter;
    ListView listView;
    EditText messageInput;
    private ImageView voiceModeButton;
    private ImageView keyboardModeButton;
    private ImageView moreModeButton;
    private Button sendButton;
    Button holdToTalkButton;
    private View moreLayout;
    private View editLayout;
    PopWindowRecord recordPopup;
    /**
     * current user
     */
    User user;
    /**
     * Set again on every press of the hold-to-talk button, and used as the content of the voice
     * message on release or in onMaxDuration.
     */
    String recordFilePath;
    /**
     * Stays -1 until initViews copies the logged-in user's id. It is then used in rangeKey, in
     * every sent message and in newly generated priGroupId values.
     */
    private long senderId = -1;
    /**
     * A value above 0 marks a group chat; incoming broadcasts and the history query are matched
     * against it.
     */
    long groupId = -1;
    /**
     * Key of a leader or single chat. It comes from the "prigroupId" argument, is looked up by
     * receiverIds, or is generated in setupConversation.
     */
    String priGroupId = null;
    /**
     * From the "type" argument: 1 selects the group branch, 2 the leader branch, and any other
     * value the single-chat branch of setupConversation. It is also copied into every sent
     * message.
     */
    private int messageType = 0;
    /**
     * friendId and friendType are read only in the single-chat branch to build receiverIds via
     * rangeKey; friendType defaults to -1 when arguments exist.
     */
    private long friendId = -1;
    private int friendType = 0;
    /**
     * 接收者Id 用来保存 格式为： [[f_id+"," + type + "],[id+","+type+"]]
     */
    private String receiverIds = "";
    String chatName = "";
    /**
     * The one list the adapter shows; messageHandler refills it in place rather than replacing it,
     * so the adapter's reference stays valid.
     */
    List<MessageChat> messages = new ArrayList<MessageChat>();
    ProgressBar loadMoreProgress;
    /**
     * Set during ACTION_MOVE when the finger slides more than 10 px above the hold-to-talk button;
     * decides on release whether the recording is dropped.
     */
    boolean cancelRecord = false;
    /**
     * 接收广播类
     */

    private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // An arrived message is added only if it belongs to this conversation, checked by
            // group id first and private group id second.
            if (intent.getAction().equals(ActionConstants.msgArrivedCurrent)) {
                MessageChat messageChat = (MessageChat) intent.getSerializableExtra("messageChat");
                String cacheKey = "msg_groups_";

                if (messageChat.group_id > 0 && messageChat.group_id == groupId) {
                    cacheKey = "msg_groups_" + messageChat.group_id;
                    addMessage(messageChat);

                } else if (!TextUtils.isEmpty(messageChat.prigroup_id) && messageChat.prigroup_id.equals(priGroupId)) {
                    cacheKey = "msg_groups_" + messageChat.prigroup_id;
                    addMessage(messageChat);
                }
                // The unread counter under the chosen key drops by one; when the message matched
                // neither conversation, the key stays the bare "msg_groups_" prefix and the -1 is
                // still applied to it.
                MessageCountCache.addMessageCount(getActivity(), cacheKey, -1);

            } else if (intent.getAction().equals(ActionConstants.sendMsgResult)) {
                // A delivery result updates the status of the matching local message, with the
                // same conversation check as for arrivals.
                MessageChat messageChat = (MessageChat) intent.getSerializableExtra("messageChat");
                if (messageChat.group_id > 0 && messageChat.group_id == groupId) {
                    updateMessageStatus(messageChat);

                } else if (!TextUtils.isEmpty(messageChat.prigroup_id) && messageChat.prigroup_id.equals(priGroupId)) {
                    updateMessageStatus(messageChat);
                }

            }

        }
    };

    /**
     * The seven recording-animation drawables set in setupConversation; null before that.
     */
    int[] voiceAnimFrames = null;
    /**
     * Given to VoiceRecorder.startRecording; msg.what picks the frame, e.g. what=3 shows
     * ic_input_tras_3. Messages that arrive before setup or with an index of 7 or more are
     * ignored.
     */
    final Handler voiceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (voiceAnimFrames != null && msg.what < voiceAnimFrames.length) {
                recordPopup.setRecordImage(voiceAnimFrames[msg.what]);
            }
        }
    };


    /**
     * Makes the length toast appear once each time the text grows past 100 characters; it is reset
     * once the text is back to 100 or fewer.
     */
    boolean overLimitWarned = false;
    /**
     * 消息处理类
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                //显示消息
                case 1:
                    List<MessageChat> msgList = (List<MessageChat>) msg.obj;
                    if (msgList != null && msgList.size() >= 0) {
                        // Clear and addAll keep the same list instance that the adapter was built
                        // with.
                        messages.clear();
                        messages.addAll(msgList);
                    }

                    if (adapter == null && getActivity() != null) {
                        adapter = new ChatAdapter(getActivity(), messages);

                    }
                    if (adapter != null) {
                        // The adapter is set again on every history load, then the list jumps to
                        // the last, newest row.
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        listView.setSelection(listView.getCount() - 1);
                    }

                    break;
                //发送消息成功
                case 2:
                    // The input is cleared for every kind of sent message, not only text.
                    messageInput.setText("");
                    MessageChat messageChat = (MessageChat) msg.obj;
                    messages.add(messageChat);
                    adapter.notifyDataSetChanged();

                    // Taking focus first lets setSelection move to the new last row while the
                    // input has focus.
                    listView.requestFocusFromTouch();
                    listView.setSelection(listView.getCount() - 1);
                    break;

                default:
                    break;
            }
        }
    };

    boolean historyLoading = false;
    /**
     * 加载历史
     */
    boolean hasMoreHistory = true;

    /**
     * 获取 receiverIds
     */

    public static String rangeKey(long id, int type, long senderId,
                                  int senderType) {
        String result = "";
        if (type <= senderType) {
            if (type == senderType) {
                if (id <= senderId) {
                    result = "[[" + id + "," + type + "],[" + senderId + ","
                            + senderType + "]]";
                } else {
                    result = "[[" + senderId + "," + senderType + "],[" + id + ","
                            + type + "]]";
                }

            } else {
                result = "[[" + id + "," + type + "],[" + senderId + ","
                        + senderType + "]]";
            }

        } else {
            result = "[[" + senderId + "," + senderType + "],[" + id + "," + type
                    + "]]";
        }

        return result;
    }

    /**
     * 设置标题文字
     */
    private void setTitleRes(int titleResId) {
        titleView.setText(titleResId);

    }

    /**
     * 发送消息
     */
    final void sendMessage(int type, String content, int length) {

        MessageChat messageChat = new MessageChat();

        // For text the content argument is ignored and the current input text is used.
        if (type == 0) {
            messageChat.content = messageInput.getText().toString();
        } else {
            messageChat.content = content;
            messageChat.length = length;
        }

        messageChat.type = messageType;

        messageChat.contentType = type;
        messageChat.senderName = LoginCache.getCurrentUser(getActivity()).name;
        messageChat.group_id = groupId;
        messageChat.prigroup_id = priGroupId;
        messageChat.senderId = senderId;
        // typeSender 1 matches the senderType that the single-chat branch passes to rangeKey.
        messageChat.typeSender = 1;

        if (receiverIds != null) {
            messageChat.receiverIds = receiverIds;
        }

        if (type == 2 || type == 3) {
            messageChat.length = length;
        }
        messageChat.createTime = System.currentTimeMillis();
        // Status 1 stays until a sendMsgResult broadcast brings another value; the long-click
        // dialog opens only for status 0.
        messageChat.status = 1;

        MessageChatDao messageDao = new MessageChatDao(getActivity());
        // The local row id returned here is the first key updateMessageStatus matches on.
        messageChat._id = messageDao.saveMessage(messageChat);

        Message message = new Message();
        message.what = 2;
        message.obj = messageChat;
        messageHandler.sendMessage(message);
        // Delivery starts only after the message is already shown, so the user sees it even while
        // it is still pending.
        InterfaceTeacherService.startServiceForSendMsg(getActivity(), messageChat);

    }

    private void addMessage(MessageChat messageChat) {
        // The duplicate check relies on List.contains, so it is as strict as MessageChat's equals.
        if (messages != null && !messages.contains(messageChat)) {
            messages.add(messageChat);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        }
        // Scrolls to the bottom even when the message was already in the list.
        listView.requestFocusFromTouch();
        listView.setSelection(listView.getCount() - 1);
    }

    /**
     * 删除数据
     */
    private void removeMessage(MessageChat messageChat) {
        // Called from the long-click dialog after it reports a successful delete; removes the row
        // by the same equals test.
        if (messages != null && messages.contains(messageChat)) {
            messages.remove(messageChat);

            adapter.notifyDataSetChanged();

        }
    }

    /**
     * 设置标题文字
     */
    private void showTitle(String title) {

        titleView.setText(title);

    }

    private void registerChatReceiver() {
        IntentFilter chatFilter = new IntentFilter();
        chatFilter.addAction(ActionConstants.msgArrivedCurrent);
        chatFilter.addAction(ActionConstants.sendMsgResult);

        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(chatReceiver, chatFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(chatReceiver, chatFilter);
        }
    }

    /**
     * 加载历史消息
     */
    private void loadHistory(int sendtype) {

        List<MessageChat> latestMessages = null;

        latestMessages = new MessageChatDao(getActivity()).getLatestMessages(priGroupId, groupId);

        if (latestMessages != null && latestMessages.size() >= 0) {
            if (latestMessages.size() != 20) {
                hasMoreHistory = false;
            }
            if (latestMessages.size() > 0) {
                // The newest loaded message decides receiverIds, replacing what setupConversation
                // set.
                receiverIds = latestMessages.get(latestMessages.size() - 1).receiverIds;
            }
            Message message = new Message();
            message.what = 1;
            message.obj = latestMessages;
            messageHandler.sendMessage(message);

        } else {
            hasMoreHistory = false;
        }

    }

    private void unregisterChatReceiver() {

        // The receiver was registered only if initViews found a user.
        if (user != null) {
            getActivity().unregisterReceiver(chatReceiver);
        }

    }

    /**
     * -1 comes from the text watcher when the input becomes empty, and restores the more button in
     * place of send. btn_mode_send does the reverse while text is present.
     */
    private void updateInputMode(int viewId) {

        switch (viewId) {

            case -1:
                moreLayout.setVisibility(View.GONE);
                moreModeButton.setVisibility(View.VISIBLE);
                sendButton.setVisibility(View.GONE);
                break;

            case R.id.btn_mode_keyboard:
            case R.id.editMessage:
                voiceModeButton.setVisibility(View.VISIBLE);
                keyboardModeButton.setVisibility(View.GONE);
                moreLayout.setVisibility(View.GONE);

                editLayout.setVisibility(View.VISIBLE);
                holdToTalkButton.setVisibility(View.GONE);

                break;
            case R.id.btn_mode_voice:
                voiceModeButton.setVisibility(View.GONE);
                keyboardModeButton.setVisibility(View.VISIBLE);
                holdToTalkButton.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);

                break;

            case R.id.btn_mode_more:
                // The more panel toggles on each press instead of only opening.
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.setVisibility(View.GONE);
                } else {
                    moreLayout.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.btn_mode_send:
                moreLayout.setVisibility(View.GONE);
                moreModeButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * The order matters: the user check, then receiver registration, then readArguments before any
     * view use, and setupConversation last, because it needs listView, titleRightButton, user and
     * the arguments.
     */
    private void initViews(View v) {
        user = LoginCache.getCurrentUser(getActivity());
        if (user == null) {
            // Returning early leaves every view unbound and the receiver unregistered; onPause and
            // unregisterChatReceiver check user for this reason.
            getActivity().finish();
            return;
        }
        titleRightButton = (ImageView) v.findViewById(R.id.common_title_right);
        titleRightButton.setOnClickListener(this);

        senderId = user.id;
        registerChatReceiver();

        titleView = (TextView) v.findViewById(R.id.commo_title_text);
        setTitleRes(R.string.me_chat);
        readArguments();
        messageInput = (EditText) v.findViewById(R.id.editMessage);
        keyboardModeButton = (ImageView) v.findViewById(R.id.btn_mode_keyboard);

        moreModeButton = (ImageView) v.findViewById(R.id.btn_mode_more);
        sendButton = (Button) v.findViewById(R.id.btn_mode_send);
        voiceModeButton = (ImageView) v.findViewById(R.id.btn_mode_voice);
        holdToTalkButton = (Button) v.findViewById(R.id.btn_hold_to_talk);
        moreLayout = v.findViewById(R.id.layout_more);
        editLayout = v.findViewById(R.id.layout_edit);

        loadMoreProgress = (ProgressBar) v.findViewById(R.id.loadmore);
        keyboardModeButton.setOnClickListener(this);
        moreModeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        voiceModeButton.setOnClickListener(this);
        holdToTalkButton.setOnClickListener(this);

        messageInput.setOnClickListener(this);
        // Also set again in onResume, since onPause clears it.
        VoiceRecorder.getInstance().setRecordListener(this);
        messageInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit: any text shows the send button, e.g. typing the 101st
                // character shows the limit toast once.
                if (s != null && s.length() > 0) {
                    updateInputMode(R.id.btn_mode_send);
                    if (s.length() > 100) {
                        if (!overLimitWarned) {
                            overLimitWarned = true;
                            ToastUtils.showToast(getActivity(), R.string.z_toast_send_msg_limit);
                        }
                    } else {
                        overLimitWarned = false;
                    }

                } else {
                    updateInputMode(-1);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Press starts a recording unless one is running; dragging updates the cancel hint;
        // release or cancel ends the recording or drops it.
        holdToTalkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        cancelRecord = false;
                        // A new file name is built per press from the user id and role type
                        // written one after the other.
                        recordFilePath = VoiceRecorder.buildFileName(user.id
                                + "" + user.roleType);
                        // 1 表示正在录音
                        if (VoiceRecorder.getInstance().getState() != 1) {
                            holdToTalkButton.setText(R.string.z_btn_chat_loosen_to_end);
                            holdToTalkButton.setEnabled(true);

                            // The popup is created on the first press and reused afterwards.
                            if (recordPopup == null) {
                                recordPopup = new PopWindowRecord(getActivity());
                                recordPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
                            } else {
                                recordPopup.showAtLocation(listView, Gravity.CENTER, 0, 0);
                            }

                            VoiceRecorder.getInstance().startRecording(recordFilePath, getActivity(), voiceHandler);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        if (recordPopup != null && recordPopup.isShowing()) {
                            // getY is relative to the button, so a negative value means the finger
                            // is above its top edge.
                            if (event.getY() < -10) {
                                cancelRecord = true;
                                recordPopup.setTip(R.string.z_tip_loosen_cancel, getResources().getColor(R.color.z_text_warning));
                            } else {
                                cancelRecord = false;
                                recordPopup.setTip(R.string.z_tip_slide_up_cancel, getResources().getColor(R.color.z_text_white));
                            }
                        }
                        // Only MOVE is consumed; DOWN and UP return false so the button's own
                        // handling still runs.
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        holdToTalkButton.setText(R.string.z_btn_chat_hold_to_talk);

                        // If onMaxDuration already dismissed the popup, the release does nothing
                        // here and the confirm dialog handles the send instead.
                        if (recordPopup != null && recordPopup.isShowing()) {
                            recordPopup.dismiss();
                            if (cancelRecord) {
                                VoiceRecorder.getInstance().stopRecording();

                            } else {
                                // Recordings under 2 seconds are dropped without a message: 1
                                // sends nothing, 5 calls sendMessage(2, path, 5).
                                int sec = VoiceRecorder.getInstance().finishRecording();
                                if (sec >= 2) {
                                    sendMessage(2, recordFilePath, sec);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        v.findViewById(R.id.btn_pic).setOnClickListener(this);

        v.findViewById(R.id.btn_video).setOnClickListener(this);

        listView = (ListView) v.findViewById(R.id.listview);

        // The scroll listener is given this fragment.
        listView.setOnScrollListener(new ChatRoomScrollListener(this));// 设置滚动监听
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignored while a recording popup is showing; status 0 opens the dialog, any other
                // status shows the wait toast.
                final MessageChat messageChat = (MessageChat) parent.getItemAtPosition(position);
                if (messageChat != null) {
                    if (recordPopup == null || !recordPopup.isShowing()) {
                        if (messageChat.status == 0) {
                            ChatAlertDialog dialog = new ChatAlertDialog(getActivity(), messageChat, "YOUR_WECHAT_APP_ID");
                            dialog.setTitle(chatName);
                            dialog.setStateListener(new SavedStateListener() {
                                @Override
                                public void onSavedStateChanged(boolean noerror) {
                                    if (noerror) {
                                        removeMessage(messageChat);
                                        ToastUtils.showToast(getActivity(), R.string.z_toast_del_success);
                                    } else {
                                        ToastUtils.showToast(getActivity(), R.string.z_toast_del_fail);
                                    }
                                }
                            });
                            dialog.show();

                        } else {
                            ToastUtils.showToast(getActivity(), R.string.share_wait_download);
                        }

                    }

                }
                // Returning true stops the long press from also counting as an item click.
                return true;
            }
        });

        setupConversation();
    }

    /**
     * Matches first by local _id (for messages sent from here) and then by server id. Only the
     * first match is changed. Content is copied only when the new status is 0, so a failed result
     * keeps the local text or path.
     */
    private void updateMessageStatus(MessageChat messageChat) {
        boolean needRefresh = false;
        for (int i = 0; i < messages.size(); i++) {
            MessageChat mc = messages.get(i);
            if (messageChat._id > 0 && mc._id == messageChat._id) {
                mc.status = messageChat.status;
                if (mc.status == 0) {
                    mc.content = messageChat.content;
                }
                needRefresh = true;
                break;
            }
            else if (messageChat.id > 0 && messageChat.id == mc.id) {
                mc.status = messageChat.status;
                if (mc.status == 0)
                    mc.content = messageChat.content;
                needRefresh = true;
                break;
            }
        }
        if (needRefresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * chatName comes from the stored name for priGroupId, and the "groupName" argument is used
     * only when that is empty.
     */
    private void readArguments() {
        Bundle b = this.getArguments();
        if (b != null) {
            friendId = b.getLong("friendId", -1);
            friendType = b.getInt("friendType", -1);
            groupId = b.getLong("groupId", -1);
            messageType = b.getInt("type", 0);
            priGroupId = b.getString("prigroupId");
            if (!TextUtils.isEmpty(priGroupId)) {
                chatName = new LatelyChatDao(hostActivity).getGroupName(priGroupId);
            }
            if (TextUtils.isEmpty(chatName)) {
                chatName = b.getString("groupName");
            }
        }
    }

    /**
     * 设置对话类
     */
    private void setupConversation() {
        voiceAnimFrames = new int[]{R.drawable.ic_input_tras_0, R.drawable.ic_input_tras_1,
                R.drawable.ic_input_tras_2, R.drawable.ic_input_tras_3, R.drawable.ic_input_tras_4,
                R.drawable.ic_input_tras_5, R.drawable.ic_input_tras_6};
        switch (messageType) {
            case 1:
                // A group id below 1 stops setup before any history loads, leaving the default
                // title.
                if (groupId < 1) {
                    return;
                }
                MessageCountCache.removeMessageCount(getActivity(), "msg_groups_" + groupId);

                showTitle(chatName);
                // Creates the recent-chat entry for this group on first open only.
                if (!new LatelyChatDao(getActivity()).existsGroup(groupId)) {
                    LatelyChat chat = new LatelyChat();
                    chat.type = messageType;
                    chat.receiverIds = null;
                    chat.prigroup_id = null;
                    chat.group_id = groupId;
                    chat.groupName = chatName;
                    new LatelyChatDao(getActivity()).saveChat(chat);
                }
                loadHistory(1);

                break;

            case 2:
                titleRightButton.setVisibility(View.GONE);
                setTitleRes(R.string.z_item_leader);

                if (TextUtils.isEmpty(priGroupId)) {
                    // The leader chat's receiverIds is a single pair: the selected group's
                    // schoolId with type -1.
                    receiverIds = "[[" + User.getSelectGroup(user.groupList, user.selectGroupId).schoolId + ",-1]]";

                    priGroupId = new LatelyChatDao(getActivity()).getPriGroupIdByReceivers(receiverIds);

                    if (TextUtils.isEmpty(priGroupId)) {
                        // A new key is a random UUID string followed by senderId and "0", e.g.
                        // senderId 7 gives "<uuid>70".
                        priGroupId = new StringBuilder(UUID.randomUUID().toString()).append(senderId).append(0).toString();
                        LatelyChat chat = new LatelyChat();
                        chat.type = messageType;
                        chat.receiverIds = receiverIds;
                        chat.prigroup_id = priGroupId;
                        chat.groupName = getResources().getString(R.string.z_item_leader);
                        chat.group_id = 0;
                        new LatelyChatDao(getActivity()).saveChat(chat);
                    }
                }
                MessageCountCache.removeMessageCount(getActivity(), "msg_groups_" + priGroupId);
                loadHistory(2);
                break;

            default:// 单聊
                // This branch tests for null, while the leader branch uses isEmpty.
                if (priGroupId == null) {
                    receiverIds = rangeKey(friendId, friendType, senderId, 1);
                    priGroupId = new LatelyChatDao(getActivity()).getPriGroupIdByReceivers(receiverIds);
                    if (priGroupId == null) {
                        priGroupId = new StringBuilder(UUID.randomUUID().toString()).append(senderId).append(0)
                                .toString();
                        LatelyChat chat = new LatelyChat();
                        chat.type = messageType;
                        chat.receiverIds = receiverIds;
                        chat.prigroup_id = priGroupId;
                        chat.groupName = chatName;
                        new LatelyChatDao(getActivity()).saveChat(chat);
                    }
                } else {
                    // An existing single chat takes its receiverIds from the stored LatelyChat
                    // row.
                    receiverIds = new LatelyChatDao(getActivity()).getReceiverIds(priGroupId);
                }
                updateTitle();
                MessageCountCache.removeMessageCount(getActivity(), "msg_groups_" + priGroupId);
                loadHistory(0);
                break;
        }

    }

    /**
     * receiverIds is parsed as a JSON list of pairs. More than two pairs shows a member-count
     * title, e.g. 3 pairs gives z_content_chat_counts with 3; otherwise chatName is shown when
     * non-null.
     */
    private void updateTitle() {
        List<long[]> uIds = JsonUtils.fromJson(receiverIds, new TypeToken<List<long[]>>() {
        });
        if (uIds != null && uIds.size() > 2) {
            showTitle(getResources().getString(R.string.z_content_chat_counts,
                    uIds.size()));
        } else {
            if (chatName != null) {
                showTitle(chatName);
            }
        }
    }

    /**
     * Bound in initViews, hidden in the leader branch, and opens the conversation details through
     * the host.
     */
    private ImageView titleRightButton;

    @Override
    public void onMaxDuration() {
        if (recordPopup != null && recordPopup.isShowing()) {
            recordPopup.dismiss();
        }

        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        dialog.setMessage(R.string.me_record_time_out);
        dialog.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMessage(2, recordFilePath, 60);
            }
        });
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1001 sends a picture and 1003 a video with its duration, both only when the
        // result code is -1001 and the "image_url" extra holds a VideoInfo with a path; 1002 does
        // nothing.
        if (requestCode == 1001
                && resultCode == -1001 && data != null) {
            VideoInfo videoInfo = (VideoInfo) data
                    .getSerializableExtra("image_url");
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.filePath)) {
                sendMessage(1, videoInfo.filePath, 0);
            }
        } else if (requestCode == 1002) {

        } else if (requestCode == 1003
                && resultCode == -1001 && data != null) {
            VideoInfo videoInfo = (VideoInfo) data
                    .getSerializableExtra("image_url");
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.filePath)) {
                sendMessage(3, videoInfo.filePath, videoInfo.duration);
            }
        }

    }

    @Override
    public boolean onBack() {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_mode_voice:
                //隐藏键盘
                InputUtils.hideSoftInput(getActivity(), messageInput);
                updateInputMode(view.getId());
                break;
            case R.id.btn_mode_keyboard:
                //打开键盘
                InputUtils.showSoftInput(getActivity(), messageInput);
                updateInputMode(view.getId());

                break;
            case R.id.common_title_right:
                // The host activity must implement StateCallback; it receives the conversation
                // keys with state code 607.
                Bundle arguments = new Bundle();
                arguments.putLong("groupId", groupId);
                arguments.putString("pri_groupId", priGroupId);
                arguments.putString("receivers", receiverIds);

                ((StateCallback) hostActivity).onStateChanged(arguments, 607, true, false);
                break;
            case R.id.editMessage:
                listView.setSelection(listView.getCount() - 1);
                updateInputMode(view.getId());

                break;
            case R.id.btn_mode_more:
                //隐藏键盘
                InputUtils.hideSoftInput(getActivity(), messageInput);
                updateInputMode(view.getId());

                break;
            //发送消息
            case R.id.btn_mode_send:
                // More than 100 characters shows a toast and sends nothing; an empty input is
                // ignored.
                if (messageInput.getText().length() <= 100) {
                    if (messageInput.getText().length() > 0) {
                        InputUtils.hideSoftInput(getActivity(), messageInput);
                        updateInputMode(view.getId());
                        sendMessage(0, null, 0);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), R.string.z_toast_send_msg_limit);
                }
                break;
            //显示图片
            case R.id.btn_pic:

                // Passing the fragment routes the picker result back to onActivityResult.
                ActivityListImageAndVideo.launchImagePicker(this);
                break;

            //显示视频
            case R.id.btn_video:

                ActivityListImageAndVideo.launchVideoPicker(this);
                break;

            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, then bound at once by initViews.
        View v = inflater.inflate(R.layout.z_chat_fragment_room, null);
        initViews(v);

        return v;

    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, while getActivity still returns the host.
        unregisterChatReceiver();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The listener is cleared and the recorder released so that no recording callbacks reach a
        // paused fragment. onResume sets the listener again.
        VoiceRecorder.getInstance().setRecordListener(null);
        VoiceRecorder.getInstance().release();
        // With no user the views were never bound and messageInput is null.
        if (user != null) {
            InputUtils.hideSoftInput(hostActivity, messageInput);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the listener that onPause cleared.
        VoiceRecorder.getInstance().setRecordListener(this);
    }
}
