/*
 * Shows a kid's profile from the "kid" argument and offers two actions: messaging the kid's main
 * parent, or calling the kid's contact phone. For a message, onClick looks up a private chat by a
 * receiver key built with ChatFragment.rangeKey. If none exists it creates and saves one, then
 * opens state 606 with that prigroupId. The call action hands contactPhone to
 * InputUtils.callPhone.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.cache.db.dao.UserTable;
import com.ag.common.media.InputUtils;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.text.SimpleDateFormat;
import java.util.UUID;

public class UserDetailFragment extends BaseTitleFragment implements
		View.OnClickListener {
	/**
	 * Set in initViews and read in onClick, so both actions depend on the view having been built
	 * first.
	 */
	private Kid kid;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_user_details, null);
		initViews(view);
		return view;
	}
	
	private void initViews(View view) {
		// The kid argument is dereferenced without a null check, so it must be supplied.
		kid = (Kid) getArguments().getSerializable("kid");
		showBackButton(view);
		setTitleText(getString(R.string.z_ui_title_user_details), view);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		if (kid.name != null) {
			((TextView) view.findViewById(R.id.text1)).setText(kid.name);
			// Gender 2 gets the female icon, and any other value gets the male icon.
			if(kid.gender == 2) {
				((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_female, 0);
			} else {
				((TextView) view.findViewById(R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_male, 0);
			}
		}
		if (kid.nickName != null) {
			((TextView) view.findViewById(R.id.text2)).setText(getResources().getString(R.string.z_content_kid_nick_name, kid.nickName));
		}
		View row = view.findViewById(R.id.item_name);
		((TextView) row.findViewById(R.id.text1)).setText(R.string.z_item_name);
		// The item_phone row is reused for the birth date, and `row` now points to it for the
		// date text below.
		row = view.findViewById(R.id.item_phone);
		((TextView) row.findViewById(R.id.text1)).setText(R.string.z_item_birth_date);
		if(kid.name != null) {
			((TextView) view.findViewById(R.id.item_name).findViewById(R.id.text2)).setText(kid.name);
		}
		// The birth date appears only when positive; 0 or below leaves the field as laid out. The
		// pattern comes from resources and uses the default locale.
		if(kid.birthDate > 0) {
			((TextView) row.findViewById(R.id.text2)).setText(new SimpleDateFormat(getResources().getString(R.string.z_format_time_1)).format(kid.birthDate));
		}
		new AvatarLoader(getActivity()).displayKidAvatarUrl(kid.avatar, image, kid.gender);
		Button button = (Button)view.findViewById(R.id.send_msg);
		button.setText(R.string.z_btn_send_msg_to_parents);
		button.setOnClickListener(this);
		view.findViewById(R.id.call).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_msg:
			// This key identifies the private conversation, and the same key is stored as
			// receiverIds when a new chat is created.
			String receiverIds = ChatFragment.rangeKey(kid.mainParentId, 0, LoginCache.getCurrentUserId(hostActivity), 1);
			String priGroupId = new LatelyChatDao(getActivity()).getPriGroupIdByReceivers(receiverIds);
			// With no existing chat, a new id is made by appending the current user id and the
			// digit 1 to a random UUID; for user 42 the id ends in "421".
			if(priGroupId == null) {
				priGroupId = new StringBuilder(UUID.randomUUID().toString()).append(LoginCache.getCurrentUserId(hostActivity)).append(1).toString();
				User user = new UserTable(hostActivity).getUser(kid.mainParentId, 0);
				LatelyChat chat = new LatelyChat();
				chat.type = 0;
				chat.receiverIds = receiverIds;
				chat.prigroup_id = priGroupId;
				// The chat is named after the parent when UserTable has that user, and otherwise
				// from a resource string filled with the kid's name.
				chat.groupName = user!=null?user.name:getResources().getString(R.string.z_content_parent_name, kid.name);
				// Saving before navigating lets later taps find this chat through the same
				// receiver key.
				new LatelyChatDao(getActivity()).saveChat(chat);
			}
			Bundle args = new Bundle();
			args.putLong("friendId", kid.mainParentId);
			args.putInt("friendType", 0);
			// groupId -1 and type 0 mark a one-to-one chat with the parent. Its displayed name is
			// the kid's name, whatever name the chat record holds.
			args.putLong("groupId", -1);
			args.putInt("type", 0);
			args.putString("groupName", kid.name);
			args.putString("prigroupId", priGroupId);
			((StateCallback) hostActivity).onStateChanged(args, 606, true, false);
			break;
		case R.id.call:
			InputUtils.callPhone(hostActivity, kid.contactPhone);
			break;
		default:
			break;
		}
	}
}
