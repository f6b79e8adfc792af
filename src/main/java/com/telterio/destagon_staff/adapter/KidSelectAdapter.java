/*
 * Lists kids with avatar, name and an icon marking those whose lastSendTime falls within today.
 * The list is given at construction and can be swapped with setKids, which redraws; a null list
 * counts as empty. getView reuses rows through a KidSelectHolder kept in the tag. It binds only
 * non-null kids, so a null entry returns the row exactly as it was recycled.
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

import java.text.ParseException;
import java.util.List;

public class KidSelectAdapter extends BaseAdapter {

	private Context context;
	
	/**
	 * Not copied: the adapter reads the caller's list, so changes to it show after the next
	 * redraw.
	 */
	private List<Kid> kids;
	
	private LayoutInflater inflater;
	
	public KidSelectAdapter(Context context, List<Kid> kids) {
		this.kids = kids;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setKids(List<Kid> items) {
		this.kids = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (kids != null) ? kids.size() : 0;
	}
	
	@Override
	public Object getItem(int position) {
		return (kids != null) ? kids.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		// The position is used as the id.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KidSelectHolder holder = null;
		Kid kid = kids.get(position);
		// Inflation and view lookup happen only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			holder = new KidSelectHolder(this);
			convertView = inflater.inflate(R.layout.item_show_select_kid, null);
			holder.kidName = (TextView) convertView.findViewById(R.id.kid_name);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.select_status);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avator);
			
			convertView.setTag(holder);
		}else {
			holder = (KidSelectHolder) convertView.getTag();
		}
		
		if (kid != null) {
			// If getDayStartMillis throws, the status icon keeps whatever visibility the recycled
			// view last had.
			try {
				// Today is the window getDayStartMillis(now) to getDayStartMillis(now) +
				// getOneDayMillis() - 1, inclusive. For example, if the day starts at D and
				// getOneDayMillis gives 86,400,000, the last included millisecond is D + 86,399,999.
				// A lastSendTime of 0 always keeps the icon hidden.
				if (kid.lastSendTime != 0 &&  kid.lastSendTime >= com.telterio.destagon_staff.utils.DateUtils.getDayStartMillis(System.currentTimeMillis())
						&&  kid.lastSendTime <= com.telterio.destagon_staff.utils.DateUtils.getDayStartMillis(System.currentTimeMillis()) + com.telterio.destagon_staff.utils.DateUtils.getOneDayMillis() - 1){
					holder.statusIcon.setVisibility(View.VISIBLE);
				}else{
					holder.statusIcon.setVisibility(View.INVISIBLE);
				}
			} catch (ParseException e) {
			}
			holder.kidName.setText(kid.name);
			
			// A new AvatarLoader is created on each bind; the kid's avatar and gender are passed
			// to it.
			new AvatarLoader(context).displayKidAvatarUrl(kid.avatar, holder.avatar, kid.gender);
		}
		return convertView;
	}


}
