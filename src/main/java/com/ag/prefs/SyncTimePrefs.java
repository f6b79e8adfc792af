/*
 * Records when kid info and kid group data were last saved, each as the current epoch-millisecond
 * time under its own key in the app's default SharedPreferences.
 */
package com.ag.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SyncTimePrefs {

    public static void saveLastKidInfoTime(Context mContext) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("last_kid_info_time", System.currentTimeMillis());
        // commit() writes to storage synchronously before returning, so a read right after this
        // call sees the new time.
        editor.commit();
    }

	public static void saveLastKidGroupTime(Context mContext) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("last_kid_group_time", System.currentTimeMillis());
		editor.commit();
	}

}
