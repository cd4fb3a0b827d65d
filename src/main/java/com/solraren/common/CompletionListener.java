/*
 * Marks the owning NVideoView as finished playing and passes completion on to the view's own
 * listener.
 */
package com.solraren.common;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener
{
	final NVideoView videoView;
	
	CompletionListener(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}

	public final void onCompletion(MediaPlayer mediaPlayer)
	{
		// Sets both current and target state to 5, so nothing tries to resume playback afterwards.
		videoView.currentState = 5;
		videoView.targetState = 5;
		if (videoView.onCompletionListener != null)
			videoView.onCompletionListener.onCompletion(videoView.mediaPlayer);
	}
}
