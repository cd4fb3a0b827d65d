/*
 * Hides the detail screen's focus image when the window enters touch mode. Leaving touch mode does
 * nothing here, so the image stays hidden until a focus or selection listener shows it.
 */
package com.solraren.cmedia;

import android.view.View;
import android.view.ViewTreeObserver;

final class DetailTouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    final ActivityItemDetail activity;

    DetailTouchModeListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    DetailTouchModeListener(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onTouchModeChanged(boolean isInTouchMode) {
        if (isInTouchMode) {
            this.activity.focusHelper.setImageVisibility(View.INVISIBLE);
        }
    }
}
