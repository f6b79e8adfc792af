/*
 * Shows a class's kids in a grid with attendance statistics and lets a teacher mark kids in or out
 * of school. Kids come from a local cache, or from the network through KidsLoadCallback when the
 * cache is empty, its fresh day is past or a refresh is asked for. In MODE_IN or MODE_OUT, taps
 * and select-all set each kid's mark to 1 or 0 and keep the old value in lastMark so cancel can
 * restore it, while selectedKids collects them. Confirming runs EnsureClickListener, which stores
 * a Work and sends the attendances through SendAttendanceRunnable, and AttendanceSendCallback then
 * updates that work.
 */
package com.telterio.destagon_staff.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.TextView;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.request.GroupService;
import com.ag.server.kg.model.Attendance;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.ServiceDes;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.Work;
import com.telterio.destagon_staff.adapter.KidListAdapter;
import com.telterio.destagon_staff.callback.BackListener;
import com.telterio.destagon_staff.callback.KidSelectListener;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.utils.DateUtils;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤管理
 */
public class ClassAttendanceFragment extends BaseTitleFragment implements
		View.OnClickListener, BackListener, KidSelectListener{

	public static int MODE_NORMAL = 0;
	public static int MODE_IN = 1;
	public static int MODE_OUT = 2;
	public static int MODE_EXTRA = 3;
	private TextView selectAllView;

	/**
	 * Current mode. It decides which mark select-all and taps set (1 in MODE_IN, 0 in MODE_OUT);
	 * in MODE_NORMAL a tap opens kid details instead.
	 */
	int mode = MODE_NORMAL;

	private TextView leaveCountView;

	private TextView inCountView;

	private TextView outCountView;

	private TextView personCountView;

	private TextView attentionCountView;

	private TextView delayedCountView;

	private TextView schoolBusCountView;

	/**
	 * Kids of the selected group, replaced by each load; countStats and the select-all logic
	 * iterate it, so it must be non-null before either runs.
	 */
	List<Kid> kids;
	User user;
	KidListAdapter adapter;
	/**
	 * Kids marked in the current session, shared with EnsureClickListener, SendAttendanceRunnable
	 * and KidsLoadCallback; each entry's lastMark holds the mark it had before selection.
	 */
	List<Kid> selectedKids;
	View menuView;// 右上角弹出菜单
	View rootView;

	private View inSchoolView;

	private View outSchoolView;
	/**
	 * Last work built by createWork; AttendanceSendCallback reads and updates this field when the
	 * send completes.
	 */
	Work work;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// selectedKids and user are set before initViews because initViews ends with loadKids,
		// which reads user.selectGroupId and may count stats at once.
		selectedKids = new ArrayList<Kid>();
		user = LoginCache.getCurrentUser(hostActivity);
		rootView = inflater.inflate(R.layout.myclass_fragment, null);
		initViews(rootView);

		return rootView;
	}

	private void initViews(View rootView) {
		setTitleText(getString(R.string.my_class), rootView);
		showBackButton(rootView);

		rootView.findViewById(R.id.common_title_right_image).setOnClickListener(
				this);
		rootView.findViewById(R.id.common_title_right_text).setOnClickListener(
				this);
		// Drawable alpha runs from 0 to 255, so 155 leaves the menu overlay about 61% opaque.
		rootView.findViewById(R.id.show_dialog).getBackground()
				.setAlpha(155);
		rootView.findViewById(R.id.refresh).setOnClickListener(this);

		rootView.findViewById(R.id.in_school).setOnClickListener(this);
		rootView.findViewById(R.id.out_school).setOnClickListener(this);
		rootView.findViewById(R.id.select_all).setOnClickListener(this);
		rootView.findViewById(R.id.ensure).setOnClickListener(this);
		rootView.findViewById(R.id.cancel).setOnClickListener(this);
		selectAllView = (TextView) rootView.findViewById(R.id.select_all);
		menuView = rootView.findViewById(R.id.show_dialog);
		menuView.setOnClickListener(this);
		// The adapter must exist before loadKids below, since a cached load calls adapter.setKids
		// synchronously.
		adapter = new KidListAdapter(hostActivity, this);
		((GridView) rootView.findViewById(R.id.gridview)).setAdapter(adapter);

		personCountView = (TextView) rootView
				.findViewById(R.id.tv_person_count);
		inCountView = (TextView) rootView
				.findViewById(R.id.tv_in_person_count);
		outCountView = (TextView) rootView
				.findViewById(R.id.tv_out_person_count);

		leaveCountView = (TextView) rootView.findViewById(R.id.tv_leave_count);
		leaveCountView.setText(getString(R.string.mc_leave));

		attentionCountView = (TextView) rootView
				.findViewById(R.id.tv_attention_count);
		attentionCountView.setText(getString(R.string.mc_attention));

		delayedCountView = (TextView) rootView
				.findViewById(R.id.tv_delayed_count);
		delayedCountView.setText(getString(R.string.mc_delayed));

		schoolBusCountView = (TextView) rootView
				.findViewById(R.id.tv_school_bus_count);
		schoolBusCountView.setText(getString(R.string.mc_school_bus));

		leaveCountView.setOnClickListener(this);
		attentionCountView.setOnClickListener(this);
		delayedCountView.setOnClickListener(this);
		schoolBusCountView.setOnClickListener(this);

		inSchoolView = rootView.findViewById(R.id.in_school);
		inSchoolView.setOnClickListener(this);
		outSchoolView = rootView.findViewById(R.id.out_school);
		outSchoolView.setOnClickListener(this);
		
		// Sets the bare count labels for the group's school type; showCounts later appends the
		// numbers to the same prefixes.
		updateSchoolTypeViews();

		loadKids(false);
	}

	@Override
	public boolean onBack() {
		// Back is consumed only while the menu is visible, closing it with the add icon restored;
		// otherwise the host handles it.
		boolean handled = false;
		if (menuView.getVisibility() == View.VISIBLE) {
			toggleMenu(true);
			handled = true;
		}

		return handled;
	}

	/**
	 * 进入考勤模式
	 */
	void setMode(int newMode) {
		// MODE_NORMAL hides the menu at once without animation, restores the add icon and shows
		// the service counts instead of the action buttons. Any other mode calls
		// toggleMenu(false), which animates a visible menu closed and blanks the title's right
		// side, then shows the buttons.
		if (newMode == MODE_NORMAL) {
			menuView.setVisibility(View.GONE);
			this.setTitleRightImage(rootView, R.drawable.nav_ic_add);
			rootView.findViewById(R.id.show_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.show_service).setVisibility(View.VISIBLE);
		} else {
			// 先收起菜单
			toggleMenu(false);
			rootView.findViewById(R.id.show_btn).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.show_service).setVisibility(View.GONE);
			updateSelectAllText();
		}

		mode = newMode;

	}

	/**
	 * 更新学生数量统计结果
	 */
	private void showCounts(int personCount, int inPersonCount,
			int outPersonCount, int leaveCount, int attentionCount,
			int delayedCount, int schoolBusCount) {
		personCountView.setText(getString(R.string.mc_person_count)
				+ personCount);
		// A schoolType of 1 switches the in and out labels to their early variants; each label is
		// a string resource with the count appended.
		if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
			inCountView
					.setText(getString(R.string.mc_in_count_early) + inPersonCount);
			outCountView.setText(getString(R.string.mc_out_count_early)
					+ outPersonCount);
		} else {
			inCountView
					.setText(getString(R.string.mc_in_count) + inPersonCount);
			outCountView.setText(getString(R.string.mc_out_count)
					+ outPersonCount);
		}
		leaveCountView.setText(getString(R.string.mc_leave) + leaveCount);
		attentionCountView
				.setText(getString(R.string.mc_attention) + attentionCount);
		delayedCountView.setText(getString(R.string.mc_delayed) + delayedCount);
		schoolBusCountView.setText(getString(R.string.mc_school_bus)
				+ schoolBusCount);
	}

	void createWork(List<Attendance> attendances) {
		// Builds "name, name, " and then cuts the last two characters, so selectedKids must hold
		// at least one kid; the ensure button checks this before the dialog appears.
		StringBuilder sb = new StringBuilder();
		for (Kid kid : selectedKids) {
			sb.append(kid.name + ", ");
		}

		work = new Work();
		work.createTime = System.currentTimeMillis();
		// The description reads mode, so createWork must run before mode returns to MODE_NORMAL.
		// With kids A and B in MODE_IN it becomes "A, B" followed by the mc_in string.
		work.desc = sb.toString().substring(0, sb.toString().length() - 2)
				+ (mode == MODE_IN ? getString(R.string.mc_in)
						: getString(R.string.mc_out));
		work.requestParam = JsonUtils.toJson(attendances);
		work.type = Work.TYPE_ATTENDANCE;
		work.groupId = user.selectGroupId;
		work.status = Work.STATUS_ING;

		// saveWork's return value becomes the work's id, which AttendanceSendCallback later uses
		// to delete the record.
		work.id = new WorkTable(hostActivity).saveWork(work);
	}

	/**
	 * 更新全选按钮的文字
	 */
	final void updateSelectAllText() {
		// tempList holds unselected kids that could still be picked. In MODE_IN that means mark !=
		// 1, and otherwise mark != 0 and != -1, as the select-all action picks them.
		ArrayList<Kid> tempList = new ArrayList<Kid>();
				for(Kid kid:kids){
					if((mode==MODE_IN
							? kid.mark!=1
							: kid.mark!=0 && kid.mark!=-1)
							&&!selectedKids.contains(kid)){
						tempList.add(kid);
					}
				}
				// The label offers select-all when nothing can be picked or some candidate is
				// still unselected, and cancel-all only when every candidate is selected. For
				// example, 3 candidates with all 3 selected leave tempList empty and show
				// cancel-all.
				if(selectedKids.size()+tempList.size()==0){
		
					selectAllView.setText(R.string.hc_select_all);
				}else{
					if(tempList.size()>0){
						selectAllView.setText(R.string.hc_select_all);
					}else{
						selectAllView.setText(R.string.hc_all_cancel);
					}
				}
	}

	/**
	 * 展开或收起右上角菜单，showIcon 决定标题栏右侧显示图标还是空文字
	 */
	private void toggleMenu(boolean showIcon) {
		// Opening shows the menu and slides it down at once. Closing keeps it visible while it
		// slides up and lets MenuAnimationListener hide it and set the title when the animation
		// ends.
		final View innerMenu = menuView.findViewById(R.id.menu_top);
		if (menuView.getVisibility() == View.GONE) {
			menuView.setVisibility(View.VISIBLE);
			Animation a = AnimationUtils.loadAnimation(hostActivity,
					R.anim.v_class_menu_down);
			innerMenu.startAnimation(a);

			// With showIcon the title's right side shows the cancel icon; without it that side is
			// blanked.
			if (showIcon) {
				this.setTitleRightImage(rootView, R.drawable.nav_ic_cancle);
			} else {
				this.setTitleRightText("", rootView);
			}
		} else {
			Animation a = AnimationUtils.loadAnimation(hostActivity,
					R.anim.v_class_menu_up);
			a.setAnimationListener(new MenuAnimationListener(this, showIcon));
			innerMenu.startAnimation(a);
		}
	}

	private void showSendDialog() {
		final StringBuilder sb = new StringBuilder();
		for (Kid kid : selectedKids) {
			sb.append(kid.name + ", ");
		}

		ConfirmDialog dialog = new ConfirmDialog(
				hostActivity);

		// Unlike createWork, the dialog uses the early in and out labels when schoolType is 1. The
		// name list is trimmed the same way, so it also needs a non-empty selection.
		if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
			dialog.setMessage(getString(
					R.string.mc_send_message_dialog_message,
					sb.toString().substring(0, sb.toString().length() - 2)
							+ (mode == MODE_IN ? getString(R.string.mc_in_early)
									: getString(R.string.mc_out_early))));
		} else {
			dialog.setMessage(getString(
					R.string.mc_send_message_dialog_message,
					sb.toString().substring(0, sb.toString().length() - 2)
							+ (mode == MODE_IN ? getString(R.string.mc_in)
									: getString(R.string.mc_out))));
		}

		// Only the positive button carries a listener: EnsureClickListener does the saving and
		// sending, while cancel just dismisses and keeps the selection.
		dialog.setPositiveButton(R.string.ensure,
				new EnsureClickListener(this));
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		Bundle data = new Bundle();
		int id = v.getId();
		// Cancel first restores every selected kid's previous mark, then returns to MODE_NORMAL
		// and hands the now empty selection to the adapter.
		if (id == R.id.cancel) {
			resetSelection();
			setMode(MODE_NORMAL);
			adapter.setModeAndSelected(mode, selectedKids);

		} else if (id == R.id.common_title_right_image) {
			toggleMenu(true);
		} else if (id == R.id.tv_leave_count) {
			// The service values 2, 1, 4 and 3 match the ServiceDes.type values that countStats
			// counts as leave, attention, delayed and school bus.
			data.putInt("service", 2);
			((StateCallback) hostActivity).onStateChanged(data, 201,
					false, false);
		} else if (id == R.id.tv_attention_count) {
			data.putInt("service", 1);
			((StateCallback) hostActivity).onStateChanged(data, 201,
					false, false);
		} else if (id == R.id.tv_delayed_count) {
			data.putInt("service", 4);
			((StateCallback) hostActivity).onStateChanged(data, 201,
					false, false);
		} else if (id == R.id.tv_school_bus_count) {
			data.putInt("service", 3);
			((StateCallback) hostActivity).onStateChanged(data, 201,
					false, false);
		} else if (id == R.id.select_all) {

			ArrayList<Kid> tempList = new ArrayList<Kid>();
			// Select-all toggles. If any candidate is unselected, every candidate is marked and
			// added with its lastMark saved; if none remain, every selected kid is restored and
			// the selection cleared. In MODE_IN, with 10 kids of which 4 already have mark 1, the
			// first press selects the other 6 and a second press releases them.
			if (mode == MODE_IN) {
				for (Kid kid : kids) {
					if (kid.mark != 1 && !selectedKids.contains(kid)) {
						tempList.add(kid);
					}
				}
		
				
				//都是那没选择的，我就选中其中的所有
				//大于0,说明上面有没选择的
				if(tempList.size()==0){
					//I取消掉
					for (Kid kid : selectedKids) {
						
								kid.mark=kid.lastMark;
							}
					selectedKids.clear();
					selectAllView.setText(R.string.hc_select_all);		
				}else {
					//后者是全部选择
					for (Kid kid : tempList) {
						kid.lastMark=kid.mark;
						kid.mark = 1;
						
						selectedKids.add(kid);
					}
					selectAllView.setText(R.string.hc_all_cancel);
				}
		
			} else if (mode == MODE_OUT) {
				// In MODE_OUT the candidates exclude marks 0 and -1, and selection sets mark 0.
				for (Kid kid : kids) {
					if (kid.mark != 0 && kid.mark != -1
							&& !selectedKids.contains(kid)) {
						tempList.add(kid);
					}
				}
				
				//都是那没选择的，我就选中其中的所有
				//大于0,说明上面有没选择的
				if(tempList.size()==0){
					//I取消掉
					for (Kid kid : selectedKids) {
								kid.mark=kid.lastMark;
							}
					selectedKids.clear();
					selectAllView.setText(R.string.hc_select_all);
				} else {
					for (Kid kid : tempList) {
						kid.lastMark=kid.mark;
						kid.mark = 0;
						selectedKids.add(kid);
					}
					selectAllView.setText(R.string.hc_all_cancel);
				}

			}
			adapter.notifyDataSetChanged();

		} else if (id == R.id.ensure) {
			// An empty selection stops here with a hint, which keeps showSendDialog and createWork
			// from trimming an empty name list.
			if (selectedKids.size() == 0) {
				ToastUtils.showToast(hostActivity,
						R.string.hc_pleace_select_send_kid);
			} else {
				showSendDialog();
			}
		} else if (id == R.id.show_dialog) {
			toggleMenu(true);
		} else if (id == R.id.in_school) {
			setMode(MODE_IN);
			adapter.setModeAndSelected(mode, selectedKids);

		} else if (id == R.id.out_school) {
			setMode(MODE_OUT);
			adapter.setModeAndSelected(mode, selectedKids);

		} else if (id == R.id.refresh) {
			// Refresh forces a network load and closes the menu without animation, restoring the
			// add icon.
			loadKids(true);
			menuView.setVisibility(View.GONE);
			this.setTitleRightImage(rootView, R.drawable.nav_ic_add);

		}
	}

	final void countStats() {
		// Out is derived rather than counted: with 30 kids of which 12 have mark 1, 18 are shown
		// out, whatever marks the rest hold. Each kid's service entries are tallied by type, so
		// one kid can add to several counts.
		int personCount = kids.size();
		int inPersonCount = 0;
		int leaveCount = 0;
		int specialAttentionCount = 0;
		int delayCount = 0;
		int schoolBusCount = 0;
		for (Kid kid : kids) {
			if (kid.mark == 1) {
				inPersonCount++;
			}
			if (kid.serviceDesList != null) {
				for (ServiceDes des : kid.serviceDesList) {
					if (des.type == 1) {
						specialAttentionCount++;
					} else if (des.type == 2) {
						leaveCount++;
					} else if (des.type == 3) {
						schoolBusCount++;
					} else if (des.type == 4) {
						delayCount++;
					}
				}
			}

		}
		int outPersonCount = personCount - inPersonCount;
		showCounts(personCount, inPersonCount, outPersonCount, leaveCount,
				specialAttentionCount, delayCount, schoolBusCount);
	}

	/**
	 * 从远程加载学生考勤信息，本地没有，或者调用了reload
	 */
	public void loadKids(boolean reload) {

		// A fresh time on another day than now forces a network load, even when reload is false.
		if (DateUtils
				.isDifferentDay(FreshTimeCache.getFreshTime(hostActivity, "kids"),
						System.currentTimeMillis())) {
			reload = true;
		}

		// Without reload the cache is read; a null or empty result then falls through to the
		// network like a reload.
		if (!reload) {
			kids = new GroupUserDao(hostActivity).getKids(user.selectGroupId);
		}
		if (kids == null || kids.size() == 0 || reload) {
			// KidsLoadCallback dismisses this loading dialog when the reply arrives.
			DialogHelper.showLoading(hostActivity, true);

			try {
				// The request asks for data from the start of the current day; getDayStartMillis
				// can throw ParseException, which is only printed.
				GroupService
						.getGroupInfoByGroupIdAndDate(
								hostActivity,
								user.selectGroupId,
								DateUtils.getDayStartMillis(System.currentTimeMillis()),
								1L,
								new KidsLoadCallback(this));
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} else {
			// Cached kids are counted and shown directly, without the work replay that the network
			// path performs.
			countStats();
			adapter.setKids(kids);
		}
	}

	private void resetSelection() {
		// Restores each selected kid's mark from lastMark before clearing, undoing taps and
		// select-all.
		for (Kid kid : selectedKids) {
					kid.mark=kid.lastMark;
			
		}
		selectedKids.clear();
	}

	final List<Attendance> buildAttendances() {
		List<Attendance> attendances = new ArrayList<Attendance>();
		for (Kid kid : selectedKids) {
			Attendance attendance = new Attendance();
			// Reads mode, so it must be called before the mode resets. Every record gets the same
			// creator, group and userType 0, but each gets its own recordTime.
			attendance.mark = mode == MODE_IN ? 1 : 0;
			attendance.userId = kid.id;
			attendance.createrId = user.id;
			attendance.userType = 0;
			attendance.recordTime = System.currentTimeMillis();
			attendance.groups_id = user.selectGroupId;
			attendance.groupsName = User.getSelectGroup(user.groupList, user.selectGroupId).name;
			attendance.userName = kid.name;

			attendances.add(attendance);
		}
		return attendances;
	}

	public void updateSchoolTypeViews() {
		// schoolType 1 also relabels the in and out buttons; any other type restores the normal
		// labels and shows all four service counts.
		if (User.getSelectGroup(user.groupList, user.selectGroupId).schoolType == 1) {
			// 如果是早教班，那么 特殊关注，延迟，校车 应该隐藏
			attentionCountView.setVisibility(View.GONE);
			delayedCountView.setVisibility(View.GONE);
			schoolBusCountView.setVisibility(View.GONE);
		
			personCountView.setText(getString(R.string.mc_person_count));
			inCountView.setText(getString(R.string.mc_in_count_early));
			outCountView.setText(getString(R.string.mc_out_count_early));
			
			((TextView) inSchoolView.findViewById(R.id.text)).setText(R.string.mc_in_early);
			((TextView) outSchoolView.findViewById(R.id.text)).setText(R.string.mc_out_early);
		} else {
			attentionCountView.setVisibility(View.VISIBLE);
			delayedCountView.setVisibility(View.VISIBLE);
			schoolBusCountView.setVisibility(View.VISIBLE);
			
			personCountView.setText(getString(R.string.mc_person_count));
			inCountView.setText(getString(R.string.mc_in_count));
			outCountView.setText(getString(R.string.mc_out_count));
			
			((TextView) inSchoolView.findViewById(R.id.text)).setText(R.string.mc_in);
			((TextView) outSchoolView.findViewById(R.id.text)).setText(R.string.mc_out);
		}
	}

	@Override
	public void onKidSelected(Kid kid, int position) {
		// In MODE_NORMAL a tap opens the kid's details through the host; in the other modes it
		// toggles the kid.
		if (mode == MODE_NORMAL) {

			// 跳去详情
			Bundle data = new Bundle();
			data.putSerializable("kid", kid);
			((StateCallback) hostActivity).onStateChanged(data,
					202, false, false);
		} else if (mode == MODE_IN) {
			// A tap toggles the kid. In MODE_IN a kid with mark 0 becomes 1, keeps lastMark 0 and
			// joins the selection; a second tap puts back 0 and removes it. MODE_OUT does the same
			// around mark 0.
			if (kid.mark==1) {
				kid.mark=kid.lastMark;
				selectedKids.remove(kid);
			} else {
				kid.lastMark=kid.mark;
				kid.mark = 1;
				selectedKids.add(kid);
			}
			updateSelectAllText();
			adapter.refresh();
		} else if (mode == MODE_OUT) {
			if (kid.mark == 0) {
				kid.mark=kid.lastMark;
				selectedKids.remove(kid);
			} else {
				kid.lastMark=kid.mark;
				kid.mark = 0;
				selectedKids.add(kid);
			}
			updateSelectAllText();
			adapter.refresh();
		}

	}

}
