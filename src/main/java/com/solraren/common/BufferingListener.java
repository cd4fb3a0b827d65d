/*
 * Records the latest buffering percentage reported by the MediaPlayer into the owning NVideoView.
 */
package com.solraren.common;

import android.media.MediaPlayer;

final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener
{
	final NVideoView videoView;
	
	BufferingListener(NVideoView nvideoview)
	{
		videoView = nvideoview;
	}
	
	public final void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
	{
		videoView.bufferPercent = percent;
	}
}
