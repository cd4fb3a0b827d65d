/*
 * Handles a click on the update dialog: it dismisses the dialog and queues one message 520,
 * dropping any pending one, so the startup loads continue.
 */
package com.solraren.tv;

import android.view.View;

final class StartupRetryClickListener implements View.OnClickListener {
    final ActivityStartup page;

    StartupRetryClickListener(ActivityStartup startup) {
        page = startup;
    }

    @Override
    public final void onClick(View view) {
        page.updateDialog.dismiss();
        page.handler.removeMessages(520);
        page.handler.sendEmptyMessage(520);
    }

}
