package com.solraren.tv;

import android.view.View;

final class StartupActionClickListener implements View.OnClickListener {
    private final String target;
    final ActivityStartup page;

    StartupActionClickListener(ActivityStartup startup, String s) {
        page = startup;
        target = s;
    }

    @Override
    public final void onClick(View view) {
        page.updateDialog.dismiss();
        page.startDownload(target);
        page.finish();
    }

}
