/*
 * A singleton thread with its own looper that mirrors the favorites held by a local service. run
 * prepares the looper, creates the handler and queues MSG_SYNC, and onConnected and
 * onLocationUpdated queue it again. loadFavorites rebuilds keys and records from the service's
 * JSON array. addFavorite and removeFavorite call the service first and touch local state only on
 * success. release clears the singleton, quits the looper and unbinds.
 */
package com.solraren.live;

import android.content.Context;
import android.os.Looper;

import com.solraren.supportservice.BookingRecord;
import com.solraren.supportservice.LocalServiceInterface;
import com.solraren.supportservice.LocalServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public final class FavoriteSyncThread extends Thread implements LocalServiceListener
{
	static FavoriteSyncThread instance = null;
	
	private final int MSG_SYNC = 1 << 8;
	private Context context = null;
	
	KeepAliveHandler handler = null;
	LocalServiceInterface service = null;
	
	boolean connected = false;
		
	/**
	 * keys holds favorite keys in load order and is read and changed only under lock; records is a
	 * concurrent map and is also read outside the lock in removeFavorite.
	 */
	List<String> keys = new ArrayList<String>();
	
	// The loaded bookings by key; the service removes one by its time, package and class.
	Map<String, BookingRecord> records = new ConcurrentHashMap<String, BookingRecord>();
	
	Object lock = new Object();
	
	boolean loaded = false;
	
	public static FavoriteSyncThread peekInstance()
	{
		return instance;
	}
	
	public static FavoriteSyncThread getInstance(Context context)
	{
		if (null == instance)
		{
			instance = new FavoriteSyncThread(context);
		}
		
		return instance;
	}
	
	/**
	 * Reload the favorite keys from the service
	 */
	final void loadFavorites()
	{
		if (!connected)
			return;
		
		synchronized(lock)
		{
			// Copies are taken before clearing so that a parse or service failure restores the
			// previous keys and records instead of leaving them empty.
			List<String> oldKeys = new ArrayList<String>(keys);
			Map<String, BookingRecord> oldRecords = new ConcurrentHashMap<String, BookingRecord>(records);
			
			keys.clear();
			records.clear();
			
			try
			{
				String json = service.getFavorites();
				
				if (json != null)
				{
					JSONArray array = new JSONArray(json);
					
					for (int i = 0; i < array.length(); i++)
					{
						String one = array.getString(i);
						
						BookingRecord record = new BookingRecord();
						record.fromJson(one);
						
						// Built from the record's time, title and subtitle; a repeated key is
						// added to keys twice, while records keeps only the last record.
						String key = buildKey(record.time, record.title, record.subTitle);
						keys.add(key);
						records.put(key, record);
					}
					
					loaded = true;
				}
			}
			catch (Exception e)
			{
				keys.clear();
				keys.addAll(oldKeys);
				records.clear();
				records.putAll(oldRecords);
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins the parts with colons: 12, "a" and "b" give "12:a:b", and a null part becomes the text
	 * null.
	 */
	static String buildKey(long nodeId, String address, String url)
	{
		return (new StringBuilder(String.valueOf(nodeId))).append(":").append(address).append(":").append(url).toString();
	}
	
	public final boolean containsKey(long nodeId, String address, String url)
	{
		String key = buildKey(nodeId, address, url);
		
		synchronized(lock)
		{
			for (String one : keys)
			{
				if (one.equals(key))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Add favorite node
	 */
	public final boolean addFavorite(long nodeId, String url, String provider, String address, String faredName, Map properties)
	{
		if (containsKey(nodeId, url, provider))
			return false;
		
		if (!connected)
			return false;
		
		if (null == service)
			return false;
		
		// The service is called outside the lock; only after it succeeds is the key added, with a
		// record holding just the package and class that removeFavorite later passes back.
		if (!service.addFavorite(nodeId, address, faredName, url, provider, properties))
			return false;
		else
			synchronized(lock)
			{
				String key = buildKey(nodeId, url, provider);
				keys.add(key);
				
				// removeFavorite reads the package and class of the key's record.
				BookingRecord record = new BookingRecord();
				record.packageName = address;
				record.className = faredName;
				records.put(key, record);
				
				return true;
			}
	}
	
	public final void bindService()
	{
		if (null == service)
		{
			service = new LocalServiceInterface(context);
			service.setListener(this);
			service.bind();
		}
	}
	
	public final boolean removeFavorite(long nodeId, String provider, String address)
	{
		boolean existsKey = false;
		
		String key = buildKey(nodeId, provider, address);
		
		synchronized(lock)
		{
			for (String one : keys)
			{
				if (one.equals(key))
				{
					existsKey = true;
					
					break;
				}
			}
		}
		
		if (!existsKey)
			return false;
		
		BookingRecord record = records.get(key);
		
		if (null == service || null == record)
			return false;
		
		if (!service.removeFavorite(nodeId, record.packageName, record.className))
			return false;
		else
		{
			synchronized(lock)
			{
				keys.remove(key);
			}
			
			return true;
		}
	}

	/**
	 * Quits the looper and unbinds the service; the next getInstance starts a new thread.
	 */
	public final void release()
	{	
		// Cleared before stopping, so that even if quitting or unbinding throws, the singleton no
		// longer points at this thread; any such exception is ignored.
		instance = null;
		try
		{
			if (null != handler)
			{
				handler.removeCallbacksAndMessages(null);
				handler.getLooper().quit();
				
				handler = null;
			}
			
			if (null != service)
			{
				service.unbind();
				service = null;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public final boolean isLoaded()
	{
		return loaded;
	}
	
	/**
	 * Listener implementation
	 */
	public final void onConnected()
	{
		connected = true;
		
		if(null != handler)
		{
			handler.removeMessages(MSG_SYNC);
			
			handler.sendEmptyMessage(MSG_SYNC);
		}
	}

	public final void onDisconnected()
	{
		connected = false;
	}

	public final void onLocationUpdated()
	{
		if(null != handler)
		{
			handler.removeMessages(MSG_SYNC);
			
			handler.sendEmptyMessage(MSG_SYNC);
		}
	}

	public final void onWeatherChanged()
	{
	}
	
	public final void run()
	{
		try
		{
			// The handler is created on this thread after prepare so its messages run here; loop
			// blocks until release quits the looper.
			Looper.prepare();
			
			handler = new KeepAliveHandler(this, (byte) 0);
			
			handler.sendEmptyMessage(MSG_SYNC);
			
			Looper.loop();
		}
		catch(Exception e)
		{		
		}
	}
	
	private FavoriteSyncThread(Context context)
	{
		this.context = context;
		
		// The thread starts from the constructor, so run may still be creating the handler when
		// getInstance returns; callbacks that arrive before then find handler null and queue
		// nothing.
		this.start();
	}
}
