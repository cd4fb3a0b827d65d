/*
 * Relays three service broadcasts, for booking, location and weather changes, to the listener on
 * the owning LocalServiceInterface. The owner's bind() registers this receiver for exactly these
 * actions.
 */
package com.solraren.msupportservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalServiceBroadcast extends BroadcastReceiver
{
    final LocalServiceInterface owner;

    public LocalServiceBroadcast(LocalServiceInterface svr){
        super();
        this.owner = svr;
    }

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        // The listener is read from the owner on each delivery, so a listener set later applies at
        // once, and a null listener drops the event.
        String action = intent.getAction();
        if(action.equals("com.solraren.msupportservice.LocalService.BookingChanged")){
            if(this.owner.listener != null) {
                this.owner.listener.onBookingChanged();
            }
        }
        else if(action.equals("com.solraren.msupportservice.LocalService.LocationChanged")){
            if(this.owner.listener != null) {
                this.owner.listener.onLocationChanged();
            }
        }
        else if(action.equals("com.solraren.msupportservice.LocalService.WeatherChanged")){
            if(this.owner.listener != null) {
                this.owner.listener.onWeatherChanged();
            }
        }
    }
}
