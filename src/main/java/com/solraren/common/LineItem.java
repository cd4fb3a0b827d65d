/*
 * Data for one XHorizontalLineView entry; LineViewHandler raises count each time it re-queues the
 * entry.
 */
package com.solraren.common;

final class LineItem {

	int count;
	
	String title;
	String subtitle;
	// picture url
	String smallPic;
}
