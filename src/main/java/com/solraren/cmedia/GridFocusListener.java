/*
 * Moves the detail screen's highlight to a newly selected grid view unless gridViewChangedMoved is
 * set. ListFocusListener sets that flag after it has highlighted a view itself. The next change
 * here then clears the flag instead of highlighting, so exactly one change is skipped.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnSelectionListener;

final class GridFocusListener implements OnSelectionListener {
    final ActivityItemDetailList activity;

    private GridFocusListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    GridFocusListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onViewChanged(View v, int position) {
        Log.e("ActivityItemDetailList", "getFocus-->mIsGridViewChangedMoved is "
                + activity.gridViewChangedMoved);

        if (!activity.gridViewChangedMoved) {
            if (null != v) {
                activity.highlightView(v);
            }
        } else {
            activity.gridViewChangedMoved = false;
        }
    }

    @Override
    public final void onReset() {
    }

}
