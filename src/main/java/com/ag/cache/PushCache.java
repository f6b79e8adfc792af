/*
 * Remembers push ids already seen, with one comma-delimited string per kind in the "push_cache"
 * preferences. Each add method returns true for a new id and false for a repeat.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class PushCache {

	public static void clearPushCache(Context context) {
		context.getSharedPreferences("push_cache", Context.MODE_PRIVATE)
				.edit().clear().commit();
	}

	public static boolean addMsgId(Context context, long id) {
		if (id < 0) {
			// Negative ids are reported as new but never stored, so they are never treated as
			// repeats.
			return true;
		}
		SharedPreferences pre = context.getSharedPreferences("push_cache",
				Context.MODE_PRIVATE);
		// The string starts as "," and every id is followed by a comma, so searching for ",id,"
		// matches whole ids only. After adding 12 the string is ",12,", and 123 is still new
		// because ",123," is absent.
		String idStrings = pre.getString("msg_ids", ",");
		String current = "," + id + ",";
		if (!idStrings.contains(current)) {
			SharedPreferences.Editor editor = pre.edit();
			// The string grows by one entry per new id until clearPushCache empties the file.
			idStrings += id + ",";
			editor.putString("msg_ids", idStrings);
			editor.commit();
			return true;
		}
		return false;
	}

	public static boolean addNotificationId(Context context, long id) {
		SharedPreferences pre = context.getSharedPreferences("push_cache",
				Context.MODE_PRIVATE);
		String idStrings = pre.getString("notification_ids", ",");
		String current = "," + id + ",";
		if (!idStrings.contains(current)) {
			SharedPreferences.Editor editor = pre.edit();
			idStrings += id + ",";
			editor.putString("notification_ids", idStrings);
			editor.commit();
			return true;
		}
		return false;
	}

	public static boolean addHomeContactsId(Context context, long id) {
		SharedPreferences pre = context.getSharedPreferences("push_cache",
				Context.MODE_PRIVATE);
		String idStrings = pre.getString("homeContacts_ids", ",");
		String current = "," + id + ",";
		if (!idStrings.contains(current)) {
			SharedPreferences.Editor editor = pre.edit();
			idStrings += id + ",";
			editor.putString("homeContacts_ids", idStrings);
			editor.commit();
			return true;
		}
		return false;
	}

	public static boolean addAttendanceId(Context context, long id) {
		SharedPreferences pre = context.getSharedPreferences("push_cache",
				Context.MODE_PRIVATE);
		String idStrings = pre.getString("attendance_ids", ",");
		String current = "," + id + ",";
		if (!idStrings.contains(current)) {
			SharedPreferences.Editor editor = pre.edit();
			idStrings += id + ",";
			editor.putString("attendance_ids", idStrings);
			editor.commit();
			return true;
		}
		return false;
	}
}
