/*
 * Turns each scroll tick into message 4100 on uiHandler, first removing any pending 4100 so that
 * at most one waits, however fast the ticks come.
 */
package com.solraren.cmedia;

import com.solraren.common.ScrollCallback;

final class PersonSearchTickCallback implements ScrollCallback {
	final ActivityPersonSearch searchActivity;

	PersonSearchTickCallback(ActivityPersonSearch personsearchactivity) {
		searchActivity = personsearchactivity;
	}

	PersonSearchTickCallback(ActivityPersonSearch activitypersonsearch,
			byte byte0) {
		this(activitypersonsearch);
	}

	@Override
	public final void onTick() {
		searchActivity.uiHandler.removeMessages(4100);
		searchActivity.uiHandler.sendEmptyMessage(4100);
	}
}
