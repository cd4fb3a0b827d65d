/*
 * On a click, dismisses the home page's exitDialog and nothing else.
 */
package com.solraren.tv;

import android.view.View;

final class HomePageClickListener  implements View.OnClickListener {
	
	final ActivityHomePage homePage;
	
	HomePageClickListener(ActivityHomePage homePage) {
		this.homePage = homePage;
	}

	@Override
	public final void onClick(View v) {
		homePage.exitDialog.dismiss();

	}

}
