package com.solraren.accountsys;

import android.content.DialogInterface;

final class RebindConfirmListener implements DialogInterface.OnClickListener {
    final ActivityAccountBind activity;

    RebindConfirmListener(final ActivityAccountBind activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Pending message 18 is dropped first so exactly one user-info request is queued; its
        // reply (4098/4099) now tells the bind result.
        this.activity.handler.removeMessages(18);
        this.activity.originalAccount = AccountManager.getInstance().getUserName();
        ActivityAccountBind.setBindResultReady(this.activity);
        this.activity.handler.sendEmptyMessage(18);
    }
}
