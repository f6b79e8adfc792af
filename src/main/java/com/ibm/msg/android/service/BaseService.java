/*
 * Returns no binder, so subclasses are used through startService and a bind gets no interface.
 */
package com.ibm.msg.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's background services, which are started, not bound.
 */
public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
