/*
 * Click listener that shows the next page of the XHorizontalLineView2 it was built with.
 */
package com.solraren.common;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

	final XHorizontalLineView2 view;

	NextClickListener(XHorizontalLineView2 view) {
		super();
		this.view = view;
	}

	public final void onClick(View v) {
		this.view.showNextPage();
	}
}
