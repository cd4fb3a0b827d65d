/*
 * Keeps one decoded Bitmap per drawable resource id in a process-wide static map. loadBitmap
 * decodes a resource on first request and returns the same Bitmap afterwards. recycleAll recycles
 * every cached bitmap and empties the map, so bitmaps handed out earlier must not be drawn after
 * it.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
* 组件名称：缓存  
*/

public final class BitmapCache {
    private static Map cache = new HashMap();

    
    public static Bitmap loadBitmap(Context context, Integer resourceId) {
    	Bitmap image = (Bitmap)cache.get(resourceId);
    	if (image == null) {
    		image = BitmapFactory.decodeResource(context.getResources(), resourceId);
    		cache.put(resourceId, image);
    	}
    	return image;
    }
    
    public static void recycleAll() {
    	Set keys = null;
    	try {
    		keys = cache.keySet();
    		Iterator iterator = keys.iterator();
    		while (iterator.hasNext()) {
    			Integer resources = (Integer)iterator.next();
    			Bitmap v= (Bitmap)cache.get(resources);
    			if (v != null)
    				v.recycle();
    		}
    	}
    	catch (Exception ex) {
    		
    	}
    	// The map is cleared even if recycling stopped part-way.
    	cache.clear();
    }
	

}
