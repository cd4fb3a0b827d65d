/*
 * Caches a TV list row's title and icon views so recycled rows skip lookups.
 */
package com.solraren.tv;

import android.widget.ImageView;
import android.widget.TextView;

final class TvItemHolder {
	final TvListAdapter adapter;
	TextView title;
	ImageView icon;

	TvItemHolder(TvListAdapter tvlistadapter) {
		adapter = tvlistadapter;
		title = null;
		icon = null;
	}
}
