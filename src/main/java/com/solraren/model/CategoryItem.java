/*
 * Category entry seeded with five fields; getId reads class_id, because no id field is seeded
 * here.
 */
package com.solraren.model;

public final class CategoryItem extends BaseRecord {

	public CategoryItem() {
		super("class_id", "title", "picture", "template", "data_link");
	}
	
	@Override
	public final String getId() {
		return getValue("class_id");
	}
}
