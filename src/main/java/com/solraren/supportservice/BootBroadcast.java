/*
 * On boot completion, schedules a repeating wakeup alarm that broadcasts voiceservice.alarm.action
 * to Alarmreceiver every 20 seconds of elapsed time, starting immediately.
 */
package com.solraren.supportservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootBroadcast extends BroadcastReceiver {
	private static boolean alarmScheduled;

	static {
		BootBroadcast.alarmScheduled = false;
	}

	public BootBroadcast() {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!"android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			return;
		}

		// The static flag stops rescheduling within one process; it starts false again whenever
		// the process is restarted.
		if(!BootBroadcast.alarmScheduled) {
			Intent alarmIntent = new Intent(context, Alarmreceiver.class);
			alarmIntent.setAction("voiceservice.alarm.action");
			// Request code 0 and flags 0 mean repeated calls get the same matching PendingIntent.
			PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
			((AlarmManager)context.getSystemService("alarm")).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 20000L, broadcast);
			BootBroadcast.alarmScheduled = true;
		}

		boolean scheduled = BootBroadcast.alarmScheduled;
	}
}
