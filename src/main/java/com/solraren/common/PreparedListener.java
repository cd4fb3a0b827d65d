/*
 * Finishes preparation for the owning NVideoView and then notifies the view's own listener.
 */
package com.solraren.common;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener
{
	final NVideoView videoView;
	
	PreparedListener(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}
	
	public final void onPrepared(MediaPlayer mediaPlayer)
	{
		// A player released before preparation finished is ignored.
		if (videoView.mediaPlayer != null)
		{
			videoView.currentState = 2;
			// Start state, video size and seek state are applied in this order, before the
			// external listener runs.
			NVideoView.applyStartState(videoView);
			NVideoView.applyVideoSize(videoView);
			NVideoView.applySeekState(videoView);
			if (videoView.onPreparedListener != null)
				videoView.onPreparedListener.onPrepared(videoView.mediaPlayer);			
		}
	}
}
