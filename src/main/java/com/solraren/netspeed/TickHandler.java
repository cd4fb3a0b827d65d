/*
 * Every 100 ms it sets the current site's progress percent and its speed in bytes per millisecond,
 * then notifies the listener. For example, 524288 bytes after 1000 ms gives 50 and 524.288. It
 * always reschedules itself, and WorkHandler restarts or cancels it for each site.
 */
package com.solraren.netspeed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class TickHandler extends Handler {
	final SpeedTester owner;

	TickHandler(SpeedTester speedtester) {
		super();
		owner = speedtester;
	}

	public final void handleMessage(Message message) {
		if (owner.listener != null) {
			((SiteInfo) owner.sites.get(owner.currentIndex)).progress =
					Math.min(owner.bytesReceived * 100 / 1048576, 100);
			long l = SystemClock.uptimeMillis() - ((SiteInfo) owner.sites.get(owner.currentIndex)).startTime;
			if (l > 0L)
				((SiteInfo) owner.sites.get(owner.currentIndex)).speed = (double) owner.bytesReceived
						/ (double) l;
			owner.listener.onProgress(owner.currentIndex);
		}
		owner.tickHandler.sendEmptyMessageDelayed(0, 100L);
	}
}
