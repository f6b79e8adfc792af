/*
 * Shows recent chats as rows with a title, a preview of the last message and an unread badge. The
 * title comes from the chat type and the preview from the last message type. The badge count is
 * read from MessageCountCache under a key built from the group id or the private group id. Holders
 * are kept as row tags, so recycled rows skip the view lookups.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ag.cache.MessageCountCache;
import com.ag.server.kg.model.LatelyChat;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class LatelyChatAdapter extends BaseAdapter {
    private Context context = null;
    private List<LatelyChat> chats = null;

    public LatelyChatAdapter(List<LatelyChat> chatList, Context context) {
        this.context = context;
        this.chats = chatList;
    }

    @Override
    public int getCount() {
        return chats != null ? chats.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end.
        if (chats != null && chats.size() > position) {
            return chats.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.z_listview_item_tab1, null);
        }

        LatelyChatViewHolder holder = (LatelyChatViewHolder) view.getTag();
        if (holder == null) {
            holder = new LatelyChatViewHolder(this);
            holder.titleView = (TextView) view.findViewById(R.id.text1);
            holder.lastMessageView = (TextView) view.findViewById(R.id.text2);
            holder.unreadView = (TextView) view.findViewById(R.id.msg_counts);

            view.setTag(holder);
        }

        if (chats != null) {
            if (position >= 0 && position < chats.size()) {
                // Type 2 chats always show the fixed leader title; other chats show the group name,
                // or none when it is not set.
                if (chats.get(position).type == 2) {
                    holder.titleView.setText(R.string.z_item_leader);
                } else {
                    holder.titleView.setText(chats.get(position).groupName);
                }

                // The preview is hidden when there is no last message. Types 2, 1 and 3 show fixed
                // audio, picture and video strings in place of the message text.
                if (chats.get(position).lastMessage != null) {
                    holder.lastMessageView.setVisibility(View.VISIBLE);
                    if (chats.get(position).lastMessageType == 2) {
                        holder.lastMessageView.setText(R.string.me_audio);
                    } else if (chats.get(position).lastMessageType == 1) {
                        holder.lastMessageView.setText(R.string.me_pic);
                    } else if (chats.get(position).lastMessageType == 3) {
                        holder.lastMessageView.setText(R.string.me_video);
                    } else {
                        holder.lastMessageView.setText(chats.get(position).lastMessage);
                    }
                } else {
                    holder.lastMessageView.setVisibility(View.GONE);
                }

                // For example, group_id 15 gives the key "msg_groups_15". When group_id is 0 or
                // less, a non-empty prigroup_id is used with the same prefix. With neither, the
                // count stays 0 and the badge is hidden.
                int msg_count = 0;
                if (chats.get(position).group_id > 0) {
                    msg_count = MessageCountCache.getMessageCount(context, "msg_groups_" +
                            chats.get(position).group_id);
                } else if (!TextUtils.isEmpty(chats.get(position).prigroup_id)) {
                    msg_count = MessageCountCache.getMessageCount(context, "msg_groups_" + chats.get(position).prigroup_id);
                }

                // Capped so the badge never shows more than two digits; a count of 150 displays as
                // 99.
                if (msg_count > 99) {
                    msg_count = 99;
                }
                if (msg_count > 0) {
                    holder.unreadView.setVisibility(View.VISIBLE);
                    // Joined with "" so that setText receives a String; an int would be taken as a
                    // resource id.
                    holder.unreadView.setText(msg_count + "");
                } else {
                    holder.unreadView.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }
}
