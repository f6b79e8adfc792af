/*
 * One method with no arguments and no result, for handing a single action to other code.
 */
package com.ag.ui.widget;

public interface Callback {
	void onAction();
}
