/*
 * MainActivity's version opens ChildActivity for result, using fragId as the request code and
 * ignoring isNext and clearStack.
 */
package com.telterio.destagon_staff.callback;

import android.os.Bundle;

/**
 * A host that shows the page with the given id and arguments; isNext keeps the replaced page on the
 * back stack, clearStack empties it first.
 */
public interface StateCallback {
	void onStateChanged(Bundle arg, int fragId, boolean isNext, boolean clearStack);
}
