/*
 * Restarts MyWaService each time the repeating alarm action set up by BootBroadcast arrives, and
 * ignores any other action.
 */
package com.solraren.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Alarmreceiver extends BroadcastReceiver{
    private String tag = "Alarmreceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("mywaserver.alarm.action"))
        {        
            Intent StartIntent = new Intent(context, MyWaService.class);
            // If the service is already running, this delivers another start command to it rather
            // than creating a second instance.
            context.startService(StartIntent);
        }  
    }
}
