package com.solraren.supportservice;

/**
 * One "code:name" item of the region table (res/raw/region_info).
 */
final class RegionEntry {
	final LocalService service;
	String code;
	String name;

	RegionEntry(LocalService service) {
		this.service = service;
	}
}
