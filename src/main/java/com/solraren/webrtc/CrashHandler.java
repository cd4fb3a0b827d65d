package com.solraren.webrtc;

import android.util.Log;

/**
 * An uncaught exception anywhere in the process ends the call (the peer is told "bye") before
 * the handler that was in place before takes it.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final ActivitySNSVoiceTalking activity;
	private final Thread.UncaughtExceptionHandler previous;

	CrashHandler(ActivitySNSVoiceTalking activity) {
		this.activity = activity;
		this.previous = Thread.getDefaultUncaughtExceptionHandler();
	}

	public void uncaughtException(Thread thread, Throwable e) {
		Log.e("ActivitySNSVoiceTalking", "uncaught in " + thread.getName(), e);
		try {
			activity.release(true);
		} catch (Throwable t) {
			Log.e("ActivitySNSVoiceTalking", "release failed", t);
		}
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
