/*
 * Reloads the history screen when a RecordChanged broadcast arrives, unless that screen reports a
 * delete in progress.
 */
package com.solraren.cmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ActivityItemHistory$Receive extends BroadcastReceiver{
	final ActivityItemHistory history;
	public ActivityItemHistory$Receive(ActivityItemHistory history) {
		super();
		this.history = history;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ActivityItemHistory", "onReceive----> receive changed message:" + intent.getAction());
		// Reload is skipped while the history screen is deleting.
		if ((intent.getAction().equals("com.solraren.supportservice.LocalService.RecordChanged"))&&(!history.isDeleting())) {
				history.reloadItems();
		}		
	}
	
}
