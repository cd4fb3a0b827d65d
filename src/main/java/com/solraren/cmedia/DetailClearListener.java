package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CommAlertDialog;

final class DetailClearListener implements View.OnClickListener {
    final ActivityItemDetail activity;
    private final CommAlertDialog dialog;

    DetailClearListener(ActivityItemDetail activity, CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    /**
     * Dismisses the dialog and opens the login screen with no account filled in. The activity
     * stays open.
     */
    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        ActivityItemDetail.startLogin(this.activity, "", "");
    }
}
