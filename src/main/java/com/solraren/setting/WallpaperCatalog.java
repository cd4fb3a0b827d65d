/*
 * Fixed list of three wallpaper drawable IDs, filled once in the static initializer.
 */
package com.solraren.setting;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public final class WallpaperCatalog {

	private static List wallpapers = new ArrayList();

	static {
		wallpapers.add(R.drawable.home_page_bg);
		wallpapers.add(R.drawable.settings_wallpaper_local_one);
		wallpapers.add(R.drawable.settings_wallpaper_local_two);
	}

	/**
	 * Returns -1 for an index outside 0..2, e.g. 3 or -1.
	 */
	public static Integer getWallpaper(int index) {
		if (index >= 0 && index < wallpapers.size()) {
			return (Integer) wallpapers.get(index);
		}
		return -1;
	}

	/**
	 * Returns the shared list itself, so changes by a caller alter the catalog.
	 */
	public static List getWallpapers() {
		return wallpapers;
	}
}
