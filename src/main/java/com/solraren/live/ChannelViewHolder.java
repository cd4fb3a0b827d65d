/*
 * Caches the views of one channel row, together with the icon URL the row shows and whether its
 * icon load is waiting for the adapter's handler.
 */
package com.solraren.live;

import android.widget.ImageView;
import android.widget.TextView;

final class ChannelViewHolder {
	final ChannelListAdapter adapter;
	ImageView icon;
	TextView name;
	TextView index;
	ImageView favorIcon;
	boolean loadPending;
	String url;

	ChannelViewHolder(ChannelListAdapter r) {
		this.adapter = r;
	}
}
