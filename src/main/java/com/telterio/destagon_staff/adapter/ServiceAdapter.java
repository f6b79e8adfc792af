/*
 * Lists ServiceDes records for kids. Each row has an icon, background colour, reason and date
 * range that depend on the type, plus the kid's name and avatar. setServices swaps the list and
 * redraws, and getService falls back to an empty ServiceDes when no list is set. getView reuses
 * rows through a ServiceHolder and styles each record in one branch per service type, 1 to 4. Each
 * branch joins string-resource prefixes with the record's content or formatted dates.
 */
package com.telterio.destagon_staff.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.server.kg.model.ServiceDes;
import com.ag.ui.widget.image.AvatarLoader;
import com.tomatotown.app.teacher_phone.R;

import java.util.List;

public class ServiceAdapter extends BaseAdapter {

	private List<ServiceDes> services;

	private Context context;
	
	private LayoutInflater inflater;

	public ServiceAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

	}

	/**
	 * A null list yields a new ServiceDes; with a list set, an out-of-range position throws from
	 * List.get.
	 */
	public ServiceDes getService(int position) {
		if(services!=null)
			return services.get(position);
		 
		return new ServiceDes();
		
	}

	public void setServices(List<ServiceDes> services) {
		this.services = services;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero.
		return (services != null && services.size() != 0)?services.size():0;
	}

	@Override
	public Object getItem(int position) {
		return getService(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ServiceHolder holder = null;

		if (convertView == null) {
			holder = new ServiceHolder(this);
			convertView = inflater.inflate(R.layout.item_service, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.service_icon);
			holder.personName = (TextView) convertView.findViewById(R.id.service_person_name);
			holder.date = (TextView) convertView.findViewById(R.id.service_date);
			holder.reason = (TextView) convertView.findViewById(R.id.service_reason);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avator);
			
			convertView.setTag(holder);
		} else {
			holder = (ServiceHolder) convertView.getTag();
		}
		// Read after the holder is ready; a list must be set whenever the list view asks for a
		// row.
		ServiceDes item = services.get(position);
		
		// Each type branch sets icon, background, reason and date together. Types outside 1 to 4
		// set none of them, so a recycled row keeps the previous record's styling and texts while
		// the name and avatar still update.
		if (item.type == 1) {	//关爱
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_takecare));
			convertView.setBackgroundResource(R.color.service_takecare);
			holder.reason.setText(context.getString(R.string.mc_attention_reason) + item.content);
			// The date line is the type's prefix followed by the formatted start and end joined by
			// " - "; the other types build it the same way with their own prefix.
			holder.date.setText(context.getString(R.string.mc_attention_time)
					+ com.telterio.destagon_staff.utils.DateUtils.formatDate(item.starttime) 
					+ " - " + com.telterio.destagon_staff.utils.DateUtils.formatDate(item.endtime));
		
		} else if (item.type == 2) {	//请假
			
			// vacationType 0 uses the note icon and the first leave colour; any other value uses
			// the sick icon and the second leave colour.
			if (item.vacationType == 0) {
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_note));
				convertView.setBackgroundResource(R.color.service_leave);
			}else {
				holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_sick));
				convertView.setBackgroundResource(R.color.service_leave_1);
			}
			holder.reason.setText(context.getString(R.string.mc_leave_reason) + item.content);
			holder.date.setText(context.getString(R.string.mc_leave_time)
					+ com.telterio.destagon_staff.utils.DateUtils.formatDate(item.starttime) 
					+ " - " + com.telterio.destagon_staff.utils.DateUtils.formatDate(item.endtime));
		}else if(item.type == 3){ // 校车
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_bus));
			convertView.setBackgroundResource(R.color.service_schoolbus);
			holder.reason.setText(context.getString(R.string.mc_school_bus_reason) + item.content);
			holder.date.setText(context.getString(R.string.mc_school_bus_time)
					+ com.telterio.destagon_staff.utils.DateUtils.formatDate(item.starttime) 
					+ " - " + com.telterio.destagon_staff.utils.DateUtils.formatDate(item.endtime));
		}else if (item.type == 4) {
			holder.icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_delay));
			convertView.setBackgroundResource(R.color.service_delay);
			holder.reason.setText(context.getString(R.string.mc_delayed_reason) + item.content);
			holder.date.setText(context.getString(R.string.mc_delayed_time)
					+ com.telterio.destagon_staff.utils.DateUtils.formatDate(item.starttime) 
					+ " - " + com.telterio.destagon_staff.utils.DateUtils.formatDate(item.endtime));
		}
		
		holder.personName.setText(item.kid_name);
		
		// A new AvatarLoader is created on each bind; the record's avator and gender are passed to
		// it.
		new AvatarLoader(context).displayKidAvatarUrl(item.avator, holder.avatar, item.gender);

		return convertView;
	}

}
