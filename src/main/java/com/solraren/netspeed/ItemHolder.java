/*
 * Holds the views of one list row plus the position it currently shows, so SiteListAdapter can
 * find that row and update it in place.
 */
package com.solraren.netspeed;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

final class ItemHolder {
	final SiteListAdapter adapter;

	ItemHolder(SiteListAdapter a) {
		adapter = a;
	}

	View convertView;
	int position;
	TextView nameText;
	ImageView icon;
	TextView timeText1;
	TextView timeText2;
	TextView totalTimeText;
	TextView tagText1;
	TextView tagText2;
	ImageView resultFlag;
	View progressView;
	ProgressBar progressBar;
}
