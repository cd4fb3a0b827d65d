package com.solraren.live;

import android.graphics.Bitmap;

/**
 * Both callbacks run while the cache holds its entries lock.
 */
public interface BitmapCallback
{
	
	/**
	 * Called when a bitmap finished loading
	 * @param source The url of the bitmap
	 * @param bitmap The loaded bitmap
	 */
	public boolean onLoaded(String source, Bitmap bitmap);
	/**
	 * Called when an entry is removed from the cache
	 * @param source The url of the removed entry
	 */
	public boolean onEvicted(String source);
}
