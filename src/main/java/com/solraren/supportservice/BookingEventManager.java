/*
 * Keeps one in-memory list of booking records, persists it to booking_event.json in the app's
 * files directory and fires each record once its time arrives. The constructor loads the file and
 * then starts this thread. Its run() builds a BookingEventHandler on the thread's own looper. That
 * handler polls checkEvents every three seconds and performs the debounced saves requested here.
 * The public add, remove and query calls guard the list with locker. Each successful add, remove
 * or expiry sends the BookingChanged broadcast.
 */
package com.solraren.supportservice;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.solraren.common.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件管理. 
 */
public final class BookingEventManager extends Thread {
    
    public final static String TAG = "BookingEvent";
    
    private static BookingEventManager instance = null; 
    
    Context context = null;
    /**
     * Null until run() executes on the new thread; scheduleSave and checkEvents post nothing while
     * it is null.
     */
    BookingEventHandler handler = null;
    String filePath = null;
    List<BookingRecord> events = null;
    /**
     * While true, the handler skips checkEvents but keeps rescheduling its poll.
     */
    static boolean suspended = false;
    
    /**
     * Guards events in hasEvent, addEvent, checkEvents, removeEvent and getEventsJson.
     */
    private Object locker = new Object();
    
    
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Constructor of BookingEventManager. 
    //
    
    private BookingEventManager(Context context) 
    {
        this.events = new ArrayList<BookingRecord>();
        
        this.context = context;
        this.filePath = new StringBuilder()
                .append(this.context.getApplicationContext().getFilesDir().getAbsolutePath()).append("/booking_event.json")
                .toString();
        
        // Loading happens before start(), so the list is filled before the thread's first check
        // can run.
        loadEvents();
        
        start();
    }
    
    
    public static BookingEventManager getInstance() 
    {
        return instance;
    }
    
    
    /**
     * Creates the manager on the first call only; later calls ignore their context and return the
     * same instance, and getInstance returns null until this has run once.
     */
    public static BookingEventManager getOrCreate(Context context) 
    {
        if (instance == null) {
            instance = new BookingEventManager(context);
        }
        return instance;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Utils.
    //
    
    private void sendBroadcast(String tag) 
    {
        try {
            Intent i = new Intent(tag);
            this.context.sendBroadcast(i);
        } 
        catch (Exception e) { 
            e.printStackTrace();
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    //
    // Load.
    //
    
    // The file holds a JSON array of Base64-encoded event JSON strings.
    private void loadEvents() 
    {
        int i = 0;
        JSONArray ary = null;
        // Any earlier contents are dropped; a missing file leaves the list empty and sends no
        // broadcast.
        this.events.clear();
        try {
            String content = "";
            String line = null;
            File file = new File(this.filePath);
            if (!file.exists()) {
                Log.e(TAG, "not exist!"); 
                return;
            }
            BufferedReader br = new BufferedReader(
                    new FileReader(this.filePath));
            for (;;) {
                line = br.readLine();
                if (line == null) {
                    break;
                }
                content += line;
            }
            br.close();
            ary = new JSONArray(content);
            for (i = 0; i < ary.length(); ++i) {
                String item = ary.getString(i);
                String json = new String(Base64.decode(item, Base64.DEFAULT));
                BookingRecord record = new BookingRecord();
                record.fromJson(json);
                Log.i(TAG, "loadEvent : " + record.packageName);
                this.events.add(record);
            }
        }
        catch (Exception e) {
            // A failure partway through the array keeps the records already decoded, and they are
            // still announced below.
            e.printStackTrace();
        }
        if (this.events.size() > 0) {
            Log.d(TAG, "--------------------------> events loaded");
            sendBroadcast("com.solraren.supportservice.LocalService.BookingChanged");
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    //
    // add, remove, has ...
    //
    
    private void scheduleSave() 
    {
        // Cancelling a pending save before reposting debounces writes, so several changes within
        // three seconds give one write, three seconds after the last of them.
        if (this.handler != null) {
            this.handler.removeMessages(BookingEventHandler.MESSAGE_SAVE);
            this.handler.sendEmptyMessageDelayed(
                    BookingEventHandler.MESSAGE_SAVE, 
                    BookingEventHandler.DELAY_SAVE);
        }
    }
    
    
    public final boolean hasEvent(final long date, final String address, final String title) 
    {
        boolean ret = false;
        if (address == null) {
            return ret;
        }
        synchronized (this.locker) {
            for (BookingRecord e : this.events) {
                // A match needs the same time, address equal to packageName, and title equal to
                // className, which is the field addEvent fills from service.
                if (date == e.time && address.equals(e.packageName) && title.equals(e.className)) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }
    
    
    public final boolean addEvent(
            final long date, 
            final String address, 
            final String service, 
            final String title,
            final String operation, 
            final String extras) 
    {
        // A date of 0 or a null address, service, title or operation is rejected; extras may be
        // null.
        if (date == 0 || address == null || service == null 
                || title == null || operation == null) {
            return false;
        }
        try {
            BookingRecord record = new BookingRecord();
            record.time = date;
            record.packageName = address;
            record.className = service;
            record.title = title;
            record.subTitle = operation;
            //
            if (extras != null) {
                try {
                    // extras must be a JSON array of objects with "key" and "val"; pairs with an
                    // empty key or value are skipped, and a parse failure is logged while the
                    // event is still added. Example: [{"key":"a","val":"1"},{"key":"b","val":""}]
                    // stores only a=1.
                    JSONArray objs = new JSONArray(extras);
                    for (int i = 0; i < objs.length(); ++i) {
                        JSONObject obj = objs.getJSONObject(i);
                        String k = obj.getString("key");
                        String v = obj.getString("val");
                        if (k.length() > 0 && v.length() > 0) {
                            record.extras.put(k, v);
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //
            synchronized (this.locker) {
                // No duplicate check is made, so the same event added twice is stored twice.
                this.events.add(record);
                //
                sendBroadcast("com.solraren.supportservice.LocalService.BookingChanged");
                scheduleSave();
                //
                return true;
            }
        }
        catch (Exception e) { 
            e.printStackTrace(); 
        }
        return false;
    }
    
    
    public final void checkEvents() 
    {
        synchronized (this.locker) {
            try {
                int n = 0;
                Date now = AppUtils.getCurrentDate();
                // Walking from the end lets remove(i) run without shifting entries that are still
                // to be visited.
                for (int i = this.events.size() - 1; i >= 0; --i) {
                    BookingRecord e = this.events.get(i);
                    // dt is whole seconds until the event, truncated toward zero: an event 999 ms
                    // in the future gives 0 and fires now, and one 900999 ms in the past gives
                    // -900 and still fires.
                    long dt = (e.time - now.getTime()) / 1000;
                    // events more than 15 minutes past due are dropped
                    if (dt < -900) {
                        Log.d(TAG, "event overtime -> " + e.packageName);
                        this.events.remove(i);
                        ++n;
                    }
                    else if (dt <= 0) {
                        Log.i(TAG, "event intime -> " + e.packageName);
                        if (this.handler != null) {
                            // The record reaches the handler thread in msg.obj and is removed from
                            // the list here, so it fires only once.
                            Message message = new Message();
                            message.what = BookingEventHandler.MESSAGE_INTIME;
                            message.obj = e;
                            this.handler.sendMessage(message);
                        }
                        this.events.remove(i);
                        ++n;
                        break;
                    }
                }
                // The broadcast and save happen only when something was removed; events still in
                // the future leave the file untouched.
                if (n > 0) {
                    sendBroadcast("com.solraren.supportservice.LocalService.BookingChanged");
                    scheduleSave();
                }
            }
            catch (Exception e) { 
            }
        }
    }
    
    
    public final boolean removeEvent(
            final long date, 
            final String address, 
            final String title) 
    {
        if (address == null) {
            return false;
        }
        synchronized (this.locker) {
            // Only the first match is removed, and returning right after remove stops the for-each
            // iterator from advancing over the changed list.
            for (BookingRecord e : this.events) {
                if (date == e.time && address.equals(e.packageName) && title.equals(e.className)) {
                    this.events.remove(e);
                    //
                    sendBroadcast("com.solraren.supportservice.LocalService.BookingChanged");
                    scheduleSave();
                    //
                    return true;
                }
            }
        }
        return false;
    }
    
    
    public final String getEventsJson() 
    {
        String ret = null;
        synchronized (this.locker) {
            try {
                JSONArray objs = new JSONArray();
                for (BookingRecord e : this.events) {
                    // Each element is a record's JSON text added as a string, so the result is an
                    // array of strings rather than objects; any exception gives null.
                    objs.put(e.toJson());
                }
                ret = objs.toString();
            } 
            catch (Exception e) { 
                ret = null;
            }
        }
        return ret;
    }
    
    
    public final List getEvents() 
    {
        // Returns the internal list itself, not a copy, without taking locker.
        return this.events;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////
    
    
    @Override
    public final void run() 
    {
        try {
            // Prepares a looper for this thread so the handler created next binds to it; loop()
            // then processes messages for the life of the thread.
            Looper.prepare();
            //
            this.handler = new BookingEventHandler(this);
            this.handler.sendEmptyMessageDelayed(
                    BookingEventHandler.MESSAGE_CHECK, 
                    BookingEventHandler.DELAY_CHECK);
            //
            Looper.loop();
        }
        catch (Exception e) { 
        }
    }
    
    
}
