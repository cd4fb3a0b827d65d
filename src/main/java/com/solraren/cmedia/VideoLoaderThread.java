package com.solraren.cmedia;

import android.view.View;

/**
 * Loads the play URLs off the main thread, then posts 69633 so playback starts on the handler.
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
			// When loading throws, 69633 is not posted and nothing further happens.
			playbackActivity.mHandler.sendEmptyMessage(69633);
		} catch (Exception exception) {
		}
	}
}
