/*
 * Shows a class list of Kid rows with avatar, name, service badges and a status marker that
 * depends on the mode. Callers set the list, the mode and the selected kids through setKids,
 * setModeAndSelected or setAll, and each of these triggers a redraw. getView binds each row. When
 * a KidSelectListener is present it calls applyState, which decides, per mode and per kid mark,
 * which status views show and whether a KidClickListener is attached to forward taps to
 * onKidSelected. The kids list and the listener are shared with KidClickListener through package
 * access.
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
import com.ag.server.kg.model.ServiceDes;
import com.ag.ui.widget.image.AvatarLoader;
import com.telterio.destagon_staff.callback.KidSelectListener;
import com.telterio.destagon_staff.ui.ClassAttendanceFragment;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

public class KidListAdapter extends BaseAdapter {

	/**
	 * Package-visible so that KidClickListener can read the kid at a clicked position.
	 */
	List<Kid> kids;

	private Context context;

	/**
	 * May be null; getView then skips applyState, and this adapter gives the rows no click
	 * handling.
	 */
	KidSelectListener listener;

	private LayoutInflater inflater;

	/**
	 * Kids counted as selected; MODE_IN and MODE_OUT match with contains, MODE_EXTRA matches by
	 * id.
	 */
	private List<Kid> selectedKids;

	private int mode;

	/**
	 * Starts in MODE_NORMAL; only the public constructor is reachable from outside.
	 */
	private KidListAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.mode = ClassAttendanceFragment.MODE_NORMAL;
	}

	public KidListAdapter(Context context, KidSelectListener listener) {
		this(context);
		this.listener = listener;
	}

	/**
	 * Resets the name colour first, so a recycled row does not keep red from another kid. Then,
	 * per mode, it sets the two status views and the click listener, and rows given a null
	 * listener ignore taps. Example in MODE_IN: a kid with mark 1 that is not in selectedKids
	 * shows the dimmed not-selected overlay and cannot be tapped. A kid with mark 0 is tappable
	 * and shows no marker.
	 */
	private void applyState(KidListHolder holder, View view, int position,
			Kid kid) {
		holder.kidName
				.setTextColor(context.getResources().getColor(R.color.text_black));
		if (mode == ClassAttendanceFragment.MODE_NORMAL) {// 普通模式

			holder.statusIcon.setVisibility(View.INVISIBLE);
			holder.statusNotSelect.setVisibility(View.INVISIBLE);
			view.setOnClickListener(new KidClickListener(this, position));
			if (kid.mark == 1) {
				holder.kidName
						.setTextColor(context.getResources().getColor(R.color.text_red));
			}
		} else if (mode == ClassAttendanceFragment.MODE_IN) {// 考勤毛班

			if (kid.mark == 1) {
				if (selectedKids != null && selectedKids.contains(kid)) {// 选中的小孩
					holder.statusNotSelect.setVisibility(View.INVISIBLE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.common_checkicon);

					view.setOnClickListener(new KidClickListener(this,
							position));
				} else {
					holder.statusIcon.setVisibility(View.INVISIBLE);
					holder.statusNotSelect.setVisibility(View.VISIBLE);
					// An alpha of 125 out of 255 shows the overlay at about half opacity.
					holder.statusNotSelect.getBackground().setAlpha(125);
					view.setOnClickListener(null);
				}
			} else {
				// 普通的小孩
				holder.statusIcon.setVisibility(View.INVISIBLE);
				holder.statusNotSelect.setVisibility(View.INVISIBLE);
				view.setOnClickListener(new KidClickListener(this, position));
			}
		} else if (mode == ClassAttendanceFragment.MODE_OUT) {
			// 离校毛班
			if (kid.mark == 0) {
				if (selectedKids != null && selectedKids.contains(kid)) {// 选中的小孩
					holder.statusNotSelect.setVisibility(View.INVISIBLE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.common_checkicon);

					view.setOnClickListener(new KidClickListener(this,
							position));
				} else {
					holder.statusNotSelect.setVisibility(View.INVISIBLE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					// An unselected kid with mark 0 shows the leave icon and is not tappable.
					holder.statusIcon.setBackgroundResource(R.drawable.class_leaveicon);
					view.setOnClickListener(null);
				}

			} else if (kid.mark == -1) {
				// Mark -1 dims the row like an unselected MODE_IN kid and blocks taps.
				holder.statusIcon.setVisibility(View.INVISIBLE);
				holder.statusNotSelect.setVisibility(View.VISIBLE);
				holder.statusNotSelect.getBackground().setAlpha(125);
				view.setOnClickListener(null);
			} else {
				// 普通的小孩
				holder.statusNotSelect.setVisibility(View.INVISIBLE);
				holder.statusIcon.setVisibility(View.INVISIBLE);
				view.setOnClickListener(new KidClickListener(this, position));
			}
		} else if (mode == ClassAttendanceFragment.MODE_EXTRA) {// 特殊模式
			// 先将孩子的东西挑出来，然后在继续检测
			boolean have = false;
			// Selection is compared by id here, so a different Kid object with the same id counts
			// as selected.
			Iterator<Kid> iterator = selectedKids.iterator();
			while (iterator.hasNext()) {
				Kid k = iterator.next();
				if (kid.id == k.id) {
					have = true;
					break;
				}
			}

			if (!have) {
				holder.statusNotSelect.setVisibility(View.INVISIBLE);
				holder.statusIcon.setVisibility(View.INVISIBLE);
				view.setOnClickListener(new KidClickListener(this, position));
				
				try {
					// An unselected kid sent to within today's window gets the sent icon. If
					// getDayStartMillis throws, the icon stays hidden as set just above.
					if ((kid.lastSendTime >= com.telterio.destagon_staff.utils.DateUtils
							.getDayStartMillis(System.currentTimeMillis()))
							&& (kid.lastSendTime <= com.telterio.destagon_staff.utils.DateUtils
									.getDayStartMillis(System.currentTimeMillis())
									+ com.telterio.destagon_staff.utils.DateUtils.getOneDayMillis() - 1)) {
						holder.statusIcon.setVisibility(View.VISIBLE);
						holder.statusIcon.setBackgroundResource(R.drawable.common_sendedicon);
					}
				} catch (ParseException e) {
				}
				
				

			} else {
				// A selected kid shows the check icon and stays tappable.
				holder.statusNotSelect.setVisibility(View.INVISIBLE);
				holder.statusIcon.setVisibility(View.VISIBLE);
				view.setOnClickListener(new KidClickListener(this, position));
				holder.statusIcon.setBackgroundResource(R.drawable.common_checkicon);
			}
		}
	}

	public Kid getKid(int position) {
		// A null list yields an empty Kid instead of null; with a list set, an out-of-range
		// position throws as List.get does.
		return (kids != null) ? kids.get(position) : new Kid();
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	public void setModeAndSelected(int mode, List<Kid> selectedKids) {
		this.selectedKids = selectedKids;
		this.mode = mode;
		notifyDataSetChanged();
	}

	/**
	 * Sets all three fields before a single redraw, so rows are never bound with a new list and an
	 * old mode.
	 */
	public void setAll(int mode, List<Kid> kids, List<Kid> selectedKids) {
		this.kids = kids;
		this.mode = mode;
		this.selectedKids = selectedKids;
		notifyDataSetChanged();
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
		return getKid(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		KidListHolder holder = null;
		// Reads the list directly, so a list must be set whenever getCount is above zero.
		Kid kid = kids.get(position);
		if (convertView == null) {
			holder = new KidListHolder(this);
			convertView = inflater.inflate(R.layout.item_student, null);
			holder.kidName = (TextView) convertView.findViewById(R.id.kid_name);
			holder.avatar = (ImageView) convertView.findViewById(R.id.avator);
			holder.leave = convertView.findViewById(R.id.leave);
			holder.attention = convertView.findViewById(R.id.attention);
			holder.delayed = convertView.findViewById(R.id.delayed);
			holder.schoolBus = convertView.findViewById(R.id.school_bus);
			holder.services = convertView.findViewById(R.id.ly_services);
			holder.statusIcon = (ImageView) convertView
					.findViewById(R.id.status_icon);
			holder.statusNotSelect = convertView
					.findViewById(R.id.status_not_select);

			convertView.setTag(holder);
		} else {
			holder = (KidListHolder) convertView.getTag();
		}

		// A new AvatarLoader is created for each bound row.
		new AvatarLoader(context).displayKidAvatarUrl(kid.avatar, holder.avatar,
				kid.gender);

		if (listener != null) {
			applyState(holder, convertView, position, kid);

		} else {
			// Without a listener, MODE_EXTRA hides the services area; other modes leave it as it
			// was inflated or recycled.
			if(mode == ClassAttendanceFragment.MODE_EXTRA){
				holder.services.setVisibility(View.GONE);
			}
		}

		// All four badges are hidden first, so a recycled row shows only the current kid's
		// services. Each service then turns on its badge: type 2 shows leave, 1 attention, 3
		// schoolBus and 4 delayed. A duplicate type sets the same badge again, and any other type
		// shows nothing.
		holder.leave.setVisibility(View.GONE);
		holder.attention.setVisibility(View.GONE);
		holder.schoolBus.setVisibility(View.GONE);
		holder.delayed.setVisibility(View.GONE);

		if (kid.serviceDesList != null) {
			for (ServiceDes s : kid.serviceDesList) {
				if (s.type == 2) {
					holder.leave.setVisibility(View.VISIBLE);
				} else if (s.type == 1) {
					holder.attention.setVisibility(View.VISIBLE);
				} else if (s.type == 3) {
					holder.schoolBus.setVisibility(View.VISIBLE);
				} else if (s.type == 4) {
					holder.delayed.setVisibility(View.VISIBLE);
				}
			}
		}

		holder.kidName.setText(kid.name);
		return convertView;
	}
}
