/*
 * Holds one fixed switch: isClickEnabled always returns true.
 */
package com.ag.common.media;

public class MediaUtils {

	/** Picture pages hand their clicks on to the viewer activity. */
	public static boolean isClickEnabled() {
		return true;
	}
}
