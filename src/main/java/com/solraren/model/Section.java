/*
 * Section record with a public items list and an expanded flag that starts false.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

public final class Section extends BaseRecord {

	public List items;
	public boolean expanded;

	public Section() {
		super("title", "template", "data_link", "singleline", "pages",
				"totcount");
		items = new ArrayList();
		expanded = false;
	}

	/**
	 * Returns true only when singleline holds "true" in any letter case; the seeded empty value
	 * gives false.
	 */
	public final boolean isSingleLine() {
		try {
			return Boolean.parseBoolean(getValue("singleline"));
		} catch (Exception e) {
		}
		return true;
	}
}
