/*
 * Caches a grid cell's icon and name views, stored as the cell's tag so recycled cells skip
 * findViewById.
 */
package com.solraren.cmedia;

import android.widget.ImageView;
import android.widget.TextView;

final class GridItemViewHolder {

	final GridPageAdapter adapter;

	ImageView icon;
	TextView name;

	GridItemViewHolder(final GridPageAdapter adapter) {
		super();
		this.adapter = adapter;
		this.icon = null;
		this.name = null;
	}

}
