/*
 * Keeps a delete-list row's image view so reused rows need no lookup.
 */
package com.solraren.setting;

import android.widget.ImageView;

final class WeatherDeleteViewHolder {
	ImageView icon;
	final WeatherDeleteAdapter adapter;
	
	WeatherDeleteViewHolder(WeatherDeleteAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
