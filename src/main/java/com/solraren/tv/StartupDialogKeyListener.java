/*
 * Handles the Back key on the startup dialog. On key-down it dismisses the dialog and queues a
 * single message 520, as the retry button does, so the startup loads continue. Other keys and all
 * key-up events are not consumed.
 */
package com.solraren.tv;

import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

final class StartupDialogKeyListener implements DialogInterface.OnKeyListener {
	final ActivityStartup page;

	private StartupDialogKeyListener(ActivityStartup startup) {
		super();
		page = startup;
	}

	StartupDialogKeyListener(ActivityStartup startup, byte b) {
		this(startup);
	}

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		switch (keyCode) {
		default:
			break;

		case KeyEvent.KEYCODE_BACK:
			Log.e("ActivityStartup", "DialogOnKeyDown---> START...");
			dialog.dismiss();
			page.handler.removeMessages(520);
			page.handler.sendEmptyMessage(520);
			return true;
		}
		return false;
	}

}
