/*
 * Per-row entry kept by ListItemAdapter, holding a loaded bitmap and whether its image load was
 * already asked for.
 */
package com.solraren.common;

import android.graphics.Bitmap;

/**
 * 图片缓冲区定义
 */
final class ImageSlot3 {

	final ListItemAdapter adapter;
	Bitmap bitmap;
	boolean requested;

	ImageSlot3(ListItemAdapter listAdapter) {
		this.adapter = listAdapter;
		bitmap = null;
		requested = false;
	}
}
