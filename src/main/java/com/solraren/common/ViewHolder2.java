/*
 * Caches a cell's icon and label so LineViewAdapter.getView can reuse recycled cells without
 * lookups.
 */
package com.solraren.common;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder2 {
	
	final LineViewAdapter adapter;
	
	ImageView icon;
	TextView label;
	
	ViewHolder2(LineViewAdapter adapter) {
		super();
		this.adapter = adapter;
		this.icon = null;
		this.label = null;
	}
}
