/*
 * Runs on the tester thread. Message 256 fetches the site list and starts the chain, and message
 * 512 tests the current site, reports it, and schedules 512 again for the next site.
 */
package com.solraren.netspeed;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

final class WorkHandler extends Handler {
	final SpeedTester owner;

	WorkHandler(SpeedTester speedtester) {
		super();
		owner = speedtester;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 256:
			String url = (String) message.obj;
			owner.sites = SiteListFetcher.fetchSites(url);
			boolean flag = true;
			if (owner.sites != null && owner.sites.size() != 0) {
				Log.e("NetSpeed", "mWebSiteList size = " + owner.sites.size());
				owner.currentIndex = 0;
				// Testing starts 20 ms after the list loads.
				owner.workHandler.sendEmptyMessageDelayed(512, 20L);
			} else
				flag = false;
			if (owner.listener != null)
				owner.listener.onListLoaded(flag);
			break;
		case 512:
			if (owner.sites == null || owner.currentIndex < 0
					|| owner.currentIndex >= owner.sites.size()) {
				if (owner.listener != null) {
					// currentIndex becomes -1 and onAllDone fires only when a listener is set.
					owner.currentIndex = -1;
					owner.listener.onAllDone();
				}
				return;
			}
			if (owner.listener != null)
				owner.listener.onSiteStart(owner.currentIndex);
			SiteInfo siteinfo = (SiteInfo) owner.sites.get(owner.currentIndex);
			long l = SystemClock.uptimeMillis();
			boolean flag1 = owner.resolveUrls(siteinfo);
			siteinfo.resolveTime = SystemClock.uptimeMillis() - l;
			// For example, a 1500 ms resolve gives level 2.
			siteinfo.resolveLevel = siteinfo.resolveTime <= 1000L ? 3 : siteinfo.resolveTime <= 2000L ? 2 : 1;
			long l1 = SystemClock.uptimeMillis();
			siteinfo.startTime = l1;
			owner.tickHandler.removeCallbacksAndMessages(null);
			// Ticks start 200 ms after the site's start time and are cancelled once the result is
			// set.
			owner.tickHandler.sendEmptyMessageDelayed(0, 200L);
			boolean flag2;
			if (flag1) {
				if (owner.listener != null)
					owner.listener.onDownloadPhase(owner.currentIndex);
				flag2 = owner.testDownload(siteinfo);
				// After halt, returning here sends no result and no next message, which ends the
				// chain.
				if (owner.stopped)
					return;
				if (flag2) {
					siteinfo.downloadTime = SystemClock.uptimeMillis() - l1;
					// Bytes per millisecond: 2000 ms gives 524.288 and level 3, and 4000 ms gives
					// 262.144 and level 2.
					siteinfo.speed = 1048576D / (double) siteinfo.downloadTime;
					siteinfo.speedLevel = siteinfo.speed >= 400D ? 3
							: siteinfo.speed >= 200D ? 2 : 1;
				} else {
					siteinfo.downloadTime = 0L;
					siteinfo.speed = 0.0D;
					siteinfo.speedLevel = -1;
				}
			} else {
				siteinfo.downloadTime = SystemClock.uptimeMillis() - l1;
				// A failed resolve also marks resolveLevel -1, overriding the level computed from
				// its timing.
				siteinfo.resolveLevel = -1;
				siteinfo.speed = 0.0D;
				siteinfo.speedLevel = -1;
				flag2 = false;
			}
			owner.tickHandler.removeCallbacksAndMessages(null);
			siteinfo.endTime = SystemClock.uptimeMillis();
			siteinfo.progress = 100;
			if (owner.listener != null)
				owner.listener.onSiteResult(owner.currentIndex, flag2);
			owner.currentIndex = 1 + owner.currentIndex;
			// Once the index passes the end, the next 512 message ends in onAllDone.
			owner.workHandler.sendEmptyMessageDelayed(512, 20L);
			break;
		}
	}
}
