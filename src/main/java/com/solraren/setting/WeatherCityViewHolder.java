/*
 * Holds a city row's text view so getView can skip repeated view lookups.
 */
package com.solraren.setting;

import android.widget.TextView;

final class WeatherCityViewHolder {
	TextView cityText;
	final WeatherCityAdapter adapter;
	
	WeatherCityViewHolder(WeatherCityAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
