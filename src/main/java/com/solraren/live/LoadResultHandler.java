/*
 * Receives one worker's load results, tagged with what 2, and is created per worker with that
 * worker's index. Success and failure both mark the worker idle and clear the loading flag on the
 * entry found by the sequence in arg2, so the scheduler can retry it until it has had three
 * attempts. A non-null bitmap is stored on the entry and announced to each listener, or recycled
 * if no entry matches. Every case then posts 256 so the cache schedules the next load.
 */
package com.solraren.live;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

// Load result handler
final class LoadResultHandler extends Handler
{	
	private int workerIndex = 0;
	
	final BitmapCache owner;
	
	LoadResultHandler(BitmapCache offspring, int idx)
	{
		owner = offspring;
		this.workerIndex = idx;
	}
	
    public final void handleMessage(Message msg)
    {
    	switch(msg.what)
    	{
    		// Result of a bitmap request
    		case 2:
    		{
    			switch(msg.arg1)
    			{
    				// Request succeeded
    				case 36865:
    				{
    					this.owner.workers[workerIndex].busy = false;
    					
    					if (null != msg.obj)
    					{
    						synchronized(owner.entries)
    						{
    							// Sequences come from a counter that only increases, so a result
    							// that arrives after its entry was evicted or cleared finds no
    							// entry.
    							CacheEntry entry = this.owner.findBySequence(msg.arg2);

    							if (null != entry)
    							{
    								entry.bitmap = (Bitmap)msg.obj;
    								entry.loading = false;
    								
    								for (BitmapCallback listener : owner.listeners)
    								{
    									if (null != listener)
    										listener.onLoaded(entry.url, entry.bitmap);
    								}
    							}
    							else
    								((Bitmap)msg.obj).recycle();
    						}
    					}
    					else
    					{
    						synchronized(owner.entries)
    						{
    							CacheEntry entry = this.owner.findBySequence(msg.arg2);
        						
        						if (entry != null)
        							entry.loading = false;
    						}
    					}
    					
    					this.owner.handler.removeMessages(256);
    					
    					this.owner.handler.sendEmptyMessage(256);
    					
    					break;
    				}
    				// Request failed
    				case 36866:
    				{
    					this.owner.workers[workerIndex].busy = false;
    					
    					synchronized(owner.entries)
    					{
    						CacheEntry entry = this.owner.findBySequence(msg.arg2);
    						
    						if (entry != null)
    							entry.loading = false;
    					}

    					this.owner.handler.removeMessages(256);
    					
    					this.owner.handler.sendEmptyMessage(256);
    					
    					break;
    				}
    			}
    			
    			break;
    		}
    	}
    }
}
