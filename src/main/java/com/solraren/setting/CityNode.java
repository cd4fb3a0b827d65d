/*
 * Tree node for a city or district from the region XML; fixed slices of its code give a group and
 * a sub code.
 */
package com.solraren.setting;

import java.util.ArrayList;
import java.util.List;

public final class CityNode {

	final WeatherManager owner;

	String name;
	String code;
	List children;

	public CityNode(WeatherManager weatherManager) {
		this.owner = weatherManager;
		code = null;
		name = null;
		children = new ArrayList();
	}

	/**
	 * Characters 5–6 of code, so code must be at least 7 long, e.g. 101010100 gives 01.
	 */
	public final String getGroupCode()
	{
		return this.code.substring(5, 7);
	}

	public final String getSubCode()
	{
		return this.code.substring(7, 9);
	}
}
