/*
 * Confirm-button handler on the detail screen. It removes the entry whose data link equals the
 * activity's detailLink from the collection and broadcasts the change. It then marks history as
 * changed, dismisses the dialog and closes the activity.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.CollectionManager;
import com.solraren.common.CommAlertDialog;
import com.solraren.tv.R;

final class DetailCloseListener implements View.OnClickListener {
    final ActivityItemDetail activity;
    private final CommAlertDialog dialog;

    DetailCloseListener(ActivityItemDetail activity, CommAlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CollectionManager.removeByDataLink(this.activity.detailLink);
        CollectionManager.broadcastChange(this.activity, true);
        ActivityItemDetail.markHistoryChanged(this.activity);
        this.dialog.dismiss();
        // overridePendingTransition is meant to be called right after finish(), so these two calls
        // must stay in this order.
        this.activity.finish();
        this.activity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }
}
