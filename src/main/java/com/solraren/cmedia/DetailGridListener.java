/*
 * Key and focus listener for the episode grid on the detail screen. Key code 8 sends focus to the
 * related line's current item and is consumed, while key code 4 hides the focus image and is
 * passed on. On gaining focus, the focus image is either shown again or moved onto the focused
 * view.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.EpisodeNavListener;

final class DetailGridListener implements EpisodeNavListener {
    final ActivityItemDetail activity;

    DetailGridListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    DetailGridListener(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onNavKey(int keyCode) {
        if (4 == keyCode) {
            this.activity.focusHelper.setImageVisibility(View.INVISIBLE);
        } else if (8 == keyCode) {
            // Focus is given to the related line before its current item is selected again.
            this.activity.relateLineView.focusCurrent();
            this.activity.relateLineView.selectItem(this.activity.relateLineView.getCurrentIndex());
            return true;
        }
        return false;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            View image = this.activity.focusHelper.getTargetView();
            // The image is only shown again when v is already its target; with no target, or
            // another target, it is moved to v.
            if (image != null) {
                if (v == image) {
                    this.activity.focusHelper.setImageVisibility(View.VISIBLE);
                } else {
                    ActivityItemDetail.moveFocusImage(this.activity, v);
                }
            } else {
                ActivityItemDetail.moveFocusImage(this.activity, v);
            }
        }
    }
}
