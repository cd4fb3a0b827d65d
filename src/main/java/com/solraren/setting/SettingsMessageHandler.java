/*
 * Handles messages for the common settings page. A message whose what is 4097 refreshes the page's
 * time display through refreshTime. Every message, handled or not, is then passed on to the base
 * Handler.
 */
package com.solraren.setting;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.AbsoluteLayout;

import com.solraren.common.FocusMover;

final class SettingsMessageHandler extends Handler {

	final ActivitySettingsCommon page;

	SettingsMessageHandler(final ActivitySettingsCommon account) {
		this.page = account;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4098: {
			if (1 == msg.arg2) {
				AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) msg.obj;
				if (100 > (SystemClock.currentThreadTimeMillis() - page.focusHelper.getStartTime())) {
					SystemClock.currentThreadTimeMillis();
					page.focusHelper.getStartTime();
					FocusMover mover = page.focusHelper;
					int x = param.x;
					int y = param.y;
					int width = param.width;
					int height = param.height;
					int focusId = msg.arg1;
				} else {
					FocusMover mover = page.focusHelper;
					int x = param.x;
					int y = param.y;
					int width = param.width;
					int height = param.height;
					int focusId = msg.arg1;
				}
			}
		}
			break;
		case 4097:
			page.refreshTime();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
