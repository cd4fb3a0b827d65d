/*
 * Keeps the latest and previous scroll offsets from each scroll change and signals its handler
 * with a message that fires only once scrolling pauses. The listener given to setScrollListener is
 * held in a package field.
 */
package com.solraren.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class XScrollView extends ScrollView {
    int scrollX = 0, scrollY = 0, oldScrollX = 0, oldScrollY = 0;
    ScrollCallback scrollListener = null;
    private Handler handler;
    private final int scrollMessage = 0x100;

    public XScrollView(Context context) {
        super(context);
        handler = new ScrollHandler2(this);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new ScrollHandler2(this);
    }

    public XScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new ScrollHandler2(this);
    }

    public final void setScrollListener(ScrollCallback listener) {
        scrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onScrollChanged(int newX, int newY, int oldX, int oldY) {
        super.onScrollChanged(newX, newY, oldX, oldY);
        scrollX = newX;
        scrollY = newY;
        oldScrollX = oldX;
        oldScrollY = oldY;
        // Removing the pending message before reposting debounces it: changes at 0, 20 and 40 ms
        // leave one message, delivered at 90 ms.
        handler.removeMessages(scrollMessage);
        handler.sendEmptyMessageDelayed(scrollMessage, 50);
    }
}
