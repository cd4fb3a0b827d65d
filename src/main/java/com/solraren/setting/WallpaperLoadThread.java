package com.solraren.setting;

/**
 * Runs scanWallpapers on this thread once started, not on the caller's.
 */
final class WallpaperLoadThread extends Thread {
	final ActivitySettingsWallPaper paper;
	
	WallpaperLoadThread(ActivitySettingsWallPaper activity) {
		super();
		this.paper = activity;
	}
	
	@Override
	public final void run() {
		ActivitySettingsWallPaper.scanWallpapers(this.paper);
		super.run();
	}
}
