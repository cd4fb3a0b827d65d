/*
 * Selection listener for a grid on the detail screen that moves the focus image onto each newly
 * selected view. It skips this once after DetailNextGridListener has already moved the image and
 * set gridViewChangedMoved.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnSelectionListener;

final class DetailGridFocusListener implements OnSelectionListener {
    final ActivityItemDetail activity;

    DetailGridFocusListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    DetailGridFocusListener(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final void onViewChanged(View selectedView, int newPosition) {
        Log.e("ActivityItemDetail", "getFocus-->mIsGridViewChangedMoved is " + this.activity.gridViewChangedMoved);
        // The flag suppresses exactly one move: clearing it here means the next selection change
        // moves the image again.
        if (this.activity.gridViewChangedMoved) {
            this.activity.gridViewChangedMoved = false;
        } else if (selectedView != null) {
            ActivityItemDetail.setHorizontalViewFocusImage(this.activity, selectedView);
        }
    }

    @Override
    public final void onReset() {
        // Hides the image only when the episode view is not VISIBLE, that is GONE or INVISIBLE.
        if (this.activity.episodeView.getVisibility() != View.VISIBLE) {
            this.activity.focusHelper.setImageVisibility(View.INVISIBLE);
        }
    }
}
