/*
 * Stores refresh timestamps per key in the "fresh_time" preferences; a missing key reads as 0.
 */
package com.ag.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class FreshTimeCache {

    public static long getFreshTime(Context context, String key) {
        return context.getSharedPreferences("fresh_time", Context.MODE_PRIVATE).getLong(key, 0);
    }
    public static void clearFreshTimes(Context context){
		context.getSharedPreferences("fresh_time", Context.MODE_PRIVATE).edit().clear().commit();
	}

    public static void saveFreshTime(Context context, String key, long time) {
        SharedPreferences pres = context.getSharedPreferences("fresh_time", Context.MODE_PRIVATE);
        // Only a later time replaces the stored one, except for "kids", which always overwrites.
        // With 100 stored, saving 90 is ignored unless the key is "kids".
        if(key.equals("kids")  || time > pres.getLong(key, 0)) {
            pres.edit().putLong(key,time).commit();
        }
    }

}
