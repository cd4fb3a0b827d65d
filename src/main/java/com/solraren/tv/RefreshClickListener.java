/*
 * Starts the live player on click, passing null where continuePlayer passes "LOOPER".
 */
package com.solraren.tv;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {

	final ActivityHomePage homePage;

	private RefreshClickListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	RefreshClickListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final void onClick(View v) {

		homePage.startLivePlayer(null);
	}
}
