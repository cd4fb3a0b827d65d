/*
 * Belongs to the SpinnerAdapter given at construction. label and icon start null and are public so
 * that the adapter can fill them.
 */
package com.solraren.common;

import android.widget.ImageView;
import android.widget.TextView;

// 缓存一行视图中的图标和文字控件

final class RowHolder {

	final SpinnerAdapter owner;

	public TextView label = null;
	public ImageView icon = null;

	RowHolder(SpinnerAdapter adapter) {
		this.owner = adapter;
	}
}
