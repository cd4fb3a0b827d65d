/*
 * On a selection in the detail screen's episode list, hides the floating focus image and
 * highlights the selected view. It also sets gridViewChangedMoved so GridFocusListener skips its
 * next highlight.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnViewSelectedListener;

final class ListFocusListener implements OnViewSelectedListener {
    final ActivityItemDetailList activity;

    private ListFocusListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    ListFocusListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onViewSelected(View v) {
        activity.focusImageHelper.setImageVisibility(View.INVISIBLE);
        activity.gridViewChangedMoved = true;
        activity.highlightView(v);
    }

}
