/*
 * Starts the search activity on click, passing a fixed search service address in the LINK extra.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.view.View;

final class SearchClickListener implements View.OnClickListener {
	final ActivityItemList owner;

	private SearchClickListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	SearchClickListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent();
		// An instance is built only so that its class can go to setClass.
		ActivityItemSearch activityitemsearch = new ActivityItemSearch();
		intent.putExtra("LINK", "http://media.example:8080/service/media_search");
		intent.setClass(owner, activityitemsearch.getClass());
		owner.startActivity(intent);
	}
}
