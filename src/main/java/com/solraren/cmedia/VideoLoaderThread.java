package com.solraren.cmedia;

import android.view.View;

/**
 * Loads the play URLs off the main thread, then posts 69633 so playback starts on the handler, or
 * the play error shows when the load failed.
 */
final class VideoLoaderThread extends Thread {
	final ActivityPlayback playbackActivity;

	VideoLoaderThread(ActivityPlayback activityplayback) {
		playbackActivity = activityplayback;
		// Views are touched on the creating (main) thread only.
		playbackActivity.errorLayout.setVisibility(View.INVISIBLE);
	}

	VideoLoaderThread(ActivityPlayback activityplayback1, byte byte0) {
		this(activityplayback1);
	}

	@Override
	public final void run() {
		try {
			playbackActivity.mSource.loadUrls(
					playbackActivity.urlService,
					playbackActivity.brightnessLevel);
		} catch (Exception exception) {
			// A failed load leaves a new source without a URL, so 69633 shows the play error (a
			// source loaded again for another quality keeps its earlier URLs and plays them).
		}
		// After onDestroy there is no handler and nothing is shown.
		if (playbackActivity.mHandler != null) {
			playbackActivity.mHandler.sendEmptyMessage(69633);
		}
	}
}
