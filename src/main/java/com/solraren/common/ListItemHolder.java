/*
 * Caches the icon and text views of one XListView row so that ListItemAdapter.getView can reuse
 * them through the row's tag.
 */
package com.solraren.common;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * item界面配置器
 */
final class ListItemHolder {

	final ListItemAdapter adapter;
	// 图片显示区域
	ImageView icon;
	// 文字显示区域
	TextView nameView;

	ListItemHolder(ListItemAdapter listAdapter) {
		this.adapter = listAdapter;
		icon = null;
		nameView = null;
	}
}
