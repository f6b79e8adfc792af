/*
 * Reads the app's own version name from the package manager.
 */
package com.ag.common.media;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfo {

	public static String getVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string is returned when the package manager can't find the app's own
			// package.
			return "";
		}
	}
}
