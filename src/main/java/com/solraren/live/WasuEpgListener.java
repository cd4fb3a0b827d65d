/*
 * Callbacks WasuEpgHandler makes with the channel number after today and by-date replies.
 */
package com.solraren.live;

public interface WasuEpgListener {
	public void onTodayLoaded(int i);
	public void onDateLoaded(int i);
}
