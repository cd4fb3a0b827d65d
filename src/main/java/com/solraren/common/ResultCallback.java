/*
 * Single-method callback through which a NetworkStatus result is delivered.
 */
package com.solraren.common;

/**
 * 返回结果回调接口
 */

public interface ResultCallback {
	
	public void onResult(NetworkStatus result);
	
}
