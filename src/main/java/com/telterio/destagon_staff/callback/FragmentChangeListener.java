/*
 * Reports the fragment now shown and whether it is the root one.
 */
package com.telterio.destagon_staff.callback;

import android.support.v4.app.Fragment;

public interface FragmentChangeListener {
	void onFragmentChanged(Fragment newFragment, boolean isRootFragment);
}
