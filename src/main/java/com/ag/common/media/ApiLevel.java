/*
 * Answers whether the running platform's API level reaches the level a feature needs, by comparing
 * Build.VERSION.SDK_INT with a platform version code.
 */
package com.ag.common.media;

import android.os.Build;

/**
 * Platform features by API level.
 */
public class ApiLevel {

	/** VideoView.setOnInfoListener needs API 17. */
	public static boolean supportsVideoInfo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/** WebView.removeJavascriptInterface needs API 11. */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
