package com.solraren.setting;

import android.view.View;

import com.solraren.common.CommAlertDialog;

/**
 * Dialog button that closes its own dialog and switches to the chosen user: the login screen opens
 * with the user's name and password (passed in as title and message).
 */
final class DialogConfirmClickListener implements View.OnClickListener {
	private final String message;
	private final CommAlertDialog dialog;
	private final String title;

	final ActivitySettingsMain main;

	DialogConfirmClickListener(ActivitySettingsMain account,
			CommAlertDialog dia, String title, String message) {
		this.main = account;
		this.dialog = dia;
		this.title = title;
		this.message = message;
	}

	@Override
	public final void onClick(final View v) {
		// The dialog is dismissed before the login screen opens.
		dialog.dismiss();
		main.startLoginActivity(title, message);
	}
}
