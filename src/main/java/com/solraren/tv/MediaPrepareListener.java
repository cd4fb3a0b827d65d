/*
 * Forwards the LooperListener2 data-change callback to the home page handler as message 4120,
 * where PageHandler dismisses an open exit dialog and starts the live player.
 */
package com.solraren.tv;

import android.util.Log;

import com.solraren.live.LooperListener2;

final class MediaPrepareListener implements LooperListener2 {

	final ActivityHomePage homePage;

	private MediaPrepareListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	MediaPrepareListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final void onDataChanged() {

		Log.e("ActivityHomePage", "mediaPrepare---> start....");
		homePage.handler.sendEmptyMessage(4120);
	}
}
