/*
 * Receives MediaPlayer callbacks for ActivityPlayback and decides what plays next. onPrepared
 * stores the player, registers itself for completion and info, then either seeks to a saved
 * position or starts from the top, and restarts the 69638 report loop. onCompletion tries the
 * source's next URL, then the next episode through a VideoLoaderThread, and leaves playback when
 * neither exists. onError releases the player and shows the play error.
 */
package com.solraren.cmedia;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import com.solraren.common.Category;
import com.solraren.common.CustomToast;
import com.solraren.model.Episode;
import com.solraren.model.PlayState;
import com.solraren.model.PlayUrl;
import com.solraren.server.AppState;
import com.solraren.tv.R;

final class PlaybackPlayerListener implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener {
	final ActivityPlayback playbackActivity;

	PlaybackPlayerListener(ActivityPlayback activityplayback) {
		playbackActivity = activityplayback;
	}

	PlaybackPlayerListener(ActivityPlayback activityplayback, byte byte0) {
		this(activityplayback);
	}

	@Override
	public final void onCompletion(MediaPlayer mediaplayer) {
		Log.d("ActivityPlayback", "onCompletion---> START...........");
		// The finished player is dropped and the saved position cleared before choosing what plays
		// next, so only onPrepared sets a player again.
		playbackActivity.mPlayer = null;
		ActivityPlayback.clearPosition(playbackActivity);
		ActivityPlayback.stopCurrentPlayer(playbackActivity);
		if (null != playbackActivity.continueBox
				&& playbackActivity.continueBox.isShowing()) {
			playbackActivity.continueBox.dismiss();
		}
		// A non-null result plays the next URL of the same source in the same video view.
		String s = playbackActivity.mSource.nextUrl(
				playbackActivity.urlService, playbackActivity.brightnessLevel,
				false);
		if (null != s) {
			playbackActivity.mVideoView.stopPlayback();
			playbackActivity.waitLayout.setVisibility(View.VISIBLE);
			playbackActivity.mVideoView.setVideoPath(s);
		} else if ((playbackActivity.episodes.size() > 0 && PlayState.currentIndex + 1 < playbackActivity.episodes
				.size())) {
			playbackActivity.mVideoView.stopPlayback();
			PlayState.currentIndex++;
			// A new PlayUrl is built for that episode, and its URLs are loaded on a
			// VideoLoaderThread, which posts 69633 to start it.
			playbackActivity.mSource = new PlayUrl(((Episode) playbackActivity.episodes
					.get(PlayState.currentIndex)).getPlayUrl());
			playbackActivity.waitLayout.setVisibility(View.VISIBLE);
			(new VideoLoaderThread(playbackActivity, (byte) 0)).start();
		} else {
			ActivityPlayback.broadcastPlayState();
			playbackActivity.exitPlayback();
		}
	}

	@Override
	public final boolean onError(MediaPlayer mediaplayer, int i, int j) {
		playbackActivity.waitLayout.setVisibility(View.GONE);
		ActivityPlayback.releasePlayer(playbackActivity);
		ActivityPlayback.showPlayError(playbackActivity);
		// Returning true marks the error as handled, so the player does not also call
		// onCompletion.
		return true;
	}

	@Override
	public final boolean onInfo(MediaPlayer mediaplayer, int i, int j) {
		// BUFFERING_START is ignored, while BUFFERING_END and 1006 call resumeBuffering. Other codes are only
		// logged.
		if (i == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING)
			Log.i("ActivityPlayback",
					(new StringBuilder("Media Info, Media Info Bad Interle.iing "))
							.append(j).toString());
		else if (i == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE)
			Log.i("ActivityPlayback",
					(new StringBuilder("Media Info, Media Info Not Seekable "))
							.append(j).toString());
		else if (i == MediaPlayer.MEDIA_INFO_UNKNOWN)
			Log.i("ActivityPlayback",
					(new StringBuilder("Media Info, Media Info Unknown ")).append(
							j).toString());
		else if (i == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING)
			Log.i("ActivityPlayback",
					(new StringBuilder(
							"MediaInfo, Media Info Video Track Lagging "))
							.append(j).toString());
		else if (i == MediaPlayer.MEDIA_INFO_METADATA_UPDATE)
			Log.i("ActivityPlayback",
					(new StringBuilder(
							"MediaInfo, Media Info Metadata Update "))
							.append(j).toString());
		else if (i == MediaPlayer.MEDIA_INFO_BUFFERING_START)
			;
		else if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END || i == 1006)
			ActivityPlayback.clearSeeking(playbackActivity);
		return false;
	}

	@Override
	public final void onPrepared(MediaPlayer mediaplayer) {
		Log.e("ActivityPlayback", "onPrepared----> start........");
		playbackActivity.mVideoView.setScreenMode(playbackActivity.volumeLevel);
		playbackActivity.mPlayer = mediaplayer;
		playbackActivity.mPlayer
				.setOnSeekCompleteListener(playbackActivity);
		playbackActivity.mPlayer.setOnCompletionListener(this);
		playbackActivity.mPlayer.setOnInfoListener(this);
		// With a cache present, the media id is read from the category cached under
		// PlayState.currentUrl, at PlayState.currentIndex.
		if (null != PlayState.cache)
			playbackActivity.mPlayingMediaId = ((Episode) ((Category) PlayState.cache
					.get(PlayState.currentUrl)).items
					.get(PlayState.currentIndex)).getId();
		playbackActivity.mIsPaused = false;
		playbackActivity.waitLayout.setVisibility(View.GONE);
		if (playbackActivity.mPosition > 0) {
			int i = playbackActivity.mVideoView.getDuration();
			Log.e("ActivityPlayback", (new StringBuilder(
					"onPrepared----> mCurrDuration(>0),  "))
					.append(playbackActivity.mPosition).append("  duration:")
					.append(i).toString());
			// Seeks when another episode follows, or when more than 10000 ms remain after the
			// saved position. Example: a single 600000 ms episode saved at 595000 restarts from 0
			// with a toast, while one saved at 500000 seeks.
			if ((2 <= playbackActivity.episodes.size() && PlayState.currentIndex != playbackActivity.episodes
					.size() - 1)
					|| (i > playbackActivity.mPosition && i
							- playbackActivity.mPosition > 10000)) {
				playbackActivity.waitLayout.setVisibility(View.VISIBLE);
				// In the seek path the player is not started here. The activity was registered
				// above as the seek-complete listener.
				playbackActivity.mVideoView.seekTo(playbackActivity.mPosition);
			} else {
				ActivityPlayback.clearFirstSeek(playbackActivity);
				ActivityPlayback.clearPosition(playbackActivity);
				playbackActivity.mVideoView.start();
				CustomToast.makeInformationToast(playbackActivity,
						playbackActivity.getString(R.string.play_top_again),
						0);
			}
			ActivityPlayback.reportPlaySuccess(playbackActivity);
		} else if (playbackActivity.mPosition > 0) {
			playbackActivity.waitLayout.setVisibility(View.VISIBLE);
			playbackActivity.mVideoView.seekTo(playbackActivity.mPosition);
		} else {
			// Without a saved position, playback starts at once and success is reported.
			playbackActivity.mVideoView.start();
			ActivityPlayback.reportPlaySuccess(playbackActivity);
		}

		// Every prepare resets AppState's media data and restarts the report loop. It also drops
		// any pending 6, so an earlier post does not show the wait layout again.
		AppState.getInstance().resetMedia();
		playbackActivity.mHandler.removeMessages(69638);
		playbackActivity.mHandler.removeMessages(6);
		playbackActivity.mHandler.sendEmptyMessage(69638);
	}
}
