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
	 * between access$700 with true and with false.
	 */
	public final void onClick(View view) {
		if (owner.loadingPage) {
			owner.errorLayout.setVisibility(View.INVISIBLE);
			ActivityItemList.access$700(owner, true);
			ActivityItemList.access$2300(owner);
			ActivityItemList.access$2400(owner);
			ActivityItemList.access$700(owner, false);
		}
	}
}
