package com.solraren.model;

/**
 * 记录ID
 */
public final class RecordInfo extends BaseRecord {
	/**
	 * BaseRecord keyed by record_id and create_data; only the id has a getter.
	 */
	public RecordInfo() {
		super("record_id", "create_data");
	}
	
	public String getRecordId() {
		return getValue("record_id");
	}
}
