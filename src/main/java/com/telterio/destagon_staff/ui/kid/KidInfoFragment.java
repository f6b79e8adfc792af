/*
 * Shows a kid's profile with its parents and offers actions: return the kid as a selection result,
 * open the base info page, edit the description, or start a chat with the main parent. onCreate
 * reads the Kid and retains the instance, so parents and mainParent survive view recreation.
 * onCreateView reloads the description from KidDao and builds the view; on the first build the
 * parents are fetched through UserApi and ParentsCallback, which writes parents, mainParent, the
 * adapter and the list straight into this fragment's package-private fields. Navigation goes
 * through the host activity cast to StateCallback, with numeric state codes.
 */
package com.telterio.destagon_staff.ui.kid;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.KidDao;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.request.UserApi;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.adapter.ParentAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.ui.contacts.ChatFragment;
import com.telterio.destagon_staff.utils.DateUtils;
import com.tomatotown.app.teacher_phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class KidInfoFragment extends BaseTitleFragment implements View.OnClickListener {
    private Kid kid;
    /**
     * Container for the main parent rows; it is made visible only once parent data is available,
     * by ParentsCallback or by the cached path in initView.
     */
    View parentView;
    ListView otherParentList;
    ParentAdapter parentAdapter;
    private ImageView expandIcon;
    /**
     * Null until ParentsCallback stores a successful response; after that it holds only the
     * parents other than mainParent, because the callback removes the main one.
     */
    List<User> parents;
    /**
     * The parent whose role is 0, chosen by ParentsCallback.
     */
    User mainParent;

    /**
     * Package-private so ParentsCallback can call it; it needs parentView and mainParent set, and
     * it uses mainParent.relation as an index into the relation string array.
     */
    final void refreshMainParent() {
        setItemText(parentView.findViewById(R.id.user_parent_name), getResources().getStringArray(R.array.relation)[mainParent.relation], mainParent.name);
        setItemText(parentView.findViewById(R.id.user_phone_number), getString(R.string.ti_phone_number), mainParent.phoneNumber);
        setItemText(parentView.findViewById(R.id.user_date), getString(R.string.ti_date), DateUtils.formatDate(mainParent.birthDate));
        setItemText(parentView.findViewById(R.id.user_education), getString(R.string.ti_education), mainParent.education);
        setItemText(parentView.findViewById(R.id.user_work), getString(R.string.ti_work_info), mainParent.company);
        setItemText(parentView.findViewById(R.id.user_duty), getString(R.string.ti_duty), mainParent.jobTitle);
    }

    /**
     * Plain row without an arrow or click handling.
     */
    private void setItemText(View view, String name, String content) {
        setItemText(view, name, content, false);
    }

    /**
     * When isFinal is true, the row shows its right arrow and the whole row gets this fragment as
     * its click listener, so onClick receives the row's own id.
     */
    private void setItemText(View view, String name, String content, boolean isFinal) {
        ((TextView) view.findViewById(R.id.common_item_name)).setText(name);
        ((TextView) view.findViewById(R.id.common_item_content)).setText(content);
        if (isFinal) {
            view.findViewById(R.id.common_item_right_arrow).setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
        }
    }

    private void loadAvatar(ImageView view) {
        // Passes kid.gender alongside the avatar URL to AvatarLoader.
        new AvatarLoader(getActivity()).displayKidAvatarUrl(kid.avatar, view, kid.gender);
    }

    private void initView(View view) {
        showBackButton(view);
        setTitleText(kid.name, view);
        TextView kidName = (TextView) view.findViewById(R.id.kid_name);
        loadAvatar((ImageView) view.findViewById(R.id.kid_avator));
        kidName.setText(kid.name);
        setItemText(view.findViewById(R.id.kid_nick_name), getString(R.string.ti_nick_name), kid.nickName);
        setItemText(view.findViewById(R.id.kid_sex), getString(R.string.sex), getResources().getStringArray(R.array.gender)[kid.gender], false);
        setItemText(view.findViewById(R.id.kid_phone_number), getString(R.string.mc_alert_number), kid.contactPhone);
        setItemText(view.findViewById(R.id.kid_allergy), getString(R.string.mc_allergy), kid.allergyHistory);
        // The description row is the only item row built clickable; taps reach the kid_des branch
        // of onClick.
        setItemText(view.findViewById(R.id.kid_des), getString(R.string.mc_kid_des), kid.des, true);
        expandIcon = (ImageView) view.findViewById(R.id.other_icon);

        // A new adapter is created on every view build, and both the cached path and
        // ParentsCallback attach it to the list.
        parentAdapter = new ParentAdapter(hostActivity);
        parentView = view.findViewById(R.id.parent);
        otherParentList = (ListView) view.findViewById(R.id.other_parent);
        // Parents are fetched only while no response has been stored; because the instance is
        // retained, later view builds reuse the stored list and main parent instead of asking
        // again.
        if (parents == null) {
            UserApi.getAllParents(hostActivity, kid.id, new ParentsCallback(this));
        } else {
            parentView.setVisibility(View.VISIBLE);
            parentAdapter.setUsers(parents);
            otherParentList.setAdapter(parentAdapter);
            refreshMainParent();
        }
        User user = LoginCache.getCurrentUser(hostActivity);
        // For the selected group with schoolType 1, the contact button is hidden; its listener is
        // still set below, but a gone view receives no taps.
        if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
            view.findViewById(R.id.to_cantact).setVisibility(View.GONE);
        }
        view.findViewById(R.id.to_cantact).setOnClickListener(this);
        view.findViewById(R.id.to_parents).setOnClickListener(this);
        view.findViewById(R.id.to_base_info).setOnClickListener(this);
        view.findViewById(R.id.show_other_parent).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Returns this kid to the caller as a one-element ArrayList under "selectKids" with result
        // code 100, then closes the host activity.
        if (v.getId() == R.id.to_cantact) {
            ArrayList<Kid> selectKids = new ArrayList<Kid>();
            selectKids.add(kid);
            Intent result = new Intent();
            result.putExtra("selectKids", selectKids);
            hostActivity.setResult(100, result);
            hostActivity.finish();
        } else if (v.getId() == R.id.to_base_info) {
            // Hands the kid to the host under state code 203.
            Bundle bundle = new Bundle();
            bundle.putSerializable("kid", kid);
            ((StateCallback) hostActivity).onStateChanged(bundle, 203, true, false);
        } else if (v.getId() == R.id.kid_des) {
            // Sends mode 12 with the kid under state code 102 for the description row.
            Bundle bundle = new Bundle();
            bundle.putInt("mode", 12);
            bundle.putSerializable("kid", kid);
            ((StateCallback) hostActivity).onStateChanged(bundle, 102, true, false);
        } else if (v.getId() == R.id.show_other_parent) {
            // Toggles the other parents list and swaps the arrow icon to match, so the icon always
            // reflects the current state.
            if (otherParentList.getVisibility() == View.GONE) {
                otherParentList.setVisibility(View.VISIBLE);
                expandIcon.setImageResource(R.drawable.list_ic_packup);
            } else {
                otherParentList.setVisibility(View.GONE);
                expandIcon.setImageResource(R.drawable.list_ic_pulldown);
            }

        } else if (v.getId() == R.id.to_parents) {
            // The receivers key combines the main parent's id and the current user's id through
            // ChatFragment.rangeKey; an existing private group for that key is reused so repeated
            // taps open the same chat.
            long myUid = LoginCache.getCurrentUserId(hostActivity);
            String receivers = ChatFragment.rangeKey(kid.mainParentId, 0, myUid, 1);
            String prigroup_id = new LatelyChatDao(getActivity()).getPriGroupIdByReceivers(receivers);
            if (prigroup_id == null) {
                // The new group id is a random UUID followed by the user id and "0"; for user id
                // 42 it ends in "420". Saving the LatelyChat makes the lookup above find it on the
                // next tap.
                prigroup_id = UUID.randomUUID().toString() + LoginCache.getCurrentUserId(hostActivity) + "0";
                LatelyChat chat = new LatelyChat();
                chat.type = 0;
                chat.receiverIds = receivers;
                chat.prigroup_id = prigroup_id;
                chat.groupName = kid.name;
                new LatelyChatDao(getActivity()).saveChat(chat);
            }
            // Passes the main parent as the chat partner, along with the kid's name as group name
            // and the private group id, under state code 606.
            Bundle bundle = new Bundle();
            bundle.putLong("friendId", kid.mainParentId);
            bundle.putInt("friendType", 0);
            bundle.putLong("groupId", -1);
            bundle.putInt("type", 0);
            bundle.putString("groupName", kid.name);
            bundle.putString("prigroupId", prigroup_id);
            ((StateCallback) hostActivity).onStateChanged(bundle, 606, true, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps kid, parents and mainParent across configuration changes,
        // which is what lets initView skip the network fetch.
        setRetainInstance(true);
        kid = (Kid) getArguments().getSerializable("kid");
        // Leaves the page when no kid was passed in.
        if (kid == null) {
            hostActivity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The description is reread from the local database on every view build, so a stored edit
        // appears on return; if the kid has no row it becomes an empty string.
        Kid dbKid = new KidDao(hostActivity).getKid(kid.id);
        kid.des = dbKid != null ? dbKid.des : "";
        View contentView = inflater.inflate(R.layout.kid_info_fragment, null);
        initView(contentView);
        return contentView;
    }
}
