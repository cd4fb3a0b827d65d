/*
 * Once per process, after boot completes, schedules a repeating wake-up alarm that broadcasts a
 * custom action to Alarmreceiver every 20 seconds.
 */
package com.solraren.msupportservice;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class BootBroadcast extends BroadcastReceiver
{
	/**
	 * Static, so it is false again whenever the process restarts.
	 */
	private static boolean alarmStarted = false;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if(Intent.ACTION_BOOT_COMPLETED.equals(action))		
		{
			if (!alarmStarted)
			{
				Intent serviceIntent = new Intent(context, Alarmreceiver.class);
				serviceIntent.setAction("voiceservice.alarm.action");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
						serviceIntent, 0);
				AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				long firstime = SystemClock.elapsedRealtime();
				// The first trigger is now on the elapsed-realtime clock, which keeps counting
				// during sleep; the wakeup type wakes the device for each 20,000 ms repeat.
				alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, 20 * 1000, pendingIntent);
				
				alarmStarted = true;
			}
		}
	}

}
