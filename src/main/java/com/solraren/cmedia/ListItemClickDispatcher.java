/*
 * Forwards a list click to the activity's onClassListItemClick with the raw position; unlike
 * ListItemClickHandler it does no range check.
 */
package com.solraren.cmedia;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickDispatcher implements AdapterView.OnItemClickListener {

	final ActivityListBase activity;

	ListItemClickDispatcher(final ActivityListBase activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
		this.activity.onClassListItemClick(position);
	}

}
