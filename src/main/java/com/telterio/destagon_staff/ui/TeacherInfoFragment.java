/*
 * Builds the teacher's profile page from the cached login user and routes each tap. Profile rows
 * open other states through the host's StateCallback. The phone row opens a password dialog whose
 * reply PasswordCheckCallback handles. The avatar starts a pick, crop and upload chain that runs
 * through onActivityResult. The user, dialog and errorText fields are package-visible because the
 * callbacks read them.
 */
package com.telterio.destagon_staff.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ag.cache.LoginCache;
import com.ag.common.media.DialogHelper;
import com.ag.common.media.InputUtils;
import com.ag.common.media.ToastUtils;
import com.ag.common.upload.ChatUploader;
import com.ag.request.UserApi;
import com.ag.server.kg.model.User;
import com.ag.ui.widget.image.AvatarLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.telterio.destagon_staff.callback.StateCallback;
import com.telterio.destagon_staff.ui.teacher.ClipActivity;
import com.telterio.destagon_staff.widget.CommonDialog;
import com.tomatotown.app.teacher_phone.R;

import org.json.JSONObject;

import java.io.File;

/**
 * The teacher's own page ("me"): avatar, name and phone, the profile fields, the pages of the
 * profile and settings, and log out. The phone is changed only after the password is checked in a
 * dialog; a new avatar is picked, cropped in ClipActivity, uploaded and saved on the profile.
 */
public class TeacherInfoFragment extends BaseTitleFragment implements View.OnClickListener {
	/**
	 * Request codes that tell the two activity results apart in onActivityResult.
	 */
	private static final int PICK_PICTURE = 1;
	private static final int CLIP_PICTURE = 2;
	/** Row, page id, ModifyInfoFragment mode (0: the page takes no arguments). */
	private static final int[][] ROWS = { { R.id.signature, 102, 1 }, { R.id.home_address, 102, 2 },
			{ R.id.duty, 102, 3 }, { R.id.education, 102, 5 }, { R.id.school, 102, 6 },
			{ R.id.work_phone, 102, 11 }, { R.id.more_info, 101, 0 }, { R.id.change_pwd, 103, 0 },
			{ R.id.feedback, 105, 0 }, { R.id.about, 106, 0 } };

	/**
	 * Reloaded from LoginCache on each resume. The click handlers read its id and phone number.
	 */
	User user;
	/**
	 * A new dialog is created each time by showPwdDialog. PasswordCheckCallback dismisses it on
	 * success.
	 */
	CommonDialog dialog;
	/**
	 * The password dialog's error line, where PasswordCheckCallback writes its messages.
	 */
	TextView errorText;
	private EditText pwdEdit;
	private View root;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.teacher_info_fragment, container, false);
		setTitleText(getString(R.string.main_tab_me), root);
		root.findViewById(R.id.avatar).setOnClickListener(this);
		root.findViewById(R.id.change_phone).setOnClickListener(this);
		root.findViewById(R.id.logout).setOnClickListener(this);
		// Every ROWS entry shares this fragment's click handler, which finds the row again by its
		// view id.
		for (int[] row : ROWS) {
			root.findViewById(row[0]).setOnClickListener(this);
		}
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here picks up values changed on the pages opened from this one.
		resetForm();
	}

	/**
	 * Draws the page from the cached user.
	 */
	void resetForm() {
		user = LoginCache.getCurrentUser(hostActivity);
		// Without a cached user nothing is drawn, and the rows keep what the layout holds.
		if (user == null) {
			return;
		}
		new AvatarLoader(hostActivity).displayUserAvatarUrl(user.avatar,
				(ImageView) root.findViewById(R.id.avatar), user.gender);
		((TextView) root.findViewById(R.id.name)).setText(user.name);
		setItem(R.id.signature, R.string.ti_signature, user.des);
		setItem(R.id.home_address, R.string.ti_home_address, user.familyAddress);
		setItem(R.id.duty, R.string.ti_duty, user.jobTitle);
		setItem(R.id.education, R.string.ti_education, user.education);
		setItem(R.id.school, R.string.ti_school, user.university);
		setItem(R.id.work_phone, R.string.ti_work_telephone, user.workphone);
		// Rows passed null get an empty content text, and every row shows its right arrow.
		setItem(R.id.more_info, R.string.ti_more_info, null);
		setItem(R.id.change_pwd, R.string.change_pwd, null);
		setItem(R.id.change_phone, R.string.ti_change_phone_number, user.phoneNumber);
		setItem(R.id.feedback, R.string.feedback, null);
		setItem(R.id.about, R.string.about, null);
	}

	private void setItem(int rowId, int nameRes, String content) {
		// Each row is a common item layout, so its name, content and arrow views share ids across
		// rows and are looked up inside the row.
		View row = root.findViewById(rowId);
		((TextView) row.findViewById(R.id.common_item_name)).setText(nameRes);
		((TextView) row.findViewById(R.id.common_item_content)).setText(content == null ? "" : content);
		row.findViewById(R.id.common_item_right_arrow).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.avatar) {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
					PICK_PICTURE);
		} else if (id == R.id.change_phone) {
			showPwdDialog();
		} else if (id == R.id.dialog_cancel) {
			// The cancel and ensure ids belong to the password dialog, which sets this fragment as
			// their click listener.
			dialog.dismiss();
		} else if (id == R.id.dialog_ensure) {
			// PasswordCheckCallback dismisses this loading on every result.
			DialogHelper.showLoading(hostActivity);
			UserApi.checkPwd(hostActivity, user.phoneNumber, pwdEdit.getText().toString(),
					new PasswordCheckCallback(this));
		} else if (id == R.id.logout) {
			// Logout is sent with the device id, and the app returns to login at once without
			// waiting for the reply.
			UserApi.logout(hostActivity, user.id, InputUtils.getDeviceId(hostActivity), new EmptyRequestCallback(this));
			((MainActivity) hostActivity).backToLogin();
		} else {
			// A row with a non-zero mode passes that mode, plus its current content text as str,
			// to the next page. A mode 0 row passes no bundle. For example, the duty row opens
			// page 102 with mode 3 and the job title shown in that row.
			for (int[] row : ROWS) {
				if (row[0] == id) {
					Bundle arg = null;
					if (row[2] != 0) {
						arg = new Bundle();
						arg.putInt("mode", row[2]);
						arg.putString("str", ((TextView) v.findViewById(R.id.common_item_content)).getText().toString());
					}
					((StateCallback) hostActivity).onStateChanged(arg, row[1], true, false);
				}
			}
		}
	}

	private void showPwdDialog() {
		// Building the dialog afresh keeps errorText and pwdEdit pointing at the dialog that is in
		// view.
		dialog = new CommonDialog(hostActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.check_pwd_dialog);
		errorText = (TextView) dialog.findViewById(R.id.dialog_error);
		pwdEdit = (EditText) dialog.findViewById(R.id.dialog_pwd);
		dialog.findViewById(R.id.dialog_ensure).setOnClickListener(this);
		dialog.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		dialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or crop ends the chain here.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// The picked picture's file path goes to ClipActivity, whose result comes back under
		// CLIP_PICTURE.
		if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
			Intent clip = new Intent(hostActivity, ClipActivity.class);
			clip.putExtra("avatar_path", picturePath(data.getData()));
			startActivityForResult(clip, CLIP_PICTURE);
		} else if (requestCode == CLIP_PICTURE) {
			// Nothing is read from data here. The upload takes the fixed avator file in the image
			// cache directory.
			DialogHelper.showLoading(hostActivity);
			new ChatUploader(hostActivity, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// A null response gives a null key, which onAvatarUploaded treats as a
					// failure.
					onAvatarUploaded(info, response == null ? null : response.optString("key"));
				}
			}).uploadWithPicToken(new File(com.nostra13.universalimageloader.utils.StorageUtils.getImageCacheDirectory(hostActivity), "/avator")
					.getAbsolutePath());
		}
	}

	/**
	 * Saves the uploaded picture's key as the avatar; ChangeResultCallback caches the user.
	 */
	final void onAvatarUploaded(ResponseInfo info, String key) {
		// On failure the loading shown before the upload is dismissed here, and a toast reports
		// it.
		if (!info.isOK() || TextUtils.isEmpty(key)) {
			DialogHelper.dismissLoading();
			ToastUtils.showToast(hostActivity, R.string.request_fail);
			return;
		}
		// Only avatar is set on changes, so the update sends just that field. The held user object
		// is also changed in place.
		User changes = new User();
		changes.avatar = key;
		user.avatar = key;
		UserApi.updateUserInfo(hostActivity, user.id, changes, null, 2, new ChangeResultCallback(this));
	}

	/**
	 * The file path of a picked picture: a file Uri's own path, else the media store's.
	 */
	private String picturePath(Uri uri) {
		// A file Uri already carries the path, so the media store is not queried.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// Other Uris are looked up by their DATA column. The method returns null when the resolver
		// gives no cursor or the cursor has no row.
		Cursor cursor = hostActivity.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		// The cursor is closed on every path, including when reading from it throws.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
