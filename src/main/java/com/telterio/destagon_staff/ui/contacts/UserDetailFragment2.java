/*
 * Profile screen for the user passed in the "user" argument. It shows their name, gender icon,
 * description, phone number and avatar, with buttons to call or message them. Messaging looks up a
 * stored private chat by a receivers key, creating one if none exists. It then asks the host
 * activity to change state with the chat details. Both buttons are hidden for the logged-in user's
 * own profile when their role type is 1.
 */
package com.telterio.destagon_staff.ui.contacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.LatelyChatDao;
import com.ag.common.media.InputUtils;
import com.ag.server.kg.model.LatelyChat;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.tomatotown.app.teacher_phone.R;

import java.util.UUID;

public class UserDetailFragment2 extends BaseTitleFragment implements
		OnClickListener {

	private User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.z_fragment_user_details, null);
		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		// The user must arrive as a serializable "user" argument, since every field below is read
		// from it.
		user = (User) getArguments().getSerializable("user");
		showBackButton(view);
		setTitleText(getString(R.string.z_ui_title_user_details),
				view);
		// The header uses the nickname and falls back to the real name. If both are null, the
		// header text and gender icon stay as laid out.
		String userName = user.nickName;
		if (userName == null) {
			userName = user.name;
		}
		if (userName != null) {
			((TextView) view.findViewById(R.id.text1)).setText(userName);
			// Gender 2 gets the female icon; every other value, including 0, gets the male icon.
			if (user.gender == 2) {
				((TextView) view.findViewById(R.id.text1))
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ic_female, 0);
			} else {
				((TextView) view.findViewById(R.id.text1))
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ic_male, 0);
			}
		}
		if (user.des != null) {
			((TextView) view.findViewById(R.id.text2)).setText(user.des);
		}

		View item_name = view.findViewById(R.id.item_name);
		((TextView) item_name.findViewById(R.id.text1))
				.setText(R.string.z_item_name);

		View item_phone = view.findViewById(R.id.item_phone);
		((TextView) item_phone.findViewById(R.id.text1))
				.setText(R.string.z_item_phone);

		// Null fields leave the layout's default text in place.
		if (user.name != null) {
			((TextView) item_name.findViewById(R.id.text2))
					.setText(user.name);
		}
		if (user.phoneNumber != null) {
			((TextView) item_phone.findViewById(R.id.text2))
					.setText(user.phoneNumber);
		}
		ImageView imageView = (ImageView) view.findViewById(R.id.image);
		new AvatarLoader(getActivity()).displayUserAvatarUrl(user.avatar,
				imageView, user.gender);

		// Buttons are hidden only when viewing one's own profile with role type 1. Listeners are
		// still attached, but views set to GONE receive no clicks.
		if (user.id == LoginCache.getCurrentUserId(hostActivity)) {
			if (user.roleType == 1) {
				view.findViewById(R.id.send_msg).setVisibility(View.GONE);
				view.findViewById(R.id.call).setVisibility(View.GONE);
			}
		}

		view.findViewById(R.id.send_msg).setOnClickListener(this);
		view.findViewById(R.id.call).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call:
			// phoneNumber is passed as is, even when it was null and its row was left blank.
			InputUtils.callPhone(hostActivity, user.phoneNumber);
			break;
		case R.id.send_msg:
		{
			// The receivers key comes from the profile user's id and role type plus the current
			// user's id with type 1. It is used to find an existing private chat.
			String receiverIds = ChatFragment.rangeKey(user.id, user.roleType, LoginCache.getCurrentUserId(hostActivity), 1);
			String priGroupId = new LatelyChatDao(getActivity()).getPriGroupIdByReceivers(receiverIds);
			if(priGroupId == null){
				// When no chat exists, a new private group id is built from a random UUID, the
				// current user id and a trailing 0. For example, user id 42 gives the UUID
				// followed by "420". It is saved so later opens reuse it.
				priGroupId = UUID.randomUUID().toString() + LoginCache.getCurrentUserId(hostActivity) + 0;
				LatelyChat chat = new LatelyChat();
				chat.type = 0;
				chat.receiverIds = receiverIds;
				chat.prigroup_id = priGroupId;
				chat.groupName = user.name;
				new LatelyChatDao(getActivity()).saveChat(chat);
			}
			
			Bundle bundle = new Bundle();
			bundle.putLong("friendId", user.id);
			bundle.putInt("friendType", user.roleType);
			// Group id -1 and type 0 mark a private chat. The chat name is the user's real name,
			// not the nickname shown in the header.
			bundle.putLong("groupId", -1l);
			bundle.putInt("type", 0);
			bundle.putString("groupName", user.name);
			bundle.putString("prigroupId", priGroupId);
			((StateCallback)hostActivity).onStateChanged(bundle, 606, true, false);
		}
		break;

		default:
			break;
		}

	}

}
