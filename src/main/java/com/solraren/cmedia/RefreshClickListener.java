package com.solraren.cmedia;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
	final ActivityItemList owner;

	private RefreshClickListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	RefreshClickListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	/**
	 * Acts only while loadingPage is set. It hides the error layout and runs the reload steps
	 * between showing and hiding the progress bar.
	 */
	public final void onClick(View view) {
		if (owner.loadingPage) {
			owner.errorLayout.setVisibility(View.INVISIBLE);
			owner.setProgressVisible(true);
			owner.clearMenuSelections();
			owner.restoreLabelPage();
			owner.setProgressVisible(false);
		}
	}
}
