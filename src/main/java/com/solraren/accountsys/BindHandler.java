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
			activity.showBindDialog();
			activity.startCountdown();
			break;
		case 17:
			activity.showError((String) msg.obj);
			break;
		case 18:
			ActivityAccountBind.resetCountdown();
			break;
		case 19:
			activity.onBindResult();
			break;
		default:
			break;
		}
	}
}
