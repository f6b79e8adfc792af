/*
 * Shows a list of users in a ListView with the same user-arrow row layout as KidAdapter. Each
 * row's name, avatar URL and gender are read from the User wrapped in the MyUser entry. Row views
 * are reused when passed in, and their MyUserViewHolder is kept as the view's tag.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.MyUser;
import com.ag.ui.widget.image.AvatarLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class MyUserAdapter extends BaseAdapter {
    private Context context = null;
    private List<MyUser> users = null;

    public MyUserAdapter(List<MyUser> group, Context context) {
        this.context = context;
        this.users = group;
    }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end.
        if (users != null && users.size() > position) {
            return users.get(position);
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
            view = LayoutInflater.from(context).inflate(R.layout.z_listview_item_user_arrow, null);
        }

        MyUserViewHolder holder = (MyUserViewHolder) view.getTag();
        if (holder == null) {
            holder = new MyUserViewHolder(this);
            holder.label = (TextView) view.findViewById(R.id.name);
            holder.icon = (ImageView) view.findViewById(R.id.image);

            view.setTag(holder);
        }

        if (users != null) {
            if (position >= 0 && position < users.size()) {
                MyUser user = users.get(position);
                // The name and avatar are set only when the name is present; otherwise a recycled
                // row keeps what it showed before.
                if (user.user.name != null) {
                    holder.label.setText(user.user.name);
                    // A new loader is created on each bind and is given the avatar URL together
                    // with the user's gender.
                    AvatarLoader imageLoader = new AvatarLoader(context);
                    imageLoader.displayUserAvatarUrl(user.user.avatar, holder.icon, user.user.gender);
                }
            }
        }

        return view;
    }
}
