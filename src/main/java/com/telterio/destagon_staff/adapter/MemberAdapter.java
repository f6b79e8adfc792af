/*
 * Supplies member cells in one of two modes. Mode 1 shows only the members. Mode 2 appends an add
 * tile and, once there are at least two members, a remove tile. In select mode, mode 2 also shows
 * a delete badge on every member except the first. Each ShareData gives its title as the name,
 * while its content and status go to the avatar loader. Kid or user avatars are chosen by type in
 * mode 1, and kid avatars are always used in mode 2.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.ui.contacts.ShareData;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class MemberAdapter extends BaseAdapter {

    private List<ShareData> members;

    private LayoutInflater inflater;
    private Context context;

    /**
     * getCount treats any value other than 1 as editable, while getView draws tiles only when the
     * value is exactly 2.
     */
    private int mode = 2;// 1 - 固定列表， 2 - 可编辑列表

    private boolean selectMode = false;

    public MemberAdapter(Context context, List<ShareData> members, int mode) {
        this.context = context;
        this.members = members;
        inflater = LayoutInflater.from(context);
        this.mode = mode;
    }

    /**
     * notifyDataSetChanged redraws the cells, so the delete badges appear or disappear at once.
     */
    public void setSelectMode(boolean sel) {
        selectMode = sel;
        notifyDataSetChanged();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    @Override
    public int getCount() {
        if (mode == 1) {
            return members != null ? members.size() : 0;
        } else {
            if (members != null) {
                // Worked counts for mode 2: 3 members give 5 cells (members 0 to 2, add at 3,
                // remove at 4); 1 member gives 2 cells (member, add); a null list gives 1 cell.
                if (members.size() >= 2) {
                    return members.size() + 2;
                } else {
                    return members.size() + 1;
                }
            } else {
                return 1;
            }
        }
    }

    @Override
    public Object getItem(int pos) {
        // Tile positions at or beyond the member count return null.
        return (members != null && pos < members.size()) ? members.get(pos)
                : null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        MemberViewHolder holder = null;
        // The holder is built with the view and fetched from its tag on recycle.
        if (view == null) {
            view = inflater.inflate(R.layout.z_adapter_chat_members, null);
            holder = new MemberViewHolder();
            holder.avatar = (ImageView)view.findViewById(R.id.avatar);
            holder.name = (TextView)view.findViewById(R.id.name);
            holder.deleteView = view.findViewById(R.id.view_del);
            view.setTag(holder);
        } else {
            holder = (MemberViewHolder)view.getTag();
        }

        // Views are recycled, so the badge, the avatar visibility and the name are reset before
        // each row is filled.
        holder.deleteView.setVisibility(View.GONE);
        holder.avatar.setVisibility(View.VISIBLE);
        holder.name.setText(null);
        if (members != null) {
            int size = members.size();
            if (mode == 2) {
                // The add tile sits right after the last member, and the remove tile right after
                // that.
                if (pos == size) { // add
                    holder.avatar.setImageResource(R.drawable.ic_addfir);
                } else if (pos == size + 1) { // remove
                    holder.avatar.setImageResource(R.drawable.ic_delefir);
                } else if (pos < size) { // member at pos
                    // Cell 0 never shows the badge, so the first member cannot be marked for
                    // deletion here.
                    if (selectMode && pos != 0) {
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                    ShareData share = members.get(pos);
                    holder.name.setVisibility(View.VISIBLE);
                    AvatarLoader loader = new AvatarLoader(context);
                    loader.displayKidAvatarUrl(share.content, holder.avatar, share.status);
                    // A null title leaves the name cleared by the reset above.
                    if (share.title != null) {
                        holder.name.setText(share.title);
                    }
                }
            } else {
                if (pos < size) {
                    ShareData share = members.get(pos);
                    holder.name.setVisibility(View.VISIBLE);
                    if (share.title != null) {
                        holder.name.setText(share.title);
                    }
                    // Type 0 loads a kid avatar; any other type loads a user avatar.
                    if( members.get(pos).type == 0){
                        AvatarLoader loader = new AvatarLoader(context);
                        loader.displayKidAvatarUrl(share.content, holder.avatar, share.status);
                    }else{
                        AvatarLoader loader = new AvatarLoader(context);
                        loader.displayUserAvatarUrl(share.content, holder.avatar, share.status);
                    }

                }
            }
        }

        return view;
    }
}
