/*
 * Binds an activity to SearchUrlService in its own package and wraps the remote calls. Each call
 * first waits briefly for SearchUrlConnection to mark the client bound, then calls through the
 * binder. With no binding, or on a RemoteException, it returns a fallback instead of throwing: the
 * input URL alone, 0, or null.
 */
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
	/**
	 * Written by SearchUrlConnection on the main thread and read by calling threads, hence
	 * volatile.
	 */
	volatile boolean bound = false;
	volatile ISearchUrlService remote = null;
	/**
	 * Set once bindService is accepted, so unbindService can release the binding before the
	 * connection callback has fired.
	 */
	private boolean bindRequested = false;
	private Activity context = null;
	final ServiceConnection connection = new SearchUrlConnection(this);

	public SearchUrlClient(Activity activity) {
		this.context = activity;
	}

	/**
	 * Polls every 20 ms, timeoutMillis / 20 times but at least once: 3000 gives 150 polls and 10
	 * gives 1. Connection callbacks run on the main thread, so waiting here on that thread cannot
	 * see the binding arrive and runs the full timeout.
	 */
	private void waitForBinding(long timeoutMillis) {
		long polls = timeoutMillis / 20L;
		if (polls == 0L)
			polls = 1L;
		while (true) {
			if ((this.bound) || (polls == 0L))
				return;
			SystemClock.sleep(20L);
			polls -= 1L;
		}
	}

	public final List searchUrls(String videoUrl, int level) {
		waitForBinding(3000L);
		try {
			if ((this.bound) && (this.remote != null)) {
				List urls = this.remote.searchUrls(videoUrl, level);
				return urls;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		List urls = new ArrayList();
		urls.add(videoUrl);
		return urls;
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
				int code = this.remote.getCode();
				return code;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public final int getLevel() {
		waitForBinding(1000L);
		try {
			if ((this.bound) && (this.remote != null)) {
				int level = this.remote.getLevel();
				return level;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Expects a JSON array of objects with string fields "k" and "v": [{"k":"a","v":"b"}] gives
	 * {a=b}, and a repeated key keeps its last value. Returns null when unbound, for null or empty
	 * JSON, for an empty map, or on any error.
	 */
	public final Map getUrlMap() {
		waitForBinding(1000L);
		if (!this.bound) {
			return null;
		}

		ISearchUrlService service;
		service = this.remote;
		try {
			if (service != null) {
				String json = this.remote.getResultJson();
				if ((json == null) || (json.length() == 0)) {
					return null;
				}

				HashMap urlMap = new HashMap();
				JSONArray entries = new JSONArray(json);
				for (int i = 0; i < entries.length(); i++) {
					JSONObject entry = entries
							.getJSONObject(i);
					urlMap.put(entry.getString("k"),
							entry.getString("v"));
				}

				if (urlMap.size() != 0) {
					return urlMap;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}
}
