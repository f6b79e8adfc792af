/*
 * Feeds a list of chat messages to a ListView, building each row from one of eight layouts chosen
 * by content type (text, picture, audio, video) and by whether the current user sent it. getView
 * inflates a row or reuses one, and keeps its child views in a ChatViewHolder tag. It then binds
 * the time, the avatar and the send or download state, and finally runs the binder for that
 * content type. The logged-in user is read once in the constructor, so isSelf compares against
 * that snapshot. The click listeners in this package hold this adapter and a position, and call
 * back into getMessage, isSelf, updateLoadingState and the package-visible context.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.server.kg.model.MessageChat;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.ChatViewHolder;
import com.ag.ui.widget.image.AvatarLoader;
import com.ag.ui.widget.image.ImageDisplayHelper;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tomatotown.app.teacher_phone.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends BaseAdapter {
    /**
     * Package-visible so the click listeners can start activities, services and playback with it.
     */
    Context context;
    private LayoutInflater inflater;
    private List<MessageChat> messages;
    private AvatarLoader avatarLoader;
    private ImageDisplayHelper mediaLoader;

    /**
     * Both stay 0 when no user is cached, and isSelf compares messages against these values.
     */
    private long currentUserId = 0;
    private long currentRoleType = 0;
    /**
     * Read only in the constructor, so a login change after creation is not reflected by this
     * adapter instance.
     */
    private User currentUser = null;

    public ChatAdapter(Context context, List<MessageChat> messages) {
        this.context = context;
        avatarLoader = new AvatarLoader(context);
        mediaLoader = new ImageDisplayHelper(context);
        inflater = LayoutInflater.from(context);

        currentUser = LoginCache.getCurrentUser(context);
        if (currentUser != null) {
            currentRoleType = currentUser.roleType;
            currentUserId = currentUser.id;
        }

        // The list is kept by reference, so later changes the caller makes to it are what the
        // adapter shows.
        this.messages = messages;
    }

    /**
     * Maps content type 0 to 3 and sender side to a row layout. Any other type falls back to the
     * text layouts.
     */
    private View createItemView(int itemType, boolean isSelf) {
        View itemView;
        switch (itemType) {
            case 0:
                if (isSelf) {
                    itemView = inflater.inflate(R.layout.z_chat_item_user, null);
                } else {
                    itemView = inflater.inflate(R.layout.z_chat_item_others, null);
                }

                break;
            case 1:
                if (isSelf) {
                    itemView = inflater.inflate(R.layout.z_chat_item_pic, null);
                } else {
                    itemView = inflater.inflate(R.layout.z_chat_item_others_pic, null);
                }
                break;
            case 2:
                if (isSelf) {
                    itemView = inflater.inflate(R.layout.z_chat_item_radio, null);
                } else {
                    itemView = inflater.inflate(R.layout.z_chat_item_others_radio, null);
                }
                break;
            case 3:
                if (isSelf) {
                    itemView = inflater.inflate(R.layout.z_chat_item_video, null);
                } else {
                    itemView = inflater.inflate(R.layout.z_chat_item_others_video, null);
                }
                break;
            default:
                if (isSelf) {
                    itemView = inflater.inflate(R.layout.z_chat_item_user, null);
                } else {
                    itemView = inflater.inflate(R.layout.z_chat_item_others, null);
                }
                break;
        }

        return itemView;
    }

    // The time is shown on the first message and when the previous one is more than four minutes older.
    private String formatTimeLabel(int position, long curTime) {
        // The gap is compared with 4 * 60 * 1000 = 240000 ms. For example, a previous createTime
        // of 1000000 and a current one of 1300000 differ by 300000, so a label is returned, while
        // 1180000 (a gap of 180000) gives null. A null previous message or a position outside the
        // list also gives null.
        if (position == 0 || (position > 0 && position < this.messages.size()
                && this.messages.get(position - 1) != null
                && curTime - this.messages.get(position - 1).createTime > 4 * 60 * 1000)) {
            // The pattern is read from resources on each call and formatted with the default
            // locale.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(
                    R.string.z_format_time_4), Locale.getDefault());
            return sdf.format(new Date(curTime));
        } else {
            return null;
        }
    }

    /**
     * Package-visible so ResendClickListener can redraw a row right after it changes the message
     * status. Each child view is null-checked because findViewById may not have found it in the
     * inflated layout.
     */
    void updateLoadingState(int status, ChatViewHolder holder, int position) {
        switch (status) {
            // in progress: show the progress bar
            case 1:
            case 3:
                if (holder.topDivider != null) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                }
                if (holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                    // Rows are recycled, so the listener is cleared; otherwise a reused view would
                    // keep a retry listener bound to another position.
                    holder.container.setOnClickListener(null);
                }
                break;
            // failed: show the retry button
            case 2:
            case 4:
                if (holder.topDivider != null) {
                    holder.topDivider.setVisibility(View.VISIBLE);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (holder.container != null) {
                    holder.container.setVisibility(View.VISIBLE);
                    // A new listener is built on every bind so that it carries this row's current
                    // position and holder.
                    holder.container.setOnClickListener(new ResendClickListener(this, position, holder));
                }
                break;
            default:
                if (holder.topDivider != null) {
                    holder.topDivider.setVisibility(View.GONE);
                }
                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                    holder.container.setOnClickListener(null);
                }
                break;
        }
    }

    private void bindTime(MessageChat message, ChatViewHolder holder, int position) {
        // Hidden first because a recycled row may still show the label of its previous message.
        holder.extraText.setVisibility(View.GONE);
        String timeLabel = formatTimeLabel(position, message.createTime);
        if (!TextUtils.isEmpty(timeLabel)) {
            holder.extraText.setVisibility(View.VISIBLE);
            holder.extraText.setText(timeLabel);
        }

        // When senderName is null, the subtitle is left with whatever text it already had.
        if (holder.subtitle != null && message.senderName != null) {
            holder.subtitle.setText(message.senderName);
        }
    }

    /**
     * Sender id -1 gets the fixed boy drawable. Own messages use the cached current user's avatar
     * URL and gender. Messages with group_id > 0 load by kidId, and all others load by sender id
     * and sender type.
     */
    private void bindAvatar(MessageChat message, ChatViewHolder holder, int position, boolean isSelf) {
        if (message.senderId != -1) {
            if (isSelf) {
                avatarLoader.displayUserAvatarUrl(currentUser.avatar, holder.thumbnail, currentUser.gender);
            } else if (message.group_id > 0) {
                avatarLoader.displayKidAvatar(message.kidId, 0, holder.thumbnail, 2);
            } else {
                avatarLoader.displayUserAvatar(message.senderId, message.typeSender, holder.thumbnail, 2);
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.p_boy);
        }
    }

    /**
     * Both the sender id and the sender type must equal the constructor snapshot. For example,
     * with current user id 42 and role 1, a message with senderId 42 and typeSender 2 is not own.
     * A null message is never own.
     */
    boolean isSelf(MessageChat message) {
        return message != null && this.currentUserId == message.senderId && this.currentRoleType == message.typeSender;
    }

    private void bindText(MessageChat message, ChatViewHolder holder, int position) {
        if (holder.title != null && message.content != null) {
            holder.title.setText(message.content);
        }
    }

    /**
     * Status 1 (in progress) and status 2 (failed) treat content as a local path, wrapped with the
     * image loader's file scheme. Any other status passes content unchanged, together with the
     * whole holder.
     */
    private void bindPicture(MessageChat message, ChatViewHolder holder, int position) {
        holder.statusIcon.setOnClickListener(new PicClickListener(this, position));

        if (message.status == 1) {
            String imageFile = ImageDownloader.Scheme.FILE.wrap(message.content);
            mediaLoader.displayCachedImage(imageFile, holder.statusIcon);
        } else if (message.status == 2) {
            String imageFile = ImageDownloader.Scheme.FILE.wrap(message.content);
            mediaLoader.displayCachedImage(imageFile, holder.statusIcon);
        } else {
            mediaLoader.displayImageInHolder(message.content, holder);
        }
    }

    /**
     * Same split as bindPicture, except that other statuses wrap content with the loader's video
     * scheme instead of passing it unchanged.
     */
    private void bindVideo(MessageChat message, ChatViewHolder holder, int position) {
        holder.statusIcon.setOnClickListener(new VideoClickListener(this, position));

        if (message.status == 1) {
            String imageFile = ImageDownloader.Scheme.FILE.wrap(message.content);
            mediaLoader.displayImage(imageFile, holder.statusIcon);
        } else if (message.status == 2) {
            String imageFile = ImageDownloader.Scheme.FILE.wrap(message.content);
            mediaLoader.displayImage(imageFile, holder.statusIcon);
        } else {
            String imageFile = ImageDownloader.Scheme.VIDEO.wrap(message.content);
            mediaLoader.displayImage(imageFile, holder.statusIcon);
        }
    }

    private void bindAudio(MessageChat message, ChatViewHolder holder, int position) {
        // The tap target is the content layout stored in bottomDivider, and the icon handed to
        // playback is actionIcon. A length of 7 is displayed as 7".
        holder.bottomDivider.setOnClickListener(new AudioClickListener(this, position, holder.actionIcon));

        if (holder.time != null && message.contentType == 2) {
            holder.time.setText(message.length + "\"");
        }
    }

    /**
     * Bounds-checked lookup used by getItem and by every click listener. It returns null for a
     * null list or for a position outside 0..size-1.
     */
    public MessageChat getMessage(int position) {
        if (this.messages != null && position >= 0 && position < this.messages.size()) {
            return this.messages.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four content types times own or other sender, matching the values 0 to 7 returned by
        // getItemViewType.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, audio (type 2) from another user gives 5. The value stays -1 for content
        // types outside 0 to 3.
        int type = -1;
        // Unlike getMessage, this indexes the list directly without a bounds check.
        MessageChat message = messages.get(position);
        boolean isSelf = isSelf(message);

        // content types: 0 text, 1 picture, 2 audio, 3 video
        switch (message.contentType) {
            case 0:
                if (isSelf) {
                    type = 0;
                } else {
                    type = 1;
                }
                break;
            case 1:
                if (isSelf) {
                    type = 2;
                } else {
                    type = 3;
                }
                break;
            case 2:
                if (isSelf) {
                    type = 4;
                } else {
                    type = 5;
                }
                break;
            case 3:
                if (isSelf) {
                    type = 6;
                } else {
                    type = 7;
                }
                break;
        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatViewHolder holder;
        MessageChat message = getMessage(position);
        boolean isSelf = isSelf(message);
        View itemView = convertView;

        if (itemView == null) {
            holder = new ChatViewHolder();
            // A fresh row gets the layout for its content type and sender, and only the holder
            // fields for that type are looked up. bindText uses title, bindPicture and bindVideo
            // use statusIcon, and bindAudio uses actionIcon and time.
            itemView = createItemView(message.contentType, isSelf);
            holder.subtitle = (TextView) itemView.findViewById(R.id.name);
            holder.extraText = (TextView) itemView.findViewById(R.id.time);
            holder.thumbnail = (ImageView) itemView.findViewById(R.id.image);
            // Holder field names differ from the ids they hold: bottomDivider is the content
            // layout, topDivider the loading layout, container the failed view, extraText the time
            // label and subtitle the name.
            holder.bottomDivider = itemView.findViewById(R.id.contentLayout);
            holder.topDivider = itemView.findViewById(R.id.loading_layout);
            holder.progressBar = (ProgressBar) itemView.findViewById(R.id.loading_bar);
            holder.container = itemView.findViewById(R.id.loading_fail);
            switch (message.contentType) {
                case 0:
                    holder.title = (TextView) itemView.findViewById(R.id.content);
                    break;
                case 1:
                    holder.statusIcon = (ImageView) itemView.findViewById(R.id.imagePic);
                    break;
                case 2:
                    holder.actionIcon = (ImageView) itemView.findViewById(R.id.imageRadio);
                    holder.time = (TextView) itemView.findViewById(R.id.length);
                    break;
                case 3:
                    holder.statusIcon = (ImageView) itemView.findViewById(R.id.imagePic);
                    break;
            }

            // The holder is stored as the tag so that recycled rows skip findViewById.
            itemView.setTag(holder);
        } else {
            holder = (ChatViewHolder) itemView.getTag();
        }

        // Time, avatar and status are bound for every row; content types outside 0 to 3 get no
        // content binding.
        bindTime(message, holder, position);
        bindAvatar(message, holder, position, isSelf);
        updateLoadingState(message.status, holder, position);

        switch (message.contentType) {
            case 0:
                bindText(message, holder, position);
                break;
            case 1:
                bindPicture(message, holder, position);
                break;
            case 2:
                bindAudio(message, holder, position);
                break;
            case 3:
                bindVideo(message, holder, position);
                break;
        }

        return itemView;
    }
}
