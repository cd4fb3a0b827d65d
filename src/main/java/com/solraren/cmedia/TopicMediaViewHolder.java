/*
 * Holds a topic row's label view and icon drawable, tied to the owning activity.
 */
package com.solraren.cmedia;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

final class TopicMediaViewHolder {

	final ActivityItemTopicMediaList activity;
	TextView label;
	Drawable icon;

	TopicMediaViewHolder(final ActivityItemTopicMediaList activity) {
		this.activity = activity;
	}

}
