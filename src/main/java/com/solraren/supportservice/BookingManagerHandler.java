/*
 * Drives the booking manager's startup and refresh on the UI thread. Message 256 waits for the
 * shared BookingEventManager and then builds the views and loads bookings. Message 257 refreshes
 * the bookings.
 */
package com.solraren.supportservice;

import android.os.Handler;
import android.os.Message;

final class BookingManagerHandler extends Handler
{
	final ActivityBookingManager manager;

	BookingManagerHandler(ActivityBookingManager win){
		this.manager = win;
	}
	
	public final void handleMessage(Message msg){
		switch(msg.what){
		case 256:
			manager.eventManager = BookingEventManager.getInstance();
			// No instance yet: retry after one second, and keep the views uninitialised until it
			// exists.
			if(manager.eventManager == null){
				manager.handler.sendEmptyMessageDelayed (256, 1000);
				break;
			}
			
			manager.initViews();
			manager.loadBookings();
			break;
		case 257:
			manager.refreshBookings();
			break;
		}
	}
};
