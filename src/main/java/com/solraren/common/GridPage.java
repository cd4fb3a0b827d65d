/*
 * State for one page of XHorizontalLineView2: its item list, GridView, page number and adapter,
 * all empty until set.
 */
package com.solraren.common;

import android.widget.GridView;

import java.util.List;

final class GridPage {

	final XHorizontalLineView2 view;

	List pageItems;
	GridView grid;
	int page;
	HorizontalLineAdapter task;

	GridPage(XHorizontalLineView2 view) {
		super();
		this.view = view;
		this.pageItems = null;
		this.grid = null;
		this.page = 0;
		this.task = null;
	}
}
