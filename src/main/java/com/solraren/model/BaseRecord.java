/*
 * Stores a record's fields as string key/value pairs in an insertion-ordered map. Each constructor
 * seeds the listed field names with empty strings. Subclasses pass their own field list and add
 * typed getters over getValue. setValue can also add keys outside the seeded list, and getValue
 * returns null for any key never set; hasKey tells those two cases apart.
 */
package com.solraren.model;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class BaseRecord {

	/**
	 * Declared as HashMap but always holds a LinkedHashMap, so iteration follows the order the
	 * fields were seeded or first set.
	 */
	private HashMap attributes;

	/**
	 * Seeds twelve general-purpose fields; subclasses call the varargs constructor with their own
	 * names instead.
	 */
	public BaseRecord() {
		this("class_id", "id", "media_id", "title", "picture", "template",
				"data_link", "app_detail", "new_flag", "new", "hot", "rmd");
	}

	public BaseRecord(String... fields) {
		attributes = new LinkedHashMap();
		for (String field : fields) {
			attributes.put(field, "");
		}

	}

	public String getId() {
		return getValue("id");
	}

	public final void setValue(String key, String value) {
		attributes.put(key, value);
	}

	public String getTitle() {
		return getValue("title");
	}

	protected final String getValue(String key) {
		return (String) attributes.get(key);
	}

	public final boolean hasKey(String key) {
		return attributes.containsKey(key);
	}

	public String getMediaId() {
		return getValue("media_id");
	}

	// ----- Common Getters
	public final String getTemplate() {
		return getValue("template");
	}

	public final String getDataLink() {
		return getValue("data_link");
	}
	public final String getPicture() {
		return getValue("picture");
	}
	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so the seeded empty
	 * value or a missing key yields false; isHot and isRecommended work the same way.
	 */
	public final boolean isNew(){
		try {
			return Boolean.parseBoolean(getValue("new"));
		} catch (Exception e1) {
			return false;
		}
	}
	
	public final boolean isHot(){
		try {
			return Boolean.parseBoolean(getValue("hot"));
		} catch (Exception e1) {
			return false;
		}
	}
	
	public final boolean isRecommended(){
		try {
			return Boolean.parseBoolean(getValue("rmd"));
		} catch (Exception e1) {
			return false;
		}
	}
}
