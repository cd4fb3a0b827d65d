package com.solraren.setting;

/**
 * Runs scanRoots on this thread once started, not on the caller's.
 */
final class WallpaperLoadThread extends Thread {
	final ActivitySettingsWallPaper paper;
	
	WallpaperLoadThread(ActivitySettingsWallPaper activity) {
		super();
		this.paper = activity;
	}
	
	@Override
	public final void run() {
		this.paper.scanRoots();
		super.run();
	}
}
