/*
 * Confirm handler on the detail screen. It removes the shown item from the collection by its data
 * link, broadcasts the change and marks history changed. Then it dismisses the dialog and closes
 * the screen, sliding left-in and right-out.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CollectionManager;
import com.solraren.common.CommAlertDialog;
import com.solraren.tv.R;

final class FinishOnClickListener implements View.OnClickListener {
    final ActivityItemDetailList activity;
    private final CommAlertDialog dialog;

    FinishOnClickListener(ActivityItemDetailList activity,
            CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CollectionManager.removeByDataLink(activity.dataLink);
        CollectionManager.broadcastChange(activity, true);
        ActivityItemDetailList.markHistoryChanged(activity);
        dialog.dismiss();
        activity.finish();
        activity.overridePendingTransition(R.anim.activity_left_in,
                R.anim.activity_right_out);
    }
}
