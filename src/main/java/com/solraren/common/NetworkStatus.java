package com.solraren.common;

/**
 * 網絡狀態
 * 
 */
public enum NetworkStatus {
	/**
	 * 未連接
	 */
	NETWORK_STAT_DISCONNECT,
	/**
	 * 連接中
	 */
	NETWORK_STAT_CONNECTING,
	/**
	 * 已連接
	 */
	NETWORK_STAT_CONNECTED
}
