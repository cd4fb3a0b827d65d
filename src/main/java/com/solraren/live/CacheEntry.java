/*
 * Holds one cached url, its bitmap once loaded, the sequence that matches load results back to it,
 * and the loading flag and attempt count the scheduler reads.
 */
package com.solraren.live;

import android.graphics.Bitmap;

final class CacheEntry
{
	final BitmapCache owner;
	
	String url = null;
	
	Bitmap bitmap = null;
	
	int sequence = 0;
	
	boolean loading;
	
	int attempts = 0;
	
	public CacheEntry(BitmapCache parent, String pUrl, int pSequence)
	{	
		this.owner = parent;
		
		this.url = pUrl;
		this.bitmap = null;
		this.loading = false;
		this.sequence = pSequence;
		this.attempts = 0;
	}
	
	public final void release()
	{
		if (this.bitmap != null)
		{
			this.bitmap.recycle();
			this.bitmap = null;
		}
		
		this.url = null;
		this.sequence = 0;
		this.loading = false;
	}
}
