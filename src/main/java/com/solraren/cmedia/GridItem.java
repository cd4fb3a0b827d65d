/*
 * Per-position grid state: the bitmap once set, and whether its download was already requested.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;

final class GridItem {

	final GridPageAdapter adapter;

	Bitmap bitmap;
	boolean loaded;

	GridItem(final GridPageAdapter adapter) {
		super();
		this.adapter = adapter;
		this.bitmap = null;
		this.loaded = false;
	}

}
