package com.solraren.accountsys;

import android.content.DialogInterface;

final class RebindConfirmListener implements DialogInterface.OnClickListener {
    final ActivityAccountBind activity;

    RebindConfirmListener(final ActivityAccountBind activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pending message 18 is dropped first so exactly one is queued after the bind dialog
        // opens.
        this.activity.handler.removeMessages(18);
        this.activity.originalAccount = AccountManager.getInstance().getUserName();
        this.activity.showBindDialog();
        this.activity.handler.sendEmptyMessage(18);
    }
}
