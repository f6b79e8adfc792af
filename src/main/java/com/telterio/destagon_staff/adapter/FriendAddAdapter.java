/*
 * Lists users as cards showing a title, a description, a nickname and a phone number.
 * FriendsDao.hasPending decides which buttons a row gets: users it reports get call and message
 * buttons, and all others get an add button. Every button click goes through
 * FriendAddClickListener to the ScrollListener given at construction. The click carries the row
 * position and the clicked view's id, so the callback tells the actions apart by id. The users
 * list is held by reference and read on each call.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.db.dao.FriendsDao;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.callback.ScrollListener;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class FriendAddAdapter extends BaseAdapter {

    private Context context;
    private List<User> users;
    /**
     * Package-private so FriendAddClickListener can reach it.
     */
    ScrollListener callback;

    public FriendAddAdapter(List<User> users, Context context, ScrollListener callback) {
        this.context = context;
        this.users = users;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (users != null && users.size() > position) ? users.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_add_friend, null);
        }
        FriendAddViewHolder holder = (FriendAddViewHolder) convertView.getTag();
        // The holder is built once per inflated view and reused through the tag on later recycles.
        if (holder == null) {
            holder = new FriendAddViewHolder(this);
            holder.title = (TextView) convertView.findViewById(R.id.text1);
            holder.subtitle = (TextView) convertView.findViewById(R.id.text2);
            holder.image = (ImageView) convertView.findViewById(R.id.image);

            // The nickname and phone sub-rows reuse the ids text1 and text2, which the card's
            // title and subtitle also use, so each pair is looked up inside its own container to
            // avoid picking up the wrong view.
            View nick = convertView.findViewById(R.id.item_nick_name);
            holder.nickLabel = (TextView) nick.findViewById(R.id.text1);
            holder.nickValue = (TextView) nick.findViewById(R.id.text2);

            View phone = convertView.findViewById(R.id.item_phone);
            holder.phoneLabel = (TextView) phone.findViewById(R.id.text1);
            holder.phoneValue = (TextView) phone.findViewById(R.id.text2);

            holder.callButton = (Button) convertView.findViewById(R.id.call);
            holder.sendButton = (Button) convertView
                    .findViewById(R.id.send_msg);
            holder.addButton = (Button) convertView
                    .findViewById(R.id.add_friend);
            convertView.setTag(holder);
        }
        if (users != null && position >= 0 && position < users.size()) {
            User user = users.get(position);
            // A null field clears the recycled row's text.
            holder.title.setText(user.name);
            holder.subtitle.setText(user.des);
            holder.nickLabel.setText(R.string.ti_nick_name);
            holder.nickValue.setText(user.nickName);
            holder.phoneLabel.setText(R.string.ti_phone_number);
            holder.phoneValue.setText(user.phoneNumber);

            // A new dao is created and queried on every bind, so this check runs each time a row
            // is drawn.
            FriendsDao dao = new FriendsDao(context);
            boolean isFriend = dao.hasPending(user.id, user.roleType);
            // Each branch sets the visibility of all three buttons, because a recycled row may
            // come from the other branch.
            if (isFriend) {
                holder.addButton.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.VISIBLE);
                holder.sendButton.setVisibility(View.VISIBLE);
                // Both buttons get the same kind of listener; the view id passed with the click
                // tells call apart from send.
                holder.callButton.setOnClickListener(new FriendAddClickListener(this, position));
                holder.sendButton.setOnClickListener(new FriendAddClickListener(this, position));
            } else {
                holder.sendButton.setVisibility(View.GONE);
                holder.callButton.setVisibility(View.GONE);
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setOnClickListener(new FriendAddClickListener(this, position));
            }

            // The avatar is reloaded on every bind, with the user's gender passed along to the
            // loader.
            AvatarLoader loader = new AvatarLoader(context);
            loader.displayUserAvatarUrl(user.avatar, holder.image, user.gender);

        }

        return convertView;
    }
}
