package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One role of a person (for example 演员 or 导演): its media in items, and the link to the full
 * list in data_link.
 */
public final class PersonTypeRecord extends BaseRecord {

	public List items = new ArrayList();

	public PersonTypeRecord() {
		super("person_type", "data_link");
	}

	public final String getPersonType() {
		return getValue("person_type");
	}
}
