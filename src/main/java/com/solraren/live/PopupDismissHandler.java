/*
 * Closes the InfoBar popup when any message arrives; InfoBar posts message 1 with a five-second
 * delay and reposts it on keys.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class PopupDismissHandler extends Handler {
	final InfoBar owner;
	
	PopupDismissHandler(InfoBar infoBar) {
		this.owner = infoBar;
	}
	
	@Override
	public final void handleMessage(Message message) {
		owner.dismiss();
	}
}
