package com.solraren.supportservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives BootBroadcast's repeating alarm and starts LocalService, so it comes back when killed.
 */
public class Alarmreceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("voiceservice.alarm.action".equals(intent.getAction())) {
			context.startService(new Intent(context, LocalService.class));
		}
	}
}
