/*
 * Tracks the current and previous scroll position of a horizontal scroll view and, on every scroll
 * change, restarts a 50 ms delayed message, so the handler built in each constructor gets that
 * message only after 50 ms pass without further scrolling.
 */
package com.solraren.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class XHorizontalScrollView extends HorizontalScrollView {

	int currentX = 0;
	int currentY = 0;
	int previousX = 0;
	int previousY = 0;
	OnScrollFinishedListener scrollListener = null;
	private final int MSG_SCROLL = 0x100;
	private Handler handler = null;

	public XHorizontalScrollView(Context context) {
		super(context);
		handler = new ScrollHandler(this);
	}

	public XHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handler = new ScrollHandler(this);
	}

	public XHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ScrollHandler(this);
	}

	public final void setScrollListener(OnScrollFinishedListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		currentX = l;
		currentY = t;
		previousX = oldl;
		previousY = oldt;
		// Removing the pending message first is what makes the 50 ms wait restart on every move.
		handler.removeMessages(MSG_SCROLL);
		handler.sendEmptyMessageDelayed(MSG_SCROLL, 50);
	}

}
