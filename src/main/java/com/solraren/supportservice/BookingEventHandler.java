/*
 * Runs on the looper thread that BookingEventManager starts and handles three message kinds for
 * it: a repeating check that asks the manager to fire due events, a save that writes the manager's
 * event list to its file, and an in-time message that opens ActivityBookingEvent for one record.
 * The manager posts the first check, the saves and the in-time messages. Each check message
 * reposts itself once it has been handled.
 */
package com.solraren.supportservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;

/**
 * Handler
 */
final class BookingEventHandler extends Handler {
    
    public final static int MESSAGE_CHECK = 257;
    public final static int MESSAGE_SAVE = 258;
    public final static int MESSAGE_INTIME = 259;
    
    /**
     * TIME_CHECK is the polling period, DELAY_CHECK the wait before the first check after the loop
     * starts, and DELAY_SAVE the debounce wait before a write; all three are 3000 ms.
     */
    public final static long TIME_CHECK = 3 * 1000;
    public final static long DELAY_CHECK = 3 * 1000;
    public final static long DELAY_SAVE = 3 * 1000;
    
    final BookingEventManager manager;
    
    
    BookingEventHandler(BookingEventManager manager) 
    {
        // The no-argument Handler constructor binds to the calling thread's Looper, so this must
        // be built on the manager's thread after Looper.prepare().
        super();
        
        this.manager = manager;
    }
    
    
    @Override
    public final void handleMessage(Message msg) 
    {
        switch (msg.what) {
        case MESSAGE_CHECK:
            if (!BookingEventManager.suspended) {
                this.manager.checkEvents();
            }
            // Reposted even while suspended, so polling carries on and resumes checking as soon as
            // the flag clears.
            this.manager.handler.sendEmptyMessageDelayed(MESSAGE_CHECK, TIME_CHECK);
            break;
        case MESSAGE_SAVE:
            Log.i(BookingEventManager.TAG, "saveEvents");
            try {
                JSONArray ary = new JSONArray();
                for (BookingRecord record : this.manager.events) {
                    String json = record.toJson();
                    // Each record is stored as Base64 of its JSON text, the same format loadEvents
                    // decodes.
                    String b64 = Base64.encodeToString(json.getBytes(), Base64.DEFAULT);
                    ary.put(b64);
                }
                //
                File file = new File(this.manager.filePath);
                if (!file.exists()) {
                    file.createNewFile();
                }
                BufferedWriter bw = new BufferedWriter(
                        new FileWriter(this.manager.filePath));
                bw.write(ary.toString());
                bw.flush();
                bw.close();
            }
            catch (Exception e) { 
                Log.e(BookingEventManager.TAG, "saveEvents failed", e);
            }
            break;
        case MESSAGE_INTIME:
            try {
                BookingRecord record = (BookingRecord) msg.obj;
                if (record != null) {
                    ActivityBookingEvent.setBookingData(record);
                    Intent intent = new Intent();
                    intent.setClass(this.manager.context, ActivityBookingEvent.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when the context starting the activity is
                    // not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.manager.context.startActivity(intent);
                }
            }
            catch (Exception e) { 
                e.printStackTrace();
            }
            break;
        }
    }
}
