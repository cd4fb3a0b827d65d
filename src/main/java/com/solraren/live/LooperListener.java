/*
 * Called by finishRound; the flag is true when any category exists.
 */
package com.solraren.live;

public interface LooperListener
{	
	public void onDataChanged(boolean viewChanged);
}
