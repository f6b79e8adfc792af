/*
 * Implemented by ShareMenu users. The scene is the index of the tapped entry in the menu's arrays.
 */
package com.telterio.destagon_staff.widget;

/**
 * Told which entry of a ShareMenu was picked: 0 WeChat chat, 1 WeChat timeline.
 */
public interface OnShareListener {
	void shareTo(int scene);
}
