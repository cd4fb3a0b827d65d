/*
 * Row data for XListView. When imageUrl is null and no bitmap is cached, ListItemAdapter hides the
 * row's icon.
 */
package com.solraren.common;

/**
 * Item定义
 */
final class ListItemData {

	final XListView listView;

	// item的图片url地址，如果是空，应该去掉图片显示区域
	String imageUrl;
	// item的内容
	String text;

	ListItemData(XListView xlv) {
		this.listView = xlv;
	}
}
