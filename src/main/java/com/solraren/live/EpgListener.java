package com.solraren.live;

public interface EpgListener {//刷新TV列表
	/**
	 * Receives the channel number. EpgHandler calls it after that channel's today, weekly or
	 * by-date list has been handled.
	 */
	public void onChannelUpdated(int i);
}
