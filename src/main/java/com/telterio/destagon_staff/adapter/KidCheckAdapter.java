/*
 * Builds checkable kid rows for a picker that must be hosted by ChildActivity, keying each kid as
 * {mainParentId, 0}. A kid whose key is in selectedKeys shows a label in place of the check
 * button. Otherwise the button's selected state mirrors the activity's groupIdArrays, which
 * KidCheckClickListener edits together with groupNames. All three collections are shared by
 * reference. The listener reports each toggle through the PageSelectListener.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.Kid;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.callback.PageSelectListener;
import com.telterio.destagon_staff.ui.ChildActivity;
import com.tomatotown.app.teacher_phone.R;

import java.util.HashMap;
import java.util.List;

public class KidCheckAdapter extends BaseAdapter {
	private Context context;
	private List<Kid> kids;
	private List<long[]> selectedKeys;
	/**
	 * These are ChildActivity's own groupIdArrays and groupNames, left package-private so
	 * KidCheckClickListener can edit them in place.
	 */
	List<long[]> activityKeys;
	HashMap<Long, String> names;
	PageSelectListener callback;

	public KidCheckAdapter(List<Kid> kids, Context context,
			List<long[]> selectedKeys, PageSelectListener callback) {
		this.context = context;
		this.kids = kids;
		this.selectedKeys = selectedKeys;
		// Both casts throw ClassCastException unless the context is a ChildActivity.
		activityKeys = ((ChildActivity) this.context).groupIdArrays;
		names = ((ChildActivity) this.context).groupNames;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return kids != null ? kids.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (kids != null && kids.size() > position) ? kids.get(position)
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
					R.layout.z_listview_item_user_check, null);
		}
		KidCheckViewHolder holder = (KidCheckViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new KidCheckViewHolder(this);

			holder.selectLabel = (TextView) convertView
					.findViewById(R.id.select);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.checkButton = (ImageButton) convertView
					.findViewById(R.id.btnCheck);
			convertView.setTag(holder);
		}
		
		if (kids != null && position >= 0 && position < kids.size()) {
			Kid kid = kids.get(position);
			// Both views are reset because a recycled row may still show the label from another
			// kid.
			holder.checkButton.setVisibility(View.VISIBLE);
			holder.selectLabel.setVisibility(View.GONE);
			holder.checkButton.setOnClickListener(new KidCheckClickListener(
					this, kid));

			// A null name clears the recycled row's text.
			holder.name.setText(kid.name);
			AvatarLoader loader = new AvatarLoader(context);
			// Kids use the kid avatar loader, unlike the user rows in ChildCheckAdapter.
			loader.displayKidAvatarUrl(kid.avatar, holder.image, kid.gender);
			// key[1] keeps the array default 0, so only pairs ending in 0 match; for example {42,
			// 0} matches a kid whose mainParentId is 42, but {42, 1} does not.
			// KidCheckClickListener builds the same key.
			long[] key = new long[2];
			key[0] = kid.mainParentId;
			boolean has = false;
			for (long[] one : selectedKeys) {
				if (one[0] == key[0] && one[1] == key[1]) {
					has = true;
					holder.checkButton.setVisibility(View.GONE);
					holder.selectLabel.setVisibility(View.VISIBLE);
					break;
				}
			}
			// The selected flag set below is what KidCheckClickListener reads to choose between
			// removing and adding.
			if (!has) {
				has = false;
				for (long[] one : activityKeys) {
					if (one[0] == key[0] && one[1] == key[1]) {
						has = true;
						break;
					}
				}
				holder.checkButton.setSelected(has);
			}
		}
		return convertView;
	}
}
