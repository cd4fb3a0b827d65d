/*
 * Click handler that dismisses the dialog and closes the detail activity with a slide transition,
 * changing no data.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CommAlertDialog;
import com.solraren.tv.R;

final class DetailDismissListener implements View.OnClickListener {
    final ActivityItemDetail activity;
    private final CommAlertDialog dialog;

    DetailDismissListener(ActivityItemDetail activity, CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Dismissing before finish() keeps the dialog from outliving the activity's window.
        this.dialog.dismiss();
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }
}
