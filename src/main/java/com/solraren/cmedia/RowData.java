/*
 * Describes one list row: its title, the position and item geometry passed to createLineView, and
 * the CellData list in display order.
 */
package com.solraren.cmedia;

import java.util.ArrayList;
import java.util.List;

final class RowData {
	final ActivityItemList owner;
	int itemGravity;
	int itemHeight;
	int itemMargin;
	int itemPadding;
	int itemWidth;
	List cells;
	int posX;
	int posY;
	String title;

	RowData(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
		cells = new ArrayList();
	}
}
