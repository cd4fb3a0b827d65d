/*
 * Clears the owner's hasLoaded flag each time the watched selection view reports a view change; a
 * reset does nothing.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnSelectionListener;

final class FlagResetListener implements OnSelectionListener {
	final ActivityItemList owner;

	private FlagResetListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	/**
	 * The byte argument is ignored and only selects this package-visible constructor.
	 */
	FlagResetListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	@Override
	public final void onReset() {
	}

	public final void onViewChanged(View view, int i) {
		if (owner.hasLoaded) {
			owner.hasLoaded = false;
		}
	}
}
