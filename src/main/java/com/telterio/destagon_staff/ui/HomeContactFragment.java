/*
 * Form screen where staff pick kids, fill meal, water, sleep, toilet, temperature, mood and
 * message fields, optionally record a voice note, and send everything as one home-contact record.
 * Sending builds a parameter map from the current form, saves it as a Work row with in-progress or
 * failed status, posts it with a WorkSendCallback and then resets the form. RecordTouchListener,
 * KidsRequestCallback and WorkSendCallback read and change this fragment's package-visible fields
 * directly, so those fields are shared state. onCreateView must load the user before initViews,
 * because loadKids reads its group id.
 */
package com.telterio.destagon_staff.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ag.cache.FreshTimeCache;
import com.ag.cache.LoginCache;
import com.ag.cache.db.dao.GroupUserDao;
import com.ag.cache.db.dao.WorkTable;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.JsonUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.media.VoiceRecordListener;
import com.ag.common.media.VoiceRecorder;
import com.ag.request.GroupService;
import com.ag.request.HomeContactService;
import com.ag.server.kg.model.Kid;
import com.ag.server.kg.model.User;
import com.ag.server.kg.model.Work;
import com.qiniu.android.http.ResponseInfo;
import com.telterio.destagon_staff.adapter.KidSelectAdapter;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.utils.DateUtils;
import com.telterio.destagon_staff.widget.ConfirmDialog;
import com.telterio.destagon_staff.widget.HorizontalListView;
import com.telterio.destagon_staff.widget.PopWindowRecord;
import com.tomatotown.app.teacher_phone.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeContactFragment extends BaseTitleFragment implements View.OnClickListener, VoiceRecordListener {
	/**
	 * These mode controls are package-visible because RecordTouchListener switches them into audio
	 * mode after a kept recording.
	 */
	ImageView keyboardModeButton;
	ImageView voiceModeButton;
	Button talkButton;
	View editLayout;
	View audioLayout;
	private ImageView audioImage;

	/**
	 * Set by saveWork before the create request is sent, so WorkSendCallback always finds the Work
	 * that belongs to the send in progress.
	 */
	Work work;
	private Spinner breakfastSpinner;
	private Spinner breakfastAddSpinner;
	private Spinner lunchSpinner;
	private Spinner lunchAddSpinner;
	private Spinner supperSpinner;
	private Spinner waterSpinner;
	private Spinner sleepSpinner;
	private Spinner fecesSpinner;
	private Spinner pissSpinner;
	private EditText animalHeatEdit;
	private EditText moodEdit;
	private EditText teacherMessageEdit;

	private HorizontalListView kidsListView;

	/**
	 * The adapter built in initViews over the selectedKids list; KidsRequestCallback also
	 * refreshes it.
	 */
	KidSelectAdapter kidsAdapter;
	/**
	 * Changed in place by updateKids and saveKidsAndReset rather than reassigned, so the list
	 * given to the adapter at construction stays the fragment's list.
	 */
	ArrayList<Kid> selectedKids;
	/**
	 * Its selectGroupId keys both the local kid cache and the group request in loadKids.
	 */
	User user;

	/**
	 * Created on the first press of the talk button and reused for later presses.
	 */
	PopWindowRecord recordPopWindow;
	/**
	 * Holds the value returned by finishRecording; RecordTouchListener keeps the recording only
	 * when it is 2 or more.
	 */
	int audioDuration;
	TextView audioLengthText;
	ScrollView scrollView;

	/**
	 * Set while the finger is outside the allowed band during a recording; on release it decides
	 * whether the recording is dropped.
	 */
	boolean cancelRecord = false;
	/**
	 * File name of the latest recording, a millisecond timestamp plus a fixed suffix. It is empty
	 * until the first recording and is used for playback, deletion and the failed-upload
	 * parameters.
	 */
	String audioResource = "";

	int[] trasIcons = new int[] { R.drawable.ic_input_tras_0,
			R.drawable.ic_input_tras_1, R.drawable.ic_input_tras_2,
			R.drawable.ic_input_tras_3, R.drawable.ic_input_tras_4,
			R.drawable.ic_input_tras_5, R.drawable.ic_input_tras_6, };

	/**
	 * Handed to VoiceRecorder.startRecording by RecordTouchListener.
	 */
	final Handler handler = new RecordHandler(this);

	/**
	 * Takes a view id rather than a flag. The voice id shows the talk button and hides both the
	 * text area and the recorded-audio area; the keyboard id shows the text area; any other id
	 * changes nothing.
	 */
	private void switchInputMode(int mode) {
		switch (mode) {
		case R.id.btn_mode_voice:
			voiceModeButton.setVisibility(View.GONE);
			keyboardModeButton.setVisibility(View.VISIBLE);
			talkButton.setVisibility(View.VISIBLE);
			audioLayout.setVisibility(View.GONE);
			editLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_mode_keyboard:
			voiceModeButton.setVisibility(View.VISIBLE);
			keyboardModeButton.setVisibility(View.GONE);
			talkButton.setVisibility(View.GONE);
			editLayout.setVisibility(View.VISIBLE);
			audioLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Each spinner gets its own adapter over the given array, with separate layouts for the closed
	 * item and the drop-down rows.
	 */
	private void setSpinnerItems(Spinner spinner, String[] items) {
		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(hostActivity,
				R.layout.item_spinner_text, items);
		spinnerAdapter
				.setDropDownViewResource(R.layout.item_spinner_down);
		spinner.setAdapter(spinnerAdapter);
	}

	/**
	 * Order matters: the params are read from the form and saved as an in-progress Work before the
	 * request goes out, and only then does resetForm clear the inputs and the kid selection.
	 */
	void sendHomeContact(String uploadToken) {
		final Map<String, String> requestParam = buildRequestParams(uploadToken);
		saveWork(requestParam, Work.STATUS_ING);
		HomeContactService.createHomeContact(hostActivity, requestParam,
				new WorkSendCallback(this));
		resetForm();
	}

	/**
	 * Does nothing once the fragment has no activity. A "key" field in the upload response
	 * replaces the passed token; if reading it throws, the passed token is kept.
	 */
	final void onResourceUploaded(String uploadToken, ResponseInfo responseInfo, JSONObject response) {
		if (getActivity() != null) {
			if (response != null && response.has("key")) {
				try {
					uploadToken = response.getString("key");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Success needs both an OK response and a non-empty token. For example, an OK response
			// with no key and an empty passed token still takes the failure branch, which saves
			// the local recording name as the resource, marks the Work failed and resets the form.
			if (responseInfo.isOK() && !TextUtils.isEmpty(uploadToken))
				sendHomeContact(uploadToken);
			else {
				DialogHelper.dismissLoading();
				final Map<String, String> failMap = buildRequestParams(audioResource);
				saveWork(failMap, Work.STATUS_FAIL);
				resetForm();
				ToastUtils.showToast(hostActivity,
						R.string.offline_work_send_hint);
			}
		}
	}

	/**
	 * The description is each kid's name followed by a comma and then two resource strings; for
	 * kids A and B it starts "A,B,". The row id returned by WorkTable is kept on work for the
	 * later delete or re-save.
	 */
	private void saveWork(Map<String, String> requestParam, int status) {
		StringBuilder descBuilder = new StringBuilder();
		for (Kid k : selectedKids) {
			descBuilder.append(k.name).append(",");
		}
		descBuilder.append(getString(R.string.hc_send)).append(getString(R.string.home_contact));
		work = new Work();
		work.createTime = System.currentTimeMillis();
		work.desc = descBuilder.toString();
		work.requestParam = JsonUtils.toJson(requestParam);
		work.type = Work.TYPE_HOMECONTACTS;
		work.status = status;
		work.id = new WorkTable(hostActivity).saveWork(work);
	}

	/** 构造请求提交参数 */
	private Map<String, String> buildRequestParams(String uploadToken) {
		// Every segment ends in "; ", so dropping the last two characters removes only the final
		// separator. For example, "A; B; " becomes "A; B".
		StringBuilder content = new StringBuilder();

		// Ids keep a trailing comma; ids 3 and 7 give "3,7,".
		StringBuilder ids = new StringBuilder();
		for (Kid k : selectedKids) {
			ids.append(k.id).append(",");
		}

		// Breakfast, lunch, water, sleep and both toilet spinners are always written. Breakfast
		// extra, lunch extra and supper are written only when their choice differs from the
		// not_value string.
		content.append(getString(R.string.hc_breakfast_send)).append("").append(
				breakfastSpinner.getSelectedItem().toString()).append("; ");
		if (!breakfastAddSpinner.getSelectedItem().toString().equals(getString(R.string.not_value))) {
			content.append(getString(R.string.hc_breakfast_add)).append("").append(
					breakfastAddSpinner.getSelectedItem().toString()).append(
					"; ");
		}
		content.append(getString(R.string.hc_lunch_send)).append("").append(
				lunchSpinner.getSelectedItem().toString()).append("; ");
		if (!lunchAddSpinner.getSelectedItem().toString().equals(getString(R.string.not_value))) {
			content.append(getString(R.string.hc_lunch_add)).append("")
					.append(lunchAddSpinner.getSelectedItem().toString())
					.append("; ");
		}
		if (!supperSpinner.getSelectedItem().toString().equals(getString(R.string.not_value))) {
			content.append(getString(R.string.hc_supper_send)).append("")
					.append(supperSpinner.getSelectedItem().toString())
					.append("; ");
		}
		content.append(getString(R.string.hc_water)).append("").append(
				waterSpinner.getSelectedItem().toString()).append("; ")
				.append(getString(R.string.hc_sleep)).append("").append(
						sleepSpinner.getSelectedItem().toString())
				.append("; ").append(getString(R.string.hc_feces_send)).append("")
				.append(fecesSpinner.getSelectedItem().toString()).append("; ")
				.append(getString(R.string.hc_piss_send)).append("").append(
						pissSpinner.getSelectedItem().toString()).append("; ");

		// Each text field is skipped when empty; the temperature gets a degree Celsius suffix.
		if (!animalHeatEdit.getText().toString().equals("")) {
			content.append(getString(R.string.hc_animal_heat)).append("")
					.append(animalHeatEdit.getText().toString())
					.append("℃; ");
		}
		if (!moodEdit.getText().toString().equals("")) {
			content.append(getString(R.string.hc_mood)).append("")
					.append(moodEdit.getText().toString()).append("; ");
		}
		if (!teacherMessageEdit.getText().toString().equals("")) {
			content.append(getString(R.string.hc_teacher_message)).append("")
					.append(teacherMessageEdit.getText().toString())
					.append("; ");
		}

		String contentStr = "";
		if (content.length() > 0)
			contentStr = content.substring(0, content.length() - 2);

		final Map<String, String> requestParam = new HashMap<>();
		requestParam.put("content", contentStr);
		requestParam.put("createrId",
				String.valueOf(LoginCache.getCurrentUserId(hostActivity)));
		requestParam.put("kid_id", ids.toString());
		// This is the upload key on the normal path, or the local recording file name when called
		// from the failure branch of onResourceUploaded.
		requestParam.put("resource", uploadToken);
		// Copied from the label that RecordTouchListener fills with the recording length and
		// clears after a cancelled recording.
		requestParam.put("length", audioLengthText.getText().toString());
		return requestParam;
	}

	/**
	 * Stamps every selected kid with the current time, writes them to the group cache with false
	 * as the last argument, then empties the shared selection and hides the kid strip.
	 */
	private void saveKidsAndReset(boolean deleted) {
		for (Kid k : selectedKids) {
			k.lastSendTime = System.currentTimeMillis();
		}
		new GroupUserDao(hostActivity).saveKids(user.selectGroupId,
				selectedKids, false);
		selectedKids.clear();
		kidsListView.setVisibility(View.GONE);
	}

	/**
	 * Makes this fragment the click listener for every control and fills the spinners from
	 * resource arrays. Supper shares the extras array, and the piss spinner reuses the feces
	 * array. It then restores the selection and loads kids without forcing a refresh.
	 */
	private void initViews(View hostView) {
		setTitleText(getString(R.string.home_contact), hostView);
		hostView.findViewById(R.id.common_title_right_text).setOnClickListener(
				this);
		setTitleRightText(getString(R.string.hc_kid_list), hostView);
		keyboardModeButton = (ImageView) hostView
				.findViewById(R.id.btn_mode_keyboard);
		voiceModeButton = (ImageView) hostView.findViewById(R.id.btn_mode_voice);
		talkButton = (Button) hostView.findViewById(R.id.btn_hold_to_talk);
		editLayout = hostView.findViewById(R.id.layout_edit);
		audioLayout = hostView.findViewById(R.id.audio);
		audioImage = (ImageView) hostView.findViewById(R.id.image_audio);
		audioLengthText = (TextView) hostView.findViewById(R.id.audio_lenght);
		hostView.findViewById(R.id.del_audio).setOnClickListener(this);
		audioImage.setOnClickListener(this);
		keyboardModeButton.setOnClickListener(this);
		voiceModeButton.setOnClickListener(this);
		talkButton.setOnClickListener(this);
		scrollView = (ScrollView) hostView.findViewById(R.id.scrollview);
		Resources resources = getResources();

		// 初始化选择儿童的listview
		kidsListView = (HorizontalListView) hostView.findViewById(R.id.show_select);
		breakfastSpinner = (Spinner) hostView.findViewById(R.id.sp_breakfast);
		setSpinnerItems(breakfastSpinner,
				resources.getStringArray(R.array.hc_food));

		breakfastAddSpinner = (Spinner) hostView
				.findViewById(R.id.sp_breakfast_add);
		setSpinnerItems(breakfastAddSpinner,
				resources.getStringArray(R.array.hc_food_late));

		lunchSpinner = (Spinner) hostView.findViewById(R.id.sp_lunch);
		setSpinnerItems(lunchSpinner,
				resources.getStringArray(R.array.hc_food));

		lunchAddSpinner = (Spinner) hostView.findViewById(R.id.sp_lunch_add);
		setSpinnerItems(lunchAddSpinner,
				resources.getStringArray(R.array.hc_food_late));

		supperSpinner = (Spinner) hostView.findViewById(R.id.sp_supper);
		setSpinnerItems(supperSpinner,
				resources.getStringArray(R.array.hc_food_late));

		waterSpinner = (Spinner) hostView.findViewById(R.id.sp_water);
		setSpinnerItems(waterSpinner, resources.getStringArray(R.array.hc_water));

		sleepSpinner = (Spinner) hostView.findViewById(R.id.sp_sleep);
		setSpinnerItems(sleepSpinner, resources.getStringArray(R.array.hc_sleep));

		fecesSpinner = (Spinner) hostView.findViewById(R.id.sp_feces);
		setSpinnerItems(fecesSpinner, resources.getStringArray(R.array.hc_feces));

		pissSpinner = (Spinner) hostView.findViewById(R.id.sp_piss);
		setSpinnerItems(pissSpinner, resources.getStringArray(R.array.hc_feces));
		animalHeatEdit = (EditText) hostView.findViewById(R.id.animal_heat);
		moodEdit = (EditText) hostView.findViewById(R.id.mood);
		teacherMessageEdit = (EditText) hostView
				.findViewById(R.id.teacher_message);
		talkButton.setOnTouchListener(new RecordTouchListener(this));
		hostView.findViewById(R.id.send).setOnClickListener(this);

		// With no arguments, or no selectKids entry, the selection starts as an empty list. Later
		// code can therefore call size() and clear() without null checks.
		if (getArguments() != null) {
			selectedKids = getArguments().getSerializable("selectKids") != null ? (ArrayList<Kid>) getArguments()
					.getSerializable("selectKids") : new ArrayList<Kid>();
		} else {
			selectedKids = new ArrayList<>();
		}
		if (selectedKids == null || selectedKids.size() == 0) {
			kidsListView.setVisibility(View.GONE);
		}
		kidsAdapter = new KidSelectAdapter(hostActivity, selectedKids);
		kidsListView.setAdapter(kidsAdapter);
		// Relies on user, which onCreateView loads before calling initViews.
		loadKids(false);

		// Registered here and in onResume, and cleared in onPause.
		VoiceRecorder.getInstance().setRecordListener(this);
	}

	/**
	 * Called by the shared recorder when a recording reaches its limit. It closes the recording
	 * popup if it is showing and lets TimeOutEnsureListener or TimeOutCancelListener decide what
	 * follows.
	 */
	@Override
	public void onMaxDuration() {
		if (recordPopWindow != null && recordPopWindow.isShowing()) {
			recordPopWindow.dismiss();
		}
		ConfirmDialog dialog = new ConfirmDialog(hostActivity);
		dialog.setMessage(R.string.hc_record_time_out);
		dialog.setPositiveButton(R.string.ensure, new TimeOutEnsureListener(this));
		
		dialog.setNegativeButton(R.string.cancel, new TimeOutCancelListener(this));
		
		dialog.show();
	}

	/**
	 * A null argument changes nothing. Otherwise the kids are copied into the existing
	 * selectedKids, and the strip is shown only when at least one kid is chosen.
	 */
	public void updateKids(ArrayList<Kid> selectedKids) {
		if (selectedKids != null) {
			if (selectedKids.size() > 0) {
				kidsListView.setVisibility(View.VISIBLE);
			} else {
				kidsListView.setVisibility(View.GONE);
			}
			this.selectedKids.clear();
			this.selectedKids.addAll(selectedKids);
			kidsAdapter.setKids(selectedKids);
		}
	}

	/**
	 * Requests fresh kids only if the last kids refresh fell on a different day, the cached list
	 * is null or empty, or refresh is true; otherwise it does nothing. The request is built from
	 * today's start in milliseconds, and KidsRequestCallback dismisses the loading dialog shown
	 * here.
	 */
	public void loadKids(boolean refresh) {
		GroupUserDao dao = new GroupUserDao(hostActivity);
		List<Kid> localKids = dao.getKids(user.selectGroupId);
		if (DateUtils.isDifferentDay(FreshTimeCache.getFreshTime(hostActivity, "kids"),
				System.currentTimeMillis()) || localKids == null || localKids.size() == 0
				|| refresh) {
			DialogHelper.showLoading(hostActivity, true);
			try {
				GroupService.getGroupInfoByGroupIdAndDate(hostActivity,
						user.selectGroupId,
						DateUtils.getDayStartMillis(System.currentTimeMillis()), 1L,
						new KidsRequestCallback(this));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Every spinner goes back to its first item, mood and message are cleared, and temperature
	 * returns to 36.5 so the range check passes by default.
	 */
	public void resetForm() {
		breakfastSpinner.setSelection(0);
		breakfastAddSpinner.setSelection(0);
		lunchSpinner.setSelection(0);
		lunchAddSpinner.setSelection(0);
		supperSpinner.setSelection(0);
		waterSpinner.setSelection(0);
		sleepSpinner.setSelection(0);
		fecesSpinner.setSelection(0);
		pissSpinner.setSelection(0);

		// 提交之后删除全部心情
		moodEdit.setText("");
		teacherMessageEdit.setText("");
		// 恢复默认值
		animalHeatEdit.setText("36.5");

		// 切换回键盘模式
		switchInputMode(R.id.btn_mode_keyboard);

		// 重置已选择儿童
		saveKidsAndReset(true);
		// The adapter now gets the emptied list, so the strip shows no kids.
		kidsAdapter.setKids(selectedKids);
	}

	/*----------------------------------------------以下是点击事件------------------------------*/
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_mode_keyboard:
			// Keyboard mode also raises the soft keyboard on the message field; voice mode hides
			// it.
			InputUtils.showSoftInput(this.getActivity(), teacherMessageEdit);
			switchInputMode(v.getId());
			break;
		case R.id.btn_mode_voice:
			InputUtils.hideSoftInput(this.getActivity(), new View[]{teacherMessageEdit});
			switchInputMode(v.getId());
			break;
		case R.id.image_audio:
			VoiceRecorder.getInstance().play(getActivity(), audioResource,
					audioImage, 1);
			break;
		// Deleting releases the recorder and returns to voice mode so the talk button shows again.
		// audioResource still holds the old name.
		case R.id.del_audio:
			VoiceRecorder.getInstance().release();
			switchInputMode(R.id.btn_mode_voice);
			break;
		case R.id.send:
			// An empty selection is reported before the temperature is checked.
			if (selectedKids.size() == 0) {
				ToastUtils.showToast(hostActivity,
						R.string.hc_pleace_select_send_kid);
				return;
			}
			// Bounds are inclusive: 34 and 42 pass, 33.9 and 42.1 are rejected, and so are an empty
			// field and text that is no number.
			double heat;
			try {
				heat = Double.parseDouble(animalHeatEdit.getText().toString());
			} catch (NumberFormatException e) {
				heat = 0;
			}
			if (heat < 34 || heat > 42) {
				ToastUtils.showToast(hostActivity,
						R.string.hc_animal_heat_error);
				return;
			}
			// Names are joined with ", " and the last two characters are cut, so A and B give "A,
			// B". The empty check above guarantees at least one name, so the cut never goes below
			// zero.
			StringBuilder nameBuilder = new StringBuilder();
			for (Kid k : selectedKids) {
				nameBuilder.append(k.name + ", ");
			}
			ConfirmDialog confirmDialog = new ConfirmDialog(hostActivity);
			confirmDialog.setMessage(getString(R.string.hc_if_to)
					+ nameBuilder.toString().substring(0,
							nameBuilder.toString().length() - 2)
					+ getString(R.string.hc_send_message));
			// Only the positive button goes on to send, through SendConfirmListener; the negative
			// button just closes the dialog.
			confirmDialog.setPositiveButton(R.string.ensure, new SendConfirmListener(this));
			confirmDialog.setNegativeButton(R.string.cancel, null);
			confirmDialog.show();
			break;
		// Passes the current selection to the host activity under the selectKids key, which
		// initViews reads back. The host must implement StateCallback or the cast throws
		// ClassCastException.
		case R.id.common_title_right_text:
			Bundle args = new Bundle();
			args.putSerializable("selectKids", selectedKids);
			((StateCallback) hostActivity).onStateChanged(args,
					301, false, false);
			break;
		}
	}

	/*-----------------------------------------------以下是生命周期方法---------------------------*/
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Loaded before initViews, because loadKids inside it reads user.selectGroupId.
		user = LoginCache.getCurrentUser(hostActivity);
		View view = inflater.inflate(R.layout.home_contact_fragment, null);
		initViews(view);
		// Resize mode shrinks the window above the soft keyboard instead of covering the form.
		hostActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		return view;
	}

	@Override
    public void onPause() {
		// Detaches from the shared recorder while paused; onResume attaches again.
		VoiceRecorder.getInstance().setRecordListener(null);
		VoiceRecorder.getInstance().release();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		VoiceRecorder.getInstance().setRecordListener(this);
	}
}
