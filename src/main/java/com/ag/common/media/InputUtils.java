/*
 * Static helpers with no shared state: a connectivity check that can toast when offline, an intent
 * flag, an input length cap, showing and hiding the soft keyboard, a dial intent, a phone-number
 * pattern check and the device's ANDROID_ID.
 */
package com.ag.common.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Network, intent, keyboard and input helpers shared by the screens and the request layer.
 */
public class InputUtils {

	public static boolean checkNetwork(Context context, boolean showToast) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as no network rather than throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that exists but is not yet connected counts as offline.
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			ToastUtils.showNoNetToast(context);
		}
		return connected;
	}

	/**
	 * Lets the app's broadcasts and screens reach it even while it is stopped.
	 */
	public static void prepareIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
	}

	public static void limitLength(EditText edit, Activity activity, int max) {
		// Replaces any filters the field already had with this single cap, so an earlier filter is
		// dropped; max counts characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public static void showSoftInput(Activity activity, EditText edit) {
		// Focus comes first so the keyboard attaches to this field; SHOW_IMPLICIT marks the
		// request as not made directly by the user.
		edit.requestFocus();
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftInput(Activity activity, View... views) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		for (View view : views) {
			// Each view's window token names its window, so one attached view per window is
			// enough.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void callPhone(Activity activity, String number) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	public static boolean isPhoneNumber(String text) {
		// matches() needs the whole text to fit: eleven digits, a leading 1, then 3 to 9; e.g.
		// 13812345678 passes, 12812345678 and 1381234567 fail.
		return text != null && text.matches("1[3-9]\\d{9}");
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
