/*
 * Dialog click listener that finishes the given ActivityAccountBind, whichever button index the
 * dialog passes to onClick.
 */
package com.solraren.accountsys;

import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
    final ActivityAccountBind activity;

    CloseClickListener(final ActivityAccountBind activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
