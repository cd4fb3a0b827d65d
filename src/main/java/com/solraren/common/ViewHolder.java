/*
 * Caches one list row's name and icon views so FileListAdapter skips repeated lookups.
 */
package com.solraren.common;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
	
	final FileListAdapter adapter;
	TextView nameView;
	ImageView iconView;
	
	ViewHolder(FileListAdapter adapter){
		this.adapter = adapter;
	}
}
