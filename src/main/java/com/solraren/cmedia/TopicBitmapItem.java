/*
 * Holds one grid cell's downloaded bitmap and whether its download has already started.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;

final class TopicBitmapItem {
	final TopicGridAdapter adapter;
	Bitmap bitmap;
	boolean loading;
	TopicBitmapItem(TopicGridAdapter o) {
		adapter = o;
		bitmap = null;
		loading = false;
	}
}
