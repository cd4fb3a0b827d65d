/*
 * Row holder for SettingsCommonAdapter that keeps a row's left and right image views.
 */
package com.solraren.setting;

import android.widget.ImageView;

final class ImageHolder {
	ImageView leftImage;
	ImageView rightImage;
	
	final SettingsCommonAdapter page;
	
	ImageHolder(final SettingsCommonAdapter adapter) {
		page = adapter;
		leftImage = null;
		rightImage = null;
	}
}
