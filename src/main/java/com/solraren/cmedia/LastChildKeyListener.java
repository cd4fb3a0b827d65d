/*
 * Lets right on the last view in directorsLayout jump to the episode list. It clears
 * controlsFocused and places the current row 147 px from the top with the highlight on it. Right
 * on any other child, and every other key, is left to default handling.
 */
package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;

final class LastChildKeyListener implements View.OnKeyListener {
    final ActivityItemDetailList activity;

    private LastChildKeyListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    LastChildKeyListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode)) {
            // getChildCount() - 1 is recomputed on each key, so children added later move the
            // boundary.
            if (v == activity.directorsLayout
                    .getChildAt(activity.directorsLayout.getChildCount() - 1)) {
                activity.controlsFocused = false;
                activity.mediaList.requestFocus();
                activity.mediaList.setSelectionFromTop(
                        activity.mediaList.getSelectedItemPosition(), 147);
                activity.highlightView(activity.mediaList.getSelectedView());
                return true;
            }
        }
        return false;
    }

}
