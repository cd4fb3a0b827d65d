package com.solraren.live;

import android.graphics.Bitmap;
import android.os.Handler;

import com.solraren.common.AccountHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Least-recently-used bitmap cache. Entries run oldest first, getBitmap moves hits to the end, and
 * requestLoad evicts index 0 when full. Up to 3 workers load in parallel.
 */
public final class BitmapCache
{
	/*
	 * Maximum number of cached entries
	 */
	private int capacity = 10;
	
	/*
	 * The cache entries
	 */
	List<CacheEntry> entries = new ArrayList<CacheEntry>();
	
	/*
	 * Post message
	 */
	private final int MSG_PROCESS = 256;
	
	/*
	 * Loading worker threads
	 */
	private final int WORKER_COUNT = 3;
	
	/*
	 * Loading workers
	 */
	LoadWorker[] workers = new LoadWorker[WORKER_COUNT];
	
	/*
	 * Raise a event of loading
	 */
	List<BitmapCallback> listeners = new ArrayList<BitmapCallback>(); 
	
	/*
	 * The sequence for loading
	 */
	private int nextSequence = 1;
	
	/*
	 * Default capacity of the cache
	 */
	private final int DEFAULT_CAPACITY	= 10;
	
	/**
	 * Process the loading of bitmap
	 */
	Handler handler = new BitmapCacheHandler(this);
	
	/**
	 * Find entry by sequence
	 * @param seq The sequence of entry
	 * @return The entry or null
	 */
	CacheEntry findBySequence(int seq)
	{
		// Callers hold the entries lock. Sequence numbers are unique, so a result for an evicted
		// entry finds nothing.
		for(CacheEntry entry : entries)
		{
			if (entry.sequence == seq)
				return entry;
		}
		
		return null;
	}
	
	/**
	 * Find entry by url
	 * @param pUrl The url of bitmap
	 * @return The CacheEntry or null
	 */
	private CacheEntry findByUrl(String pUrl)
	{
		for( CacheEntry entry : entries )
		{
			// Released entries have a null url, so they must already be out of the list.
			if (entry.url.equals(pUrl))
				return entry;
		}
		return null;
	}
	
	/**
	 * Clear all cached bitmap
	 */
	public final void clear()
	{
		synchronized (entries)
		{
			for(CacheEntry cache : entries)
			{
				cache.release();
			}
			
			entries.clear();
		}
		
		// Also drops a queued process message, so no load is dispatched for the cleared entries.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Add listener
	 * @param listener The listener to add
	 */
	public final void addListener(BitmapCallback listener)
	{
		if (null != listener)
			listeners.add(listener);
	}
	
	/**
	 * Request a async load
	 * @param url The url of bitmap
	 */
	public final void requestLoad(String url)
	{
		if (null == url || 0 == url.length())
			return;
		
		synchronized (entries)
		{
			// A url already cached or loading is ignored.
			if ( null == findByUrl(url) )
			{
				if(entries.size() >= capacity)
				{
					if (entries.size() > 0)
					{
						// Listeners are told before release, which nulls the url.
						CacheEntry oldest = entries.get(0);
						
						entries.remove(0);

						for (BitmapCallback listener : listeners)
						{
							if (listener != null)
								listener.onEvicted(oldest.url);
						}
						
						oldest.release();
					}
				}
				
				// With capacity 10, the 11th distinct url first evicts the oldest entry.
				CacheEntry entry = new CacheEntry(this, url, nextSequence++);

				entries.add(entry);

				// Collapses to one pending process message.
				handler.removeMessages(MSG_PROCESS);

				handler.sendEmptyMessage(MSG_PROCESS);	
			}
		}
	}
	
	/**
	 * Get the bitmap
	 * @param url The url of bitmap
	 * @return The bitmap or null
	 */
	public final Bitmap getBitmap(String url)
	{	
		synchronized (entries)
		{
			CacheEntry entry = findByUrl(url);

			if (null == entry)
				return null;
			else
			{
				Bitmap bitmap = entry.bitmap;
				
				// Entries still loading keep their place in the order.
				if (bitmap != null)
				{
					entries.remove(entry);
					entries.add(entry);
				}

				return bitmap;
			}
		}
	}
	
	/**
	 * Remove listener
	 * @param listener The listener to remove
	 */
	public final void removeListener(BitmapCallback listener)
	{
		if (null != listener)
			listeners.remove(listener);
	}
	
	/**
	 * Initialize the workers
	 */
	private void initWorkers()
	{		
		for (int i = 0; i < workers.length; i++)
		{
			workers[i] = new LoadWorker(this);
			
			// A new worker has no loader, so it is always built here and only then marked idle.
			if (null == workers[i].loader)
			{
				workers[i].loader = new AccountHelper();
				workers[i].loader.start();
				workers[i].busy = false;
			}

			if (null == workers[i].handler)
				workers[i].handler = new LoadResultHandler(this, i);
		}
	}
	
	/**
	 * The constructor
	 */
	public BitmapCache()
	{
		this.capacity = DEFAULT_CAPACITY;
		this.initWorkers();
	}
	
	/**
	 * @param cacheCapacity The maximum number of entries; the default is used when not positive
	 */
	public BitmapCache(int cacheCapacity)
	{
		if (cacheCapacity > 0)
			this.capacity = cacheCapacity;
		else
			this.capacity = DEFAULT_CAPACITY;
		
		this.initWorkers();
	}
}
