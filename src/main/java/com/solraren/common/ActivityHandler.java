/*
 * Passes every message delivered here to the activity's handleMessage, printing and swallowing any
 * Exception so it never propagates out of dispatch.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {

	final XActivity activity;
	
	ActivityHandler(XActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void dispatchMessage(Message msg) {
		try {
			activity.handleMessage(msg);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
