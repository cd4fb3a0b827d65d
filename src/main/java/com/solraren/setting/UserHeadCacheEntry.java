/*
 * Head image cache slot for one row: loaded marks that the image lookup already ran, and bitmap
 * holds the image or null.
 */
package com.solraren.setting;

import android.graphics.Bitmap;

final class UserHeadCacheEntry {
	boolean loaded;
	Bitmap bitmap;
	
	final ActivitySettingsMain main;
	
	private UserHeadCacheEntry(ActivitySettingsMain account) {
		main = account;
		loaded = false;
		bitmap = null;
	}

	UserHeadCacheEntry(ActivitySettingsMain account, byte dummy) {
		this(account);
	}
}
