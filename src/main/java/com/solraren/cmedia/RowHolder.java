/*
 * Tags a list item view with its row view and the position it last showed.
 */
package com.solraren.cmedia;

import com.solraren.common.XHorizontalLineView2;

final class RowHolder {
	final RowAdapter adapter;
	int position;
	XHorizontalLineView2 rowView;

	RowHolder(RowAdapter rowadapter) {
		super();
		adapter = rowadapter;
	}
}
