/*
 * Record seeded with main_id and title, plus a public items list. getMainId reads main_id, since
 * no id field is seeded.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

public final class MainGroup extends BaseRecord {

	public List items;

	public MainGroup() {
		super("main_id", "title");
		items = new ArrayList();
	}

	public final String getMainId() {
		return getValue("main_id");
	}
}
