package com.solraren.common;

/**
 * 网络设备
 *
 */
public  enum  NetworkDevice {
	/** wifi */
	NETWORK_DEV_WIFI,
	/** eth */
	NETWORK_DEV_ETH	
}
