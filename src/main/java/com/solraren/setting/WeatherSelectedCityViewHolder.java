/*
 * Caches the text view of a selectable city row, set once when the row is inflated.
 */
package com.solraren.setting;

import android.widget.TextView;

final class WeatherSelectedCityViewHolder {
	TextView cityText;
	final WeatherSelectedCityAdapter adapter;
	
	WeatherSelectedCityViewHolder(WeatherSelectedCityAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
