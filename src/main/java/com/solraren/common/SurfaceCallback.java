/*
 * Links the surface lifecycle to the owning NVideoView: the player opens when the surface is
 * created and is released when it is destroyed.
 */
package com.solraren.common;

import android.view.SurfaceHolder;

final class SurfaceCallback implements SurfaceHolder.Callback
{
	final NVideoView videoView;
	
	SurfaceCallback(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}

	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		videoView.surfaceWidth = width;
		videoView.surfaceHeight = height;
		// Playback starts only if the target state is 3 and the new surface size exactly matches
		// the video size.
		boolean isValidState = videoView.targetState == 3;
		boolean hasValidSize = (videoView.videoWidth == width) && (videoView.videoHeight == height);
		if ((videoView.mediaPlayer != null) && (isValidState) && (hasValidSize))
			videoView.start();
	}

	public final void surfaceCreated(SurfaceHolder holder)
	{
		videoView.surfaceHolder = holder;
		// The holder is stored first because openVideo runs with it.
		NVideoView.openVideo(videoView);
	}

	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		videoView.surfaceHolder = null;
		// The holder is cleared before the player is released, so nothing renders to a dead
		// surface.
		NVideoView.releaseMediaPlayer(videoView);
	}
}
