/*
 * Handles clicks on home-page views, stopping the video before any action. A home button opens its
 * app and class through ActivityLauncher, showing a long toast with the app name if that fails,
 * and the slide transition is applied either way. The topic and guess posters open their lists,
 * and any exception is caught and ignored.
 */
package com.solraren.tv;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.solraren.accountsys.ActivityAccountManager;
import com.solraren.cmedia.ActivityLauncher;

final class PageClickListener implements View.OnClickListener {

	final ActivityHomePage homePage;

	private PageClickListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	PageClickListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final void onClick(View v) {

		try {
			homePage.stopVideo();
			if (ActivityHomePage.isHomeButton(v)) {
				ButtonTag bt = (ButtonTag) v.getTag();
				boolean isSuccess = ActivityLauncher.openPage(homePage, bt.appName,
						bt.className, null);
				if (!isSuccess) {
					// run_app_error is formatted with the app name as its only argument.
					String message = String.format(homePage.getResources()
							.getString(R.string.run_app_error), bt.appName);
					Toast tip = Toast.makeText(homePage, message,
							Toast.LENGTH_LONG);
					tip.show();
				}
				homePage.overridePendingTransition(R.anim.activity_right_in,
						R.anim.activity_left_out);
			} else if (v == homePage.topicPosterImg) {
				homePage.openTopicList();
			} else if (v == homePage.favPosterImg) {
				homePage.openGuessList();
			} else if (v == homePage.userHeadImg) {
				// the user's head opens the account manager; back on the home page the head reloads
				homePage.startActivityForResult(new Intent(homePage, ActivityAccountManager.class), homePage.requestHead);
			}
		} catch (Exception e) {

		}
	}
}
