/*
 * Wraps a ListView around a ListItemAdapter and an AccountHelper, both created in init by every
 * constructor. Callers append text and image-url pairs with addItem, requestImage forwards loads
 * to the helper along with this view's handler, and release tears the helpers down.
 */
package com.solraren.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class XListView extends ListView {
    int headerHeight = 21, columnCount = 3;
    List items = new ArrayList();
    private AccountHelper imageLoader = null;
    ListItemAdapter adapter = null;
    protected Handler handler = new BitmapHandler(this);

    public XListView(Context context) {
        super(context);
        init();
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        adapter = new ListItemAdapter(this);
        setAdapter(adapter);
        imageLoader = new AccountHelper();
        imageLoader.start();
    }

    /**
     * Release nulls the loader, handler and adapter, so it must be the last call; addItem, clear
     * or requestImage afterward would dereference null.
     */
    public final void release() {
        imageLoader.release();
        imageLoader = null;
        handler.removeCallbacksAndMessages(null);
        handler = null;
        adapter.clearItems();
        adapter = null;
    }

    protected final void requestImage(String url, int index) {
        imageLoader.request(handler, url, index, 2);
    }

    public final void addItem(String text, String imageUrl) {
        ListItemData item = new ListItemData(this);
        item.text = text;
        item.imageUrl = imageUrl;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    public final void clear() {
        // Pending loads are cancelled and both the items list and the adapter are cleared before
        // the single notify.
        imageLoader.cancel();
        items.clear();
        adapter.clearItems();
        adapter.notifyDataSetChanged();
    }

    public final void setHeaderHeight() {
        headerHeight = 26;
    }

    public final void setColumnCount() {
        columnCount = 50;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
