/*
 * Per-position image state for LineViewAdapter: the stored bitmap and whether its download was
 * already requested.
 */
package com.solraren.common;

import android.graphics.Bitmap;

final class ImageSlot {

	final LineViewAdapter adapter;
	
	Bitmap bitmap;
	boolean loaded;
	
	ImageSlot(LineViewAdapter adapter) {
		super();
		this.adapter = adapter;
		this.bitmap = null;
		this.loaded = false;
	}
}
