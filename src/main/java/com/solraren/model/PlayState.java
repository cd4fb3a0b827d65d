/*
 * Process-wide static playback state shared by all callers. reset clears the cache and playlist
 * collections before dropping them and returns the index and loading flag to defaults. It leaves
 * ready unchanged.
 */
package com.solraren.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Map;

public final class PlayState {
	public static String			currentTitle;
	public static String			currentUrl;
	public static Bitmap			cover;
	public static MediaDetail		player;
	public static Map			cache;
	
	public static ArrayList			playlist;
	public static int				currentIndex;
	public static boolean 			loading = false;
	public static boolean 			ready;
	
	public static void reset() {
		currentUrl = null;
		currentTitle = null;
		cover = null;
		player = null;
		if (cache != null) {
			cache.clear();
			cache = null;
		}
		if (playlist != null) {
			playlist.clear();
			playlist = null;
		}
		currentIndex = 0;
		loading = false;
	}
}
