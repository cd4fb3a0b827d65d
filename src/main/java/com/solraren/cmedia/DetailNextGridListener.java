/*
 * When the next grid reports a selected view, this hides the focus image, sets
 * gridViewChangedMoved and moves the image to that view. DetailGridFocusListener then clears the
 * flag instead of moving the image itself, so the image is not moved twice for one change.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnViewSelectedListener;

final class DetailNextGridListener implements OnViewSelectedListener {
    final ActivityItemDetail activity;

    DetailNextGridListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    DetailNextGridListener(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onViewSelected(View selectedView) {
        Log.e("ActivityItemDetail", "nextGridChange---> start.....");
        this.activity.focusHelper.setImageVisibility(View.INVISIBLE);
        this.activity.gridViewChangedMoved = true;
        ActivityItemDetail.setHorizontalViewFocusImage(this.activity, selectedView);
    }
}
