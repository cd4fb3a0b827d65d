/*
 * Logs a MediaPlayer error, puts the owning NVideoView into its error state, and offers the error
 * to the view's own listener.
 */
package com.solraren.common;

import android.media.MediaPlayer;
import android.util.Log;

final class ErrorListener implements MediaPlayer.OnErrorListener
{
	final NVideoView videoView;
	
	ErrorListener(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}

	public final boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		Log.d(videoView.TAG, "Error: " + what + "," + extra);
		// Both current and target state become -1, so later state checks see the failure.
		videoView.currentState = -1;
		videoView.targetState = -1;
		if ((videoView.onErrorListener == null) || (!videoView.onErrorListener.onError(videoView.mediaPlayer, what, extra)))
		{
			
		}
		// Returning true marks the error as handled, so MediaPlayer does not call the completion
		// listener afterwards.
		return true;
	}
}
