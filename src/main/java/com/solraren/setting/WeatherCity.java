package com.solraren.setting;

/**
 * Holds a city name with a count that starts at 3.
 */
final class WeatherCity {
	String name;
	int count;
	
	WeatherCity(String name) {
		super();
		this.name = name;
		this.count = 3;
	}
}
