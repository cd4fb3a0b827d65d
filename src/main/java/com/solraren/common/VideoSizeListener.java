/*
 * Receives video size changes for the owning NVideoView and takes no action on them.
 */
package com.solraren.common;

import android.media.MediaPlayer;

final class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener
{
	final NVideoView videoView;
	
	VideoSizeListener(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}
	
	public final void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth, int videoHeight)
	{
	}
}
