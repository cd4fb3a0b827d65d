/*
 * Runs on the cache's handler thread and starts the next pending bitmap load. Under the entries
 * lock it picks the first idle worker and the first entry that has no bitmap, is not loading and
 * has had fewer than three attempts. It marks both as busy and passes the url and sequence to that
 * worker's loader. It then posts itself again so other idle workers also get entries, and it stops
 * once no worker or no entry qualifies.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

// Process the loading of bitmap
final class BitmapCacheHandler extends Handler
{
	final BitmapCache owner;
	
	BitmapCacheHandler(BitmapCache offspring)
	{
		owner = offspring;
	}

    public final void handleMessage(Message msg)
    {        	
    	switch(msg.what)
    	{
    		// Start the next pending load
    		case 256:
    		{
    			synchronized (owner.entries)
    			{
    				LoadWorker worker = null;
    				
    				for (int i = 0; i < owner.workers.length; i++)
    				{
    					if (!owner.workers[i].busy)
    					{
    						worker = owner.workers[i];
                			break;
    					}
    				}
    				
        			if (null == worker)
        				return;
        			
    				CacheEntry entry = null;
    				
    				for (CacheEntry one : owner.entries)
    				{
    					if (null == one.bitmap && !one.loading && one.attempts < 3)
    					{
    						entry = one;
    						break;
    					}
    				}
    				
    				if (null == entry)
    					return;
    				
    				// Increase the loading attempts
    				entry.attempts++;
    				
    				entry.loading = true;
    				
    				worker.busy = true;
    				
    				worker.loader.request(worker.handler, entry.url, entry.sequence, 2);
    				
    				// Removing any queued 256 before sending keeps at most one pass waiting in the
    				// queue.
    				owner.handler.removeMessages(256);
    				
    				owner.handler.sendEmptyMessage(256);
    			}
    			
    			break;
    		}
    	}
	}
}
