/*
 * Drives D-pad movement inside the detail screen's episode list by hand, keeping the selected row
 * 147 px from the top. Down steps to the next row, and on the last row saves this view in lastView
 * and passes focus to the related-items line. Up steps back and stops at the first row, and right
 * is swallowed. Left hides the focus image and moves to the download button when enabled, or else
 * to the source spinner.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class ListKeyListener implements View.OnKeyListener {
    final ActivityItemDetailList activity;

    private ListKeyListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    ListKeyListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                int position = activity.mediaList.getSelectedItemPosition();
                Log.e("ActivityItemDetailList",
                        "ListOnKeyListener--> DPAD_down,step1,position: "
                                + position);
                // Example: with 10 rows, positions 0 to 8 step down, and at 9 focus moves to the
                // related line.
                if ((activity.mediaList.getCount() - 1) > position) {
                    activity.mediaList.setSelectionFromTop(++position, 147);
                    return true;
                }
                Log.e("ActivityItemDetailList",
                        "ListOnKeyListener--> DPAD_down,step2,position: "
                                + position);
                activity.lastView = v;
                activity.relateLineView.focusCurrent();
                activity.relateLineView.selectItem(activity.relateLineView
                        .getCurrentIndex());
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                int position = activity.mediaList.getSelectedItemPosition();
                Log.e("ActivityItemDetailList",
                        "ListOnKeyListener--->KEYCODE_DPAD_UP: position: "
                                + position);
                if (position > 0) {
                    activity.mediaList.setSelectionFromTop(--position, 147);
                }
                // Up is consumed even on row 0, so focus cannot leave the list upward.
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                return true;
            }
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                activity.focusImageHelper.setImageVisibility(View.INVISIBLE);
                // controlsFocused is set only when the focus image is not mid-animation.
                if (!activity.focusImageHelper.isAnimating()) {
                    activity.controlsFocused = true;
                }
                if (activity.downButton.isEnabled()) {
                    activity.downButton.requestFocus();
                    return true;
                }
                activity.sourceSpinner.requestFocus();
                return true;
            }
        }

        return false;
    }
}
