/*
 * Handles key-down events on the detail screen's related-items line. Down is consumed so focus
 * cannot leave the line downward. Up returns focus to lastView, the view saved when focus came
 * down. If that view is the episode list, its selected row is placed 147 px from the top and
 * highlighted. Any other view is focused and the floating focus image hidden.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

final class HorizontalLineKeyListener implements View.OnKeyListener {
    final ActivityItemDetailList activity;

    private HorizontalLineKeyListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    HorizontalLineKeyListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
                Log.e("ActivityItemDetailList",
                        "HorizontalLineMyOnKeyListener--->KEYCODE_DPAD_DOWN return true");
                return true;
            } else if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
                // With no lastView, up is not consumed and default focus search takes over.
                if (null != activity.lastView) {
                    Log.e("ActivityItemDetailList",
                            "HorizontalLineMyOnKeyListener---> mlast view is not null");
                    if (activity.mediaList == activity.lastView) {
                        Log.e("ActivityItemDetailList",
                                "HorizontalLineMyOnKeyListener---> mVarietyList is last view");
                        activity.mediaList.requestFocus();
                        activity.mediaList.setSelectionFromTop(
                                activity.mediaList.getSelectedItemPosition(),
                                147);
                        activity.highlightView(activity.mediaList
                                .getSelectedView());
                    } else {
                        Log.e("ActivityItemDetailList",
                                "HorizontalLineMyOnKeyListener---> mlast view is ctrl button");
                        activity.lastView.requestFocus();
                        activity.focusImageHelper
                                .setImageVisibility(View.INVISIBLE);
                    }
                    return true;
                }
            }

        }
        // Every other key, and every key-up event, falls through unconsumed.
        return false;
    }

}
