/*
 * A single shared instance is created lazily. init puts it in front of whatever default handler
 * already exists. Each crash is logged and then passed on to that earlier handler, so its normal
 * handling still runs.
 */
package com.telterio.destagon_staff.crash;

import android.content.Context;
import android.util.Log;

/**
 * Installs itself as the process's uncaught-exception handler: logs the crash, then hands it on to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler previous;

	/**
	 * synchronized so that two threads cannot each create an instance.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// Skips a repeat call; otherwise previous would become this handler itself and every crash
		// would loop back into uncaughtException forever.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			previous = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, logging is all that happens.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
