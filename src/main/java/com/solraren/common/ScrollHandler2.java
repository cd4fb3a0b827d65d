/*
 * Main-thread handler for an XScrollView. On message 256 it calls onTick on the view's
 * scrollListener, if one is set.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

/**
 * 处理滚动事件
 */
final class ScrollHandler2 extends Handler {

	final XScrollView scrollView;

	ScrollHandler2(XScrollView xsv) {
		this.scrollView = xsv;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			// With no listener set, the tick is dropped.
			if (scrollView.scrollListener != null) {
				ScrollCallback callback = scrollView.scrollListener;
				int scrollX = scrollView.scrollX;
				int scrollY = scrollView.scrollY;
				int oldScrollX = scrollView.oldScrollX;
				int oldScrollY = scrollView.oldScrollY;
				callback.onTick();
			}
			break;
		default:
			break;
		}
	}
}
