/*
 * Routes messages 16 to 19 to the bind activity: store and show a new bind code and restart the
 * countdown, show an error text, request a refresh, or update the countdown; other codes are
 * ignored.
 */
package com.solraren.accountsys;

import android.os.Handler;
import android.os.Message;

final class BindHandler extends Handler {
	final ActivityAccountBind activity;

	BindHandler(ActivityAccountBind activity) {
		super();
		this.activity = activity;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 16:

			this.activity.qrContent = ((String) msg.obj);
			ActivityAccountBind.showBindCode(activity);
			ActivityAccountBind.restartCountdown(activity);
			break;
		case 17:
			ActivityAccountBind.showBindError(activity, (String) msg.obj);
			break;
		case 18:
			ActivityAccountBind.requestBindRefresh();
			break;
		case 19:
			ActivityAccountBind.updateCountdown(activity);
			break;
		default:
			break;
		}
	}
}
