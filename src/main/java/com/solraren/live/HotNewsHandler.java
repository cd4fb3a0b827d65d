/*
 * Handles, on the HotNewsTask thread, the results of that task's loader requests and its periodic
 * refresh. arg2 carries the request tag: 8193 is the category list, and any other value is the
 * category index that refreshCategories passed. A category result replaces that category's items
 * and program list. The round ends when pendingRequests reaches zero, with successes and failures
 * both counted.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

import com.solraren.model.XmlParser;

final class HotNewsHandler extends Handler
{
	private final HotNewsTask owner;
	
	HotNewsHandler(HotNewsTask newsTask)
	{
		this.owner = newsTask;
	}
	
	/**
	 * 消息的处理
	 */
    public final void handleMessage(Message msg)
    {
    	switch(msg.what)
    	{
    		// Result of a loader request
    		case 1:
    		{
    			switch(msg.arg1)
    			{
    				// Request succeeded
    				case 36865:
    				{
    					int category = msg.arg2;

    					String result = (String)msg.obj;

    					// 8193 marks the category list request
    					if (8193 == category)
    					{
    						// Parses into the task's existing categories list; buildGroups then
    						// rebuilds the single channel group from it.
    						XmlParser.parseHotNews(result, this.owner.categories);
    						
    						this.owner.buildGroups();

    						this.owner.finishRound();
    					}
    					else
    					{
    						this.owner.pendingRequests--;

    						// arg2 indexes categories directly, so it must still match the
    						// position the request was made for.
    						XmlParser.parseHotNewsItems(result, this.owner.categories.get(category).items);

    						this.owner.loadGroupPrograms(category);

    						if (this.owner.pendingRequests == 0)
    						{
    							this.owner.finishRound();
    						}
    					}

    					break;
    				}
    				// Request failed
    				case 36866:
    				{
    					int requestType = msg.arg2;

    					if (8193 == requestType)
    					{
    						// Request retry
    			            if ( !this.owner.requestRetry())
    			            {
    			            	// Exhaust retrying!
    			            	this.owner.finishRound();
    			            }
    					}
    					else
    					{
    						this.owner.pendingRequests--;
    						
    						if (this.owner.pendingRequests == 0)
    						{
    							this.owner.finishRound();
    						}
    					}

    					break;
    				}
    			}
    			
    			break;
    		}
    		// Periodic refresh
    		case 8194:
    		{
    			this.owner.refreshCategories();
    			
    			break;
    		}
    	}
    	
    	super.handleMessage(msg);
    }
}
