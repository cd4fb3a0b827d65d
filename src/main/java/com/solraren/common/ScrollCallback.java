/*
 * Receives onTick from ScrollHandler2 when it handles message 256 for an XScrollView.
 */
package com.solraren.common;

/**
 * 滚动回调
 */
public interface ScrollCallback {

	void onTick();
}
