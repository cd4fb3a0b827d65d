/*
 * Hides the detail screen's floating focus image whenever the watched view gains focus, and losing
 * focus leaves the image as it is.
 */
package com.solraren.cmedia;

import android.view.View;

final class FocusChangeListener implements View.OnFocusChangeListener {
    final ActivityItemDetailList activity;

    private FocusChangeListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    FocusChangeListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            activity.focusImageHelper.setImageVisibility(View.INVISIBLE);
        }
    }

}
