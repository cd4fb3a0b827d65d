package com.solraren.isearchurlservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final  class SearchUrlClient {
	volatile boolean bound = false;
	volatile ISearchUrlService remote = null;
	private boolean bindRequested = false;
	private Activity context = null;
	final ServiceConnection connection = new SearchUrlConnection(this);

	public SearchUrlClient(Activity paramActivity) {
		this.context = paramActivity;
	}

	/**
	 * Polls every 20 ms, so 3000 gives 150 polls, about 3 s. Any value under 40 still gives one 20
	 * ms sleep. Connection callbacks arrive on the main thread, so this must be called off it.
	 */
	private void waitForBinding(long paramLong) {
		long l = paramLong / 20L;
		if (l == 0L)
			l = 1L;
		while (true) {
			if ((this.bound) || (l == 0L))
				return;
			SystemClock.sleep(20L);
			l -= 1L;
		}
	}

	public final List searchUrls(String paramString, int paramInt) {
		waitForBinding(3000L);
		try {
			if ((this.bound) && (this.remote != null)) {
				List localList = this.remote.searchUrls(paramString, paramInt);
				return localList;
			}
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
		}
		// When not bound or the call fails, this returns a one-element list holding the input
		// string.
		List localList = new ArrayList();
		localList.add(paramString);
		return localList;
	}

	public final boolean bindService() {
		boolean requested = false;
		if (!this.bound) {
			Activity activity = this.context;
			Intent intent = new Intent(
					"com.solraren.isearchurlservice.SearchUrlService");
			// The app's own service: Android 5 and later bind no intent without a package.
			intent.setPackage(activity.getPackageName());
			// Returns false without binding when already bound.
			requested = activity.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
			if (requested)
				this.bindRequested = true;
		}
		return requested;
	}

	public final void unbindService() {
		if (this.bound || this.bindRequested) {
			this.context.unbindService(this.connection);
			this.bindRequested = false;
			this.bound = false;
		}
	}

	public final int getCode() {
		waitForBinding(1000L);
		try {
			if ((this.bound) && (this.remote != null)) {
				int i = this.remote.getCode();
				return i;
			}
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
		}
		// 0 is returned when not bound or the remote call fails.
		return 0;
	}

	public final int getLevel() {
		waitForBinding(1000L);
		try {
			if ((this.bound) && (this.remote != null)) {
				int i = this.remote.getLevel();
				return i;
			}
		} catch (RemoteException localRemoteException) {
			localRemoteException.printStackTrace();
		}
		return 0;
	}

	/**
	 * Expects a JSON array of {"k","v"} objects. For example, [{"k":"a","v":"b"}] gives {a=b}, and
	 * a repeated k keeps its last value. Returns null when not bound, on null or empty JSON, on a
	 * parse error, or when there are no entries.
	 */
	public final Map getUrlMap() {
		waitForBinding(1000L);
		if (!this.bound) {
			return null;
		}

		ISearchUrlService localISearchUrlService;
		localISearchUrlService = this.remote;
		try {
			if (localISearchUrlService != null) {
				String str = this.remote.getResultJson();
				if ((str == null) || (str.length() == 0)) {
					return null;
				}

				HashMap localHashMap = new HashMap();
				JSONArray localJSONArray = new JSONArray(str);
				for (int i = 0; i < localJSONArray.length(); i++) {
					JSONObject localJSONObject = localJSONArray
							.getJSONObject(i);
					localHashMap.put(localJSONObject.getString("k"),
							localJSONObject.getString("v"));
				}

				if (localHashMap.size() != 0) {
					return localHashMap;
				}
			}
		} catch (Exception localException) {
		}
		
		return null;
	}
}
