/*
 * Dialog button that logs the current user out through the home page's shared local service, then
 * closes its dialog.
 */
package com.solraren.setting;

import android.view.View;

import com.solraren.common.CommAlertDialog;
import com.solraren.tv.ActivityHomePage;

final class HomeReturnClickListener implements View.OnClickListener {
	private final CommAlertDialog dialog;
	
	final ActivitySettingsMain main;

	HomeReturnClickListener(final ActivitySettingsMain account, final CommAlertDialog dia) {
		this.main = account;
		this.dialog = dia;
	}

	@Override
	public final void onClick(View v) {
		ActivityHomePage.localService.logout();
		dialog.dismiss();
	}
}
