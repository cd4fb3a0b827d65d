/*
 * Handler for the detail screen's messages. It acts only on what 4099 with arg2 of 1, where obj
 * must be AbsoluteLayout.LayoutParams, and compares the thread time since the focus image helper's
 * start time against 100 ms.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.AbsoluteLayout;

final class ItemDetailHandler extends Handler {
    final ActivityItemDetailList activity;
    
    ItemDetailHandler(ActivityItemDetailList activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 4099:
			if (1 == msg.arg2) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) msg.obj;
				long time = SystemClock.currentThreadTimeMillis();
				if (100 > (time - activity.focusImageHelper.getStartTime())) {
					time = SystemClock.currentThreadTimeMillis();
					time = time - activity.focusImageHelper.getStartTime();
				}
			}
			break;
		default:
			break;
		}
    }
}
