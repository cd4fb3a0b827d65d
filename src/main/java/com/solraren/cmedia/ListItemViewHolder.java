/*
 * Caches a list row's icon, index and title views for reuse through the row's tag.
 */
package com.solraren.cmedia;

import android.widget.ImageView;
import android.widget.TextView;

final class ListItemViewHolder {

	final ListPageAdapter adapter;

	ImageView icon;
	TextView index;
	TextView title;

	ListItemViewHolder(final ListPageAdapter adapter) {
		this.adapter = adapter;
	}

}
