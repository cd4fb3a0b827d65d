/*
 * When a view is selected on the item list screen, hides the focus overlay, sets hasLoaded and
 * moves the overlay onto that view. A null view falls back to child 6 of the row at selectedLine.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnViewSelectedListener;
import com.solraren.common.XHorizontalLineView2;

final class ItemListFocusListener implements OnViewSelectedListener {
    final ActivityItemList activity;

    private ItemListFocusListener(ActivityItemList activity) {
        this.activity = activity;
    }

    ItemListFocusListener(ActivityItemList activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onViewSelected(View v) {
    	activity.focusOverlay.setImageVisibility(View.INVISIBLE);
    	activity.hasLoaded = true;

    	if(null == v) {
    		XHorizontalLineView2 line = activity.lineAdapter.findRowByIndex(activity.selectedLine);
    		v = line.getChildView(6);
    		activity.moveOverlayTo(v);
    	} else {
    		activity.moveOverlayTo(v);
    	}
    }
}
