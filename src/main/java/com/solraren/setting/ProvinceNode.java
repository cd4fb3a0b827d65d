/*
 * Top-level region node from the region XML, holding a code, a name and the CityNode list that
 * loadRegions fills and later swaps for a filtered list.
 */
package com.solraren.setting;

import java.util.ArrayList;
import java.util.List;

public final class ProvinceNode {

	final WeatherManager owner;
	private String code;
	private String name;
	List cities;

	public ProvinceNode(WeatherManager weatherManager) {
		this.owner = weatherManager;
		code = null;
		name = null;
		cities = new ArrayList();
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}
}
