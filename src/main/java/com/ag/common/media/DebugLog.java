/*
 * Writes debug text at error level, tagged with the caller's simple class name.
 */
package com.ag.common.media;

import android.util.Log;

public class DebugLog
{
	public static void log(Class<? extends Object> clazz, String content){
		Log.e(clazz.getSimpleName(), "----kg---- "+clazz.getSimpleName()+" ---- "+content);
	}
}
