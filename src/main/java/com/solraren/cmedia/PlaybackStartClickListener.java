/*
 * Restarts the video when clicked: closes the continue box and key panel, seeks to 0 and shows the
 * wait layout.
 */
package com.solraren.cmedia;

import android.view.View;

final class PlaybackStartClickListener implements View.OnClickListener {
	final ActivityPlayback playbackActivity;

	PlaybackStartClickListener(ActivityPlayback playbackactivity) {
		playbackActivity = playbackactivity;
	}

	@Override
	public final void onClick(View view) {
		playbackActivity.continueBox.dismiss();
		playbackActivity.hideKeyPanel();
		playbackActivity.mVideoView.seekTo(0);
		playbackActivity.waitLayout.setVisibility(View.VISIBLE);
	}
}
