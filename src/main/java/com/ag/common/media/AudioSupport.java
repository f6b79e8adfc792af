/*
 * Tells whether the running platform's API level reaches the one the AAC recorder encoder needs.
 */
package com.ag.common.media;

import android.os.Build;

public class AudioSupport {

	/** The AAC encoder of MediaRecorder needs API 10. */
	public static boolean isAacSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1;
	}
}
