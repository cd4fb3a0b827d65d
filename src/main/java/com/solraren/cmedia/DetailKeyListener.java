/*
 * Moves D-pad focus between the detail screen's control buttons and its other regions on key-down
 * events. Left is swallowed on the collect button, and up jumps to the first directors entry.
 * Right leaves the download button, or the source spinner when download is disabled, for the
 * episode list. Down hands focus to the related-items line and saves the view to come back to in
 * lastView.
 */
package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;

final class DetailKeyListener implements View.OnKeyListener {
    final ActivityItemDetailList activity;

    private DetailKeyListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    DetailKeyListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
                if (v == activity.collectButton) {
                    // Consuming left here keeps focus on the collect button.
                    return true;
                }
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                if (null != activity.directorsLayout.getChildAt(0)) {
                    activity.directorsLayout.getChildAt(0).requestFocus();
                }
                // Up is consumed even when directorsLayout has no children, so focus stays put.
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
                if (v == activity.downButton) {
                    activity.controlsFocused = false;
                    // Each jump to the list clears controlsFocused, places the current row 147 px
                    // from the top and moves the highlight onto it.
                    activity.mediaList.requestFocus();
                    activity.mediaList.setSelectionFromTop(
                            activity.mediaList.getSelectedItemPosition(), 147);
                    activity.highlightView(activity.mediaList.getSelectedView());
                    return true;
                }
                // When the download button is enabled, right from the spinner is not consumed and
                // default focus search runs.
                if (v == activity.sourceSpinner) {
                    if (!activity.downButton.isEnabled()) {
                        activity.controlsFocused = false;
                        activity.mediaList.requestFocus();
                        activity.mediaList.setSelectionFromTop(
                                activity.mediaList.getSelectedItemPosition(),
                                147);
                        activity.highlightView(activity.mediaList
                                .getSelectedView());
                    }
                }
            } else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                activity.controlsFocused = false;
                // HorizontalLineKeyListener reads lastView to send focus back here when up is
                // pressed on the related line.
                activity.lastView = v;
                activity.relateLineView.focusCurrent();
                activity.relateLineView.selectItem(activity.relateLineView
                        .getCurrentIndex());
                return true;
            }
        }
        return false;
    }
}
