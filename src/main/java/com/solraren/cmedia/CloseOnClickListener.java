/*
 * Click handler that dismisses the given dialog and then closes the detail screen, sliding left-in
 * and right-out.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CommAlertDialog;
import com.solraren.tv.R;

final class CloseOnClickListener implements View.OnClickListener {
    final ActivityItemDetailList activity;
    private final CommAlertDialog dialog;

    CloseOnClickListener(ActivityItemDetailList activity, CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        activity.finish();
        // overridePendingTransition has to follow finish() so these animations replace the default
        // exit transition.
        activity.overridePendingTransition(R.anim.activity_left_in,
                R.anim.activity_right_out);
    }
}
