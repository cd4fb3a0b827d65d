/*
 * Hides the detail screen's focus image whenever the watched view gains focus; losing focus
 * changes nothing.
 */
package com.solraren.cmedia;

import android.view.View;

final class DetailFocusListener implements View.OnFocusChangeListener {
    final ActivityItemDetail activity;

    DetailFocusListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; this overload only delegates to the one-argument constructor.
     */
    DetailFocusListener(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.focusHelper.setImageVisibility(View.INVISIBLE);
        }
    }
}
