/*
 * Click listener that shows the previous page of the XHorizontalLineView2 it was built with.
 */
package com.solraren.common;

import android.view.View;

final class PrevClickListener implements View.OnClickListener {

	final XHorizontalLineView2 view;

	PrevClickListener(XHorizontalLineView2 view) {
		super();
		this.view = view;
	}

	public final void onClick(View v) {
		this.view.showPreviousPage();
	}
}
