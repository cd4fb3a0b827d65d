/*
 * Callback run for each registered listener after WeatherMessageHandler clears or re-parses
 * forecasts.
 */
package com.solraren.setting;

public interface WeatherListener {

	void onWeatherChanged();

}
