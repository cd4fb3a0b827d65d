/*
 * On the boot-completed broadcast, starts MyWaService and schedules a repeating wakeup alarm whose
 * action is the one Alarmreceiver handles, so the service is started again on each alarm. Other
 * broadcast actions are ignored.
 */
package com.solraren.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootBroadcast extends BroadcastReceiver {

	/**
	 * Static, so it lasts only as long as the process: a new process schedules the alarm again on
	 * the next boot broadcast.
	 */
	private static boolean alarmScheduled = false;
	private String tag = "BootBroadcast";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Intent startIntent = new Intent(context, MyWaService.class);		
			context.startService(startIntent);

			if (!alarmScheduled) {
				Intent alarmintent = new Intent(context, Alarmreceiver.class);
				alarmintent.setAction("mywaserver.alarm.action");
				PendingIntent sender = PendingIntent.getBroadcast(context, 0,
						alarmintent, 0);
				AlarmManager alarm = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// The first alarm fires at the current elapsed time, which is immediately, then
				// every 10 * 1000 = 10000 ms, even while the device sleeps.
				long firstime = SystemClock.elapsedRealtime();
				alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 	firstime, 10 * 1000, sender);
				alarmScheduled = true;
			}

			if (alarmScheduled) {	
			}
		}
	}

}
