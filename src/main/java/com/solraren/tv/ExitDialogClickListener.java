/*
 * Dismisses the given dialog and then finishes the home page, in that order, on a click.
 */
package com.solraren.tv;

import android.view.View;

import com.solraren.common.CommAlertDialog;

final class ExitDialogClickListener implements View.OnClickListener {
	final ActivityHomePage homePage;
	private final CommAlertDialog dialog;
	
	ExitDialogClickListener(ActivityHomePage homePage, CommAlertDialog dialog) {
		this.homePage = homePage;
		this.dialog = dialog;
	}
		 
	@Override
    public final void onClick(View view) {
		 dialog.dismiss();
		 homePage.finish();
	 }
}
