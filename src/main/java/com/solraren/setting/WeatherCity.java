package com.solraren.setting;

/**
 * A folder the wallpaper scan starts from, with the depth of sub-folders it looks into (3).
 */
final class WeatherCity {
	String path;
	int depth;
	
	WeatherCity(String path) {
		super();
		this.path = path;
		this.depth = 3;
	}
}
