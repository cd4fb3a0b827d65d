package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A person found by the person search: the name, and one PersonTypeRecord per role (actor,
 * director) in items.
 */
public final class PersonRecord extends BaseRecord {

	public List items = new ArrayList();

	public PersonRecord() {
		super("name", "data_link");
	}

	public final String getPerson() {
		return getValue("name");
	}
}
