/*
 * Holds one user history row's name text and head image view, kept as the row view's tag.
 */
package com.solraren.setting;

import android.widget.ImageView;
import android.widget.TextView;

final class UserHistoryViewHolder {
	ImageView headImage;
	TextView nameText;
	
	final UserHistoryAdapter adapter;

	UserHistoryViewHolder(final UserHistoryAdapter ahdapter) {
		this.adapter = ahdapter;
		
		nameText = null;
		headImage = null;
	}
}
