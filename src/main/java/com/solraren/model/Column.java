/*
 * Record with title, subtitle, template and data_link fields, plus a public items list that starts
 * empty.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

// 主页栏目
public final class Column extends BaseRecord {

	public List items;

	public Column() {
		super("title", "subtitle", "template", "data_link");
		items = new ArrayList();
	}
}
