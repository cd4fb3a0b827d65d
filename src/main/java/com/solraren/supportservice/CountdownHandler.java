/*
 * Runs the once-per-second countdown shown by a booking event activity. Each message 1 lowers
 * countdownSeconds, shows the new value and schedules the next tick. When the count reaches zero,
 * the booked app is started and the activity finishes.
 */
package com.solraren.supportservice;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

final class CountdownHandler extends Handler
{
	final ActivityBookingEvent activity;
	
	CountdownHandler(ActivityBookingEvent act){
		this.activity = act;
	}
	
	public final void handleMessage(Message msg){
		switch(msg.what){
		case 1:		//countdown
			// Decrementing comes first. Starting at 3, the ticks show 2 and 1, and the third tick
			// launches the app. Starting at 1, the first tick launches it at once.
			activity.countdownSeconds--;
			if(activity.countdownSeconds > 0){
				activity.countDownView.setText(Integer.toString(activity.countdownSeconds));
				// The text turns from white to the other colour once ten or fewer seconds remain.
				int clr = activity.countdownSeconds <= 10 ? 0xffe60751 : Color.WHITE;
				activity.countDownView.setTextColor(clr);
				activity.countdownHandler.sendEmptyMessageDelayed(1, 1000);
			}else{
				activity.startBookedApp();
				activity.finish();
			}
			
			break;
		}
	}
};
