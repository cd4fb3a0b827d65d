/*
 * Hides the detail screen's floating focus image whenever the window enters touch mode. Leaving
 * touch mode does not show the image again.
 */
package com.solraren.cmedia;

import android.view.View;
import android.view.ViewTreeObserver;

final class TouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    final ActivityItemDetailList activity;

    private TouchModeListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    TouchModeListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onTouchModeChanged(boolean isInTouchMode) {
        if (isInTouchMode) {
            activity.focusImageHelper.setImageVisibility(View.INVISIBLE);
        }
    }

}
