/*
 * Passes a click to the activity's hasPage together with its mediaList, but only for positions
 * inside that list; out-of-range positions are ignored.
 */
package com.solraren.cmedia;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickHandler implements AdapterView.OnItemClickListener {

	final ActivityListBase activity;

	ListItemClickHandler(final ActivityListBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		if (position < 0 || position >= this.activity.mediaList.size()) {
            return;
        }

		this.activity.hasPage(this.activity.mediaList, position);
	}

}
