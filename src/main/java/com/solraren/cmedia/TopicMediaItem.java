/*
 * Holds one topic group: title, thumbnail, loading and expanded flags, and its items, which start
 * as an empty list rather than null.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

final class TopicMediaItem {

	final ActivityItemTopicMediaList activity;
	String title;
	Bitmap thumbnail;
	boolean loading;
	List items;
	boolean expanded;

	TopicMediaItem(final ActivityItemTopicMediaList activity) {
		super();
		this.activity = activity;
		this.title = null;
		this.thumbnail = null;
		this.loading = false;
		this.items = new ArrayList();
		this.expanded = false;
	}

}
