/*
 * Caches a cell's image and label views, stored in its tag, for reuse when the cell is rebound.
 */
package com.solraren.cmedia;

import android.widget.ImageView;
import android.widget.TextView;

final class TopicGridViewHolder {
	final TopicGridAdapter adapter;
	ImageView image;
	TextView label;
	TopicGridViewHolder(TopicGridAdapter o) {
		adapter = o;
		image = null;
		label = null;
	}
}
