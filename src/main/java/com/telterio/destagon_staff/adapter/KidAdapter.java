/*
 * Shows a list of kids in a ListView, one row per kid with its name and avatar, using the shared
 * user-arrow layout. A row view is inflated only when none is passed in. Its KidViewHolder is
 * created on first use and kept as the view's tag, so later binds skip the view lookups.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.ag.ui.widget.image.AvatarLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class KidAdapter extends BaseAdapter {
    private Context context = null;
    private List<Kid> kids = null;

    public KidAdapter(List<Kid> group, Context context) {
        this.context = context;
        this.kids = group;
    }

    @Override
    public int getCount() {
        return kids != null ? kids.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list or for a position at or past the end.
        if (kids != null && kids.size() > position) {
            return kids.get(position);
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

        // The holder is taken from the tag rather than created in the inflate branch, so a
        // passed-in view without a holder still gets one.
        KidViewHolder holder = (KidViewHolder) view.getTag();
        if (holder == null) {
            holder = new KidViewHolder(this);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.avatarView = (ImageView) view.findViewById(R.id.image);

            view.setTag(holder);
        }

        // A null list or out-of-range position leaves the row showing whatever it showed before.
        if (kids != null) {
            if (position >= 0 && position < kids.size()) {
                Kid kid = kids.get(position);
                // A null name clears the recycled row's text.
                holder.nameView.setText(kid.name);
                // A new loader is created on each bind and is given the avatar URL together with
                // the kid's gender.
                AvatarLoader imageLoader = new AvatarLoader(context);
                imageLoader.displayKidAvatarUrl(kid.avatar, holder.avatarView, kid.gender);
            }
        }

        return view;
    }
}
