/*
 * Dialog button handler on the detail screen that dismisses the dialog and then calls
 * ActivityItemDetailList.startLogin for the activity.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CommAlertDialog;

final class ResetOnClickListener implements View.OnClickListener {
    final ActivityItemDetailList activity;
    private final CommAlertDialog dialog;

    ResetOnClickListener(ActivityItemDetailList activity,
            CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ActivityItemDetailList.startLogin(activity, "", "");
    }
}
