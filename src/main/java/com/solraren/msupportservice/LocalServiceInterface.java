/*
 * Gives callers blocking access to a bound local service. bind() starts the binding and, on
 * success, registers a LocalServiceBroadcast for the service's change broadcasts. Each query or
 * send method first waits briefly for the binding, then forwards to the remote object and turns
 * any exception into a default result such as false, null or an empty string. Nothing in this
 * class sets bound or remote; they are package-visible fields that the forwarding methods read
 * after the wait. unbind() undoes both the service binding and the receiver registration.
 */
package com.solraren.msupportservice;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地服务接口
 * */
public final class LocalServiceInterface
{
    private final String tag = "LocalServiceInterface";
    /**
     * Polled by waitForBinding and checked by the guarded methods; this class only reads it, so it
     * changes only through package access.
     */
    boolean bound = false;
    private Context context = null;
    RemoteLocalService remote = null;
    /**
     * Read by LocalServiceBroadcast on every broadcast; while null, change events are dropped.
     */
    ServiceListener listener = null;
    /**
     * Non-null only between a successful bind() and unbind(); it keeps repeated bind() calls from
     * registering a second receiver.
     */
    private LocalServiceBroadcast receiver = null;

    /**
     * The same connection object is passed to both bindService and unbindService, which Android
     * needs to match the two calls.
     */
    final ServiceConnection connection = new LocalServiceConnection(this);

    public LocalServiceInterface(Context c)
    {
        super();
        this.context = c;
    }

    // 未绑定时发起绑定，并最多等待 50 x 20ms
    private void waitForBinding(){
        long timeout = 50;
        int factor = 20;

        if (timeout == 0)
        {
            timeout = 1;
        }

        // bind() is tried again on every call while unbound, so an earlier failed bind gets
        // another attempt.
        if(!bound) {
            bind();
        }

        // Blocks the calling thread for at most 50 × 20 ms = 1 s, leaving at the first 20 ms check
        // after bound turns true; on timeout it simply returns, and callers fall back to their
        // defaults.
        while (!bound && timeout > 0)
        {
            SystemClock.sleep(factor);
            --timeout;
        }
    }

    /**
     * 设置事件监听器
     * */
    public final void setListener(ServiceListener l)
    {
        this.listener  = l;
    }

    /**
     * 绑定本地服务
     * */
    public final boolean bind()
    {
        // bRet stays false when already bound, so a second call reports false and registers no
        // receiver.
        boolean bRet = false;
        Log.d(tag, "--------------------> bindService() mLocalServiceBinded = " + this.bound);
        if(!this.bound) {
            // The service is found by an implicit intent action; BIND_AUTO_CREATE creates it if it
            // is not running.
            bRet = this.context.bindService(new Intent("com.solraren.msupportservice.LocalService"), this.connection, Context.BIND_AUTO_CREATE);
        }
        Log.d(tag, "--------------------> bindService() bRet = " + bRet);
        // The receiver is registered only after bindService succeeds and only once, for the same
        // three actions LocalServiceBroadcast dispatches on.
        if(bRet && receiver == null)
        {
            receiver = new LocalServiceBroadcast(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.solraren.msupportservice.LocalService.BookingChanged");
            filter.addAction("com.solraren.msupportservice.LocalService.LocationChanged");
            filter.addAction("com.solraren.msupportservice.LocalService.WeatherChanged");
            context.registerReceiver(receiver, filter);
        }
        return bRet;
    }

    public final boolean sendWithId(long id, String api, String s)
    {
        waitForBinding();

        // Common pattern: forward only when bound with a remote object; an exception from the call
        // is printed and falls through to the false result below.
        if(bound && remote != null) {
            try {
                return remote.sendWithId(id, api, s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Logged both when the binding never came up and when the remote call threw.
        Log.e(tag, "Error Bind!");
        return false;
    }

    public final boolean sendWithParams(long id, String pic, String time, String sound, String content, Map map)
    {
        waitForBinding();

        if(bound && remote != null) {
            // hashs stays null when map is null or building the JSON fails, and null is then
            // passed on to the remote call.
            String hashs = null;
            if(map != null) {
                try {
                    // The map is flattened into an array of key/val objects in the map's iteration
                    // order; for example {a=1} becomes [{"key":"a","val":1}].
                    JSONArray buf = new JSONArray();
                    Set keys = map.keySet();
                    // The cast assumes String keys; a non-String key throws ClassCastException
                    // during iteration, caught below, leaving hashs null.
                    for(String key:(Set<String>)keys){
                        JSONObject item = new JSONObject();
                        item.put("key", key);
                        item.put("val", map.get(key));
                        buf.put(item);
                    }
                    hashs = buf.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                return remote.sendWithParams(id, pic, time, sound, content, hashs);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Log.e(tag, "Error Bind!");
        return false;
    }

    public final boolean sendWithName(String act)
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                // This wrapper always passes null as the second argument.
                return remote.sendWithName(act, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Unlike the send methods above, a failure here is not logged.
        return false;
    }

    public final boolean sendWithArgs(String act, String params, String json)
    {
        boolean bRet = false;
        waitForBinding();
        try{
            // There is no bound or null guard here; if remote is still null after the wait, the
            // NullPointerException is caught and false is returned. checkName, isAvailable,
            // isActive, getLabel and the methods after isServiceBound behave the same way.
            bRet = remote.sendWithArgs(act, params, json);
        }catch(Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * 解绑
     * */
    public final void unbind()
    {
        if(this.bound) {
            this.context.unbindService(this.connection);
        }
        // Runs even when the service was never bound; receiver is nulled so a later bind()
        // registers a fresh one.
        if(this.receiver != null)
        {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }

    public final boolean queryByName(String name)
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                return remote.queryByName(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public final String fetchId()
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                return remote.fetchId();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // null means either no binding or a failed call.
        return null;
    }

    public final boolean checkName(String name)
    {
        boolean bRet = false;
        waitForBinding();
        try{
            bRet = remote.checkName(name);
        }catch(Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    public final boolean isReady()
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                return remote.isReady();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final String getText()
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                return remote.getText();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns an empty string instead of null when unbound or failing, unlike fetchId.
        return "";
    }

    public final boolean isEnabled()
    {
        waitForBinding();

        if(bound && remote != null) {
            try {
                return remote.isEnabled();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final boolean isAvailable()
    {
        boolean bRet = false;
        waitForBinding();
        try{
            bRet = remote.isAvailable();
        }catch(Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    public final boolean isActive()
    {
        boolean ret = false;
        waitForBinding();
        try{
            ret = this.remote.isActive();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public final String getLabel()
    {
        String ret = null;
        waitForBinding();
        try{
            ret = this.remote.getLabel();
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }

    public final boolean isServiceBound()
    {
        // Reports the flag without waiting or binding, so it can still be false right after bind()
        // returns true.
        Log.d(tag, "serviceBinded() mLocalServiceBinded = " + this.bound);
        return this.bound;
    }

    public final boolean isUserLoggedIn(){
        boolean bRet = false;
        Log.d(tag, "----> getUserLoginState() mLocalServiceBinded = " + this.bound);
        waitForBinding();
        try{

            bRet = remote.isUserLoggedIn();
        }catch(Exception e){
            e.printStackTrace();
        }
        return bRet;
    }

    public final String getUserInfo(){
        String result = null;
        waitForBinding();
        try {
            result = this.remote.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getStatus(){
        String result = null;
        waitForBinding();
        try {
            result = this.remote.getStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final String getLocation(){
        String result = null;
        waitForBinding();
        try {
            result = this.remote.getLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void clearCache(){
        waitForBinding();
        try {
            // Failures are only printed; the caller gets no signal.
            this.remote.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void refreshData(){
        waitForBinding();
        try {
            this.remote.refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final String getWeather(){
        String result = null;
        waitForBinding();
        try {
            result = this.remote.getWeather();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
