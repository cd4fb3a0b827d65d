/*
 * Caches the row TextView of a recycled MenuAdapter row view.
 */
package com.solraren.live;

import android.widget.TextView;

final class MenuItemHolder {
	final MenuAdapter adapter;
	TextView textView;

	MenuItemHolder(final MenuAdapter adapter) {
		super();
		
		this.adapter = adapter;
        this.textView = null;
	}
}
