/*
 * Lists the cached user's personal details as clickable rows: nick name, gender, birth date,
 * nation, nationality, family register, political status and marital status. Tapping a text row
 * passes the current value as "str" and a "mode" number to the host activity through
 * StateCallback. Gender, political status and marital status use a ListDialog, and birth date uses
 * a DateDialog. A choice writes the value into both user and a new User that holds only that
 * field, then saveUser sends the new User and, on success, redraws the rows and caches user.
 */
package com.telterio.destagon_staff.ui.profile;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.ToastUtils;
import com.ag.common.net.ZBaseService;
import com.ag.common.net.ZResult;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.utils.DateUtils;
import com.telterio.destagon_staff.ui.BaseTitleFragment;
import com.telterio.destagon_staff.widget.DateDialog;
import com.telterio.destagon_staff.widget.ListDialog;
import com.telterio.destagon_staff.widget.OnItemSelectListener;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MoreInfoFragment extends BaseTitleFragment implements View.OnClickListener,BackListener {

	/**
	 * Loaded in onCreateView; every row reads from it and every picker writes into it before
	 * saving.
	 */
	User user;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		user=LoginCache.getCurrentUser(hostActivity);
		View v = inflater.inflate(R.layout.teacher_more_info_fragment, null);
		initViews(v);
		return v;
	}
	final void initViews(View v) {
		// 设置标题栏
		showBackButton(v);
		((TextView)v.findViewById(R.id.commo_title_text)).setText(R.string.ti_more_info);
		setItem(v.findViewById(R.id.nick_name),getString(R.string.ti_nick_name),user.nickName);
		// gender is used as an index into the gender array, so it must be a valid position; the
		// picker stores 1 or 2.
		setItem(v.findViewById(R.id.sex),getString(R.string.sex), getResources().getStringArray(R.array.gender)[user.gender]);
		setItem(v.findViewById(R.id.date),getString(R.string.ti_date), DateUtils.formatDate(user.birthDate));
		setItem(v.findViewById(R.id.nation),getString(R.string.ti_nation), user.nation);
		setItem(v.findViewById(R.id.nationaltiy),getString(R.string.ti_nationaltiy), user.country);
		setItem(v.findViewById(R.id.census_register),getString(R.string.ti_census_register), user.familyRegister);
		setItem(v.findViewById(R.id.political_status),getString(R.string.ti_political_status), user.politicsStatus);
		// marital is likewise an index into the marital array; the picker stores 0 or 1.
		setItem(v.findViewById(R.id.marriage_status),getString(R.string.ti_marriage_status), getResources().getStringArray(R.array.marital)[user.marital]);
	}
	
	/**
	 * Starts the date dialog at the stored birth date; onDateSet also calls this to reopen the
	 * dialog after a rejected date.
	 */
	final void showDatePicker() {
		new DateDialog(hostActivity, dateListener,
				DateUtils.getYear(user.birthDate), DateUtils.getMonth(user.birthDate), DateUtils
						.getDayOfMonth(user.birthDate)).show();
	}

	/**
	 * Fills one row's name and value, shows an empty string for a null value, and makes the row
	 * clickable with its arrow visible.
	 */
	private void setItem(View v, String key, String val) {
		((TextView)v.findViewById(R.id.common_item_name)).setText(key);
		((TextView)v.findViewById(R.id.common_item_content)).setText((val==null?"":val));
		v.setOnClickListener(this);
		v.findViewById(R.id.common_item_right_arrow).setVisibility(View.VISIBLE);
	}

	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			
			
			try {
				SimpleDateFormat inputF = new SimpleDateFormat("yyyy-MM-dd");
				// DatePicker months are zero-based, hence the +1; year 1990, month 0, day 5
				// becomes "1990-1-5", which parses as midnight on 5 January 1990 in the default
				// time zone.
				String dateStr = year+"-"+(month+1)+"-"+day;
				long millSecond = inputF.parse(dateStr).getTime();
				// Only dates up to now and in years from 1970 on are saved; any other choice
				// reopens the picker and shows a toast.
				if(millSecond<=System.currentTimeMillis()&&year>=1970) {
					User changes=new User();
					changes.birthDate=millSecond;
					user.birthDate=millSecond;
					saveUser(changes);
				}else {
					showDatePicker();
					ToastUtils.showToast(hostActivity, R.string.ti_select_time_error);
				}
			} catch (ParseException e) {
				// A parse failure is only printed, and nothing is saved.
				e.printStackTrace();
			}
		}
	};
	
	

	/**
	 * Sends only the fields set on changes. On success the rows are redrawn from the already-updated
	 * local user, which is then written to LoginCache.
	 */
	private void saveUser(User changes) {
		DialogHelper.showLoading(hostActivity,true);
		UserApi.updateUserInfo(hostActivity, user.id, changes, null, 2,
				new ZBaseService.ICallBack<String>() {

					@Override
					public void onRequestDone(ZResult<String> result) {
						DialogHelper.dismissLoading();
						switch (result.resultCode) {
						case 0:
							// initViews runs again while the screen is shown, redrawing every row
							// from user and setting the click listeners again.
							if (getView() != null) {
								initViews(getView());
							}
							LoginCache.cacheUser(hostActivity, user);
							ToastUtils.showToast(hostActivity, R.string.change_success);
							break;
						case 2:
						case 3:
							ToastUtils.showRequestError(hostActivity);
							break;
						case 4:
							ToastUtils.showResultError(hostActivity);
							break;
						case 500:
							ToastUtils.showServerErrorToast(hostActivity);
							break;
						default:
							ToastUtils.showToast(hostActivity, R.string.request_fail);
							break;
						}
					}
				});
	}
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.nick_name:
			bundle.putString("str", user.nickName);
			bundle.putInt("mode", 7);
			// The host activity must implement StateCallback, or this cast throws
			// ClassCastException.
			StateCallback host = (StateCallback) hostActivity;
			host.onStateChanged(bundle, 102, true, false);
			break;
		case R.id.sex:
			List<String> list=new ArrayList<String>();
			list.add(getString(R.string.man));
			list.add(getString(R.string.woman));
			list.add(getString(R.string.cancel));
			ListDialog dialog=new ListDialog(hostActivity, 
			new OnItemSelectListener() {
				@Override
				public void onItemSelected(int which) {
					// which is handled as a 1-based position in the list: 1 (man) stores gender 1,
					// 2 (woman) stores gender 2, and 3 (cancel) skips the save.
					if(which!=3) {
						User changes=new User();
						if(which==1) {
							changes.gender=1;
							user.gender=1;
						}else if(which==2) {//女
							changes.gender=2;
							user.gender=2;
						}
						saveUser(changes);
					}
				}
			}, list);
			dialog.show();
			break;
		case R.id.date:
			showDatePicker();
			break;
		case R.id.nation:
			bundle.putString("str", user.nation);
			bundle.putInt("mode",8);
			host = (StateCallback) hostActivity;
			host.onStateChanged(bundle, 102, true, false);
			break;
		case R.id.nationaltiy:
			bundle.putString("str", user.country);
			bundle.putInt("mode",9);
			host = (StateCallback) hostActivity;
			host.onStateChanged(bundle, 102, true, false);
			break;
		case R.id.census_register:
			bundle.putString("str", user.familyRegister);
			bundle.putInt("mode",10);
			host = (StateCallback) hostActivity;
			host.onStateChanged(bundle, 102, true, false);
			break;
		case R.id.political_status:
			List<String> options = new ArrayList<String>();
			options.add(getString(R.string.ti_party));
			options.add(getString(R.string.ti_masses));
			options.add(getString(R.string.cancel));
			ListDialog optionDialog = new ListDialog(hostActivity, 
					new OnItemSelectListener() {
						@Override
						public void onItemSelected(int which) {
							if (which != 3) {
								User changes = new User();
								// Political status is stored as the localized label text itself,
								// not as a code.
								if (which == 1) {
									// 党员
									changes.politicsStatus = getString(R.string.ti_party);
									user.politicsStatus = getString(R.string.ti_party);
								} else if (which == 2) {
									// 群众
									changes.politicsStatus = getString(R.string.ti_masses);
									user.politicsStatus = getString(R.string.ti_masses);
								}
								saveUser(changes);
							}
						}
					}, options);
			optionDialog.show();
			break;
		case R.id.marriage_status:
			options = new ArrayList<String>();
			options.add(getString(R.string.ti_single));
			options.add(getString(R.string.ti_married));
			options.add(getString(R.string.cancel));
			optionDialog = new ListDialog(hostActivity, 
					new OnItemSelectListener() {
						@Override
						public void onItemSelected(int which) {
							if (which != 3) {
								User changes = new User();
								// The first option (single) stores marital 1 and the second
								// (married) stores 0; the row label is then read from the marital
								// array at that index.
								if (which == 1) {
									changes.marital = 1;
									user.marital = 1;
								} else if (which == 2) {
									changes.marital = 0;
									user.marital = 0;
								}
								saveUser(changes);
							}
						}
					}, options);
			optionDialog.show();
			break;    
		}
	}

	@Override
	public boolean onBack() {
		return false;
	}
}
