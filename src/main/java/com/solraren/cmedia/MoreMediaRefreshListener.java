/*
 * Each scroll tick replaces any pending refresh request, so at most one refreshAllRows call is
 * queued at a time.
 */
package com.solraren.cmedia;

import com.solraren.common.ScrollCallback;

final class MoreMediaRefreshListener implements ScrollCallback {
	final ActivityItemListMoreMedia m;

	private MoreMediaRefreshListener(ActivityItemListMoreMedia o) {
		m = o;
	}

	MoreMediaRefreshListener(ActivityItemListMoreMedia o, byte b) {
		this(o);
	}

	@Override
	public final void onTick() {
		m.handler.removeMessages(4103);
		m.handler.sendEmptyMessage(4103);
	}

}
