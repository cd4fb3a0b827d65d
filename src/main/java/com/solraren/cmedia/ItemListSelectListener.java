/*
 * Item key callbacks for the item list screen's rows. A key on an item opens it through openItem.
 * A selection moves the overlay when the list has focus and calls onLineChanged on the last row
 * while no page is loading.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnItemKeyListener;
import com.solraren.common.XHorizontalLineView2;

final class ItemListSelectListener implements OnItemKeyListener {
    final ActivityItemList activity;

    ItemListSelectListener(ActivityItemList activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemKey(int row, int column) {
        activity.openItem(row, column);
        return true;
    }

    @Override
    public final boolean onItemKeyView(int row, int column, View v) {
        Log.e("ActivityItemList", "onItemSelected--->(Horline item select)key word: " + row);
        if(activity.listView.hasFocus()) {
        	activity.moveOverlayTo(v);
        }

        if(!activity.loadingPage) {
        	if (row == activity.rows.size() - 1) {
               	XHorizontalLineView2 line = activity.lineAdapter.findRowByIndex(row);
              	// Example: with 5 rows and getCurrentRow() of 2, next is 4 + 2 = 6.
              	int next = activity.rows.size() - 1 + line.getCurrentRow();
     			activity.onLineChanged(next);
        	}
        }
		return true;
    }
}
