/*
 * Opens the selector menu when the info view is clicked, then gives that view its focused
 * background drawable.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.tv.R;

final class InfoClickListener implements View.OnClickListener {
	final ActivityItemList owner;

	private InfoClickListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	/**
	 * The byte argument is ignored.
	 */
	InfoClickListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	public final void onClick(View view) {
		owner.showSelectorMenu();
		owner.selectorInfo
				.setBackgroundDrawable(owner.getResources().getDrawable(
						R.drawable.item_list_select_info_focus_bg));
	}
}
