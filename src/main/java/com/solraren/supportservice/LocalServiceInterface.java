/*
 * Client-side wrapper that binds to LocalService by action and relays account, favourite and
 * history calls to the bound ILocalService. bind starts the binding and registers a receiver for
 * booking, location and weather broadcasts, which it forwards to an optional listener. Each
 * accessor first calls waitForConnection, which binds if needed and then blocks for up to about
 * one second until connected is true. Some accessors check connected and service and fall back to
 * a default value. Others call service directly, and all of them print remote failures instead of
 * throwing.
 */
package com.solraren.supportservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocalServiceInterface {
	private final String tag = "LocalServiceInterface";

	ILocalService service = null;
	LocalServiceListener listener = null;

	boolean connected = false;

	private Context context = null;

	private LocalServiceBroadcast receiver = null;
	final ServiceConnection connection = new LocalServiceConnection(this);

	public void setListener(LocalServiceListener listener) {
		this.listener = listener;
	}

	public LocalServiceInterface(Context context) {
		this.context = context;
	}

	/**
	 * Already connected means no new binding and a false result. The receiver is registered only
	 * once, and only after a bindService call succeeds.
	 */
	public final boolean bind() {
		boolean r = false;
		if (!connected) {
			Intent intent = new Intent("com.solraren.supportservice.LocalService");
			intent.setPackage(context.getPackageName());
			r = context.bindService(intent, connection,
					Context.BIND_AUTO_CREATE);
		}

		if (r && receiver == null) {
			receiver = new LocalServiceBroadcast(this);

			IntentFilter filter = new IntentFilter();
			filter.addAction(LocalService.BOOKING_CHANGED_ACTION);
			filter.addAction(LocalService.LOCATION_CHANGED_ACTION);
			filter.addAction(LocalService.WEATHER_CHANGED_ACTION);

			context.registerReceiver(receiver, filter);
		}

		return r;
	}

	/**
	 * The receiver is unregistered even when no binding exists. The connected flag is not reset
	 * here.
	 */
	public final void unbind() {
		if (connected) {
			context.unbindService(connection);
		}

		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public final boolean isConnected() {
		return connected;
	}

	/**
	 * 50 polls of 20 ms give at most 1000 ms of waiting. This blocks the calling thread, and on
	 * timeout it simply returns with connected still false.
	 */
	private void waitForConnection() {
		long i = 1000 / 20; // milliseconds
		if (i == 0)
			i = 1;
		if (!connected) {
			bind();
		}
		
		while (!connected) {
			if (i-- <= 0)
				break;
			SystemClock.sleep(20);
		}
	}

	public boolean isReady() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.isReady();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Returns the service's isRunning() answer, or false after a remote failure.
	 */
	public boolean clearCollections() {
		waitForConnection();
		boolean b = false;
		try {
			// The service is used without a null check, so this needs a completed binding. A
			// timed-out wait with service still null throws NullPointerException.
			b = service.isRunning();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return b;
	}

	public boolean isActive() {
		waitForConnection();
		boolean b = false;
		try {
			b = service.isActive();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return b;
	}

	public String getUserName() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getUserName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return "";
	}

	/**
	 * Returns null after a remote failure. Like the other unguarded calls, it needs service to be
	 * set.
	 */
	public String getNick(){
		waitForConnection();
		
		String name = null;
		
		try{
			name = service.getNick();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return name;
	}

	public String getAddress(){
		waitForConnection();
		
		String name = null;
		
		try{
			name = service.getAddress();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return name;
	}

	public String getRegion(){
		waitForConnection();
		
		String name = null;
		
		try{
			name = service.getRegion();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return name;
	}

	public String getCollectionsJson(){
		waitForConnection();
		
		String name = null;
		
		try{
			name = service.getDetails();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return name;
	}

	public String getMessage(){
		waitForConnection();
		
		String name = null;
		
		try{
			name = service.getMessage();
		}catch(RemoteException e){
			e.printStackTrace();
		}
		
		return name;
	}

	public String getDeviceId() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getDeviceId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public boolean addHistoryRecord(String episodeId, String playLocate, String timelong) {
		waitForConnection();
		boolean b = false;
		try {
			b = service.register(episodeId, playLocate, timelong);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return b;
	}

	public boolean verify(String code) {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.verify(code, null);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public boolean deleteCollections(String favorIds) {
		waitForConnection();
		boolean b = false;
		try {
			b = service.disable(favorIds);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return b;
	}

	public void logout() {
		waitForConnection();
		try {
			service.reset();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void requestUserInfo() {
		waitForConnection();
		try {
			service.isOnline();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean addFavorite(long time, String packageName, String clsName,
			String title, String subTitle, Map param) {
		String s = null;
		waitForConnection();
		if (connected && service != null) {
			try {
				// The map is encoded as a JSON array of {key, val} objects, the same shape
				// BookingRecord uses for params. A null map, or an encoding failure, sends null.
				if (param != null) {
					try {
						JSONArray jsonArr = new JSONArray();

						Set keys = param.keySet();
						for (Iterator it = keys.iterator(); it.hasNext();) {
							String key = (String) it.next();
							JSONObject object = new JSONObject();
							object.put("key", key);
							object.put("val", param.get(key));
							jsonArr.put(object);
						}

						s = jsonArr.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return service.addEvent(time, packageName, clsName, title,
						subTitle, s);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		// Reached only when no binding is available or the remote call failed.
		Log.e(tag, "Error Bind!");

		return false;
	}

	public boolean removeFavorite(long time, String packageName, String clsName) {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.removeEvent(time, packageName, clsName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		Log.e(tag, "Error Bind!");

		return false;
	}

	public boolean deleteHistoryRecord(String recordIds) {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.cancel(recordIds);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	public String getUserId() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getToken();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getUserHeadUrl() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getInfo();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getHistoryList() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getLog();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getChannelListXml() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getStatus();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public String getFavorites() {
		waitForConnection();
		if (connected && service != null) {
			try {
				return service.getEventsJson();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public void clearHistoryRecords() {
		waitForConnection();
		try {
			service.clear();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public boolean addCollection(String mediaId) {
		waitForConnection();
		boolean b = false;
		try {
			b = service.enable(mediaId);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return b;
	}

	public class LocalServiceBroadcast extends BroadcastReceiver {
		final LocalServiceInterface owner;

		public LocalServiceBroadcast(LocalServiceInterface owner) {
			this.owner = owner;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// A booking change is reported through onLocationUpdated.
			if (action.equals(LocalService.BOOKING_CHANGED_ACTION)) {
				if (owner.listener != null) {
					owner.listener.onLocationUpdated();
				}
			} else if (action.equals(LocalService.LOCATION_CHANGED_ACTION)) {
				// location changes are not forwarded to the listener
			} else if (action.equals(LocalService.WEATHER_CHANGED_ACTION)) {
				if (owner.listener != null) {
					owner.listener.onWeatherChanged();
				}
			}
		}
	}
}
