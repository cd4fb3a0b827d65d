/*
 * Holds one row cell's text and flags, which RowAdapter hands to the row view.
 */
package com.solraren.cmedia;

final class CellData {
	boolean selectable;
	boolean visible;
	boolean focusable;
	String label;
	String value;
	String extra;

	CellData(ActivityItemList activityitemlist) {
		super();
		this.owner = activityitemlist;
	}

	final ActivityItemList owner;

}
