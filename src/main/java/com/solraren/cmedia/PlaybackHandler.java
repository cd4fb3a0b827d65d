/*
 * Acts as the message hub for ActivityPlayback: each what code triggers one action on the
 * activity's views, video view, pause flag or shared play state. Commands carrying parameters in
 * arg1 and arg2 use codes from 131328 up, covering key events, seeks, episode changes and exit.
 * Message 69633 starts the source's current URL, and 69638 reposts itself every second to report
 * play state to AppState.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.solraren.model.PlayState;
import com.solraren.server.AppState;

final class PlaybackHandler extends Handler {
	final ActivityPlayback playbackActivity;

	PlaybackHandler(ActivityPlayback activityplayback) {
		playbackActivity = activityplayback;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 2:
			// loaded image for the overlay
			if (message.arg1 == 36865) {
				Bitmap bitmap = (Bitmap) message.obj;
				if (69639 == message.arg2) {
					playbackActivity.overlay.setIconBitmap(bitmap);
				}
			}
			break;

		case 6:
			playbackActivity.waitLayout.setVisibility(View.VISIBLE);
			break;

		case 1001:
			if (playbackActivity.isOverlayShowing()) {
				playbackActivity.overlay.hide();
			}
			break;

		case 2000:
			// 2000 and 2001 set and clear mIsPaused, which 69638 reads, and set the status icon to
			// 0 or -1.
			playbackActivity.mIsPaused = true;
			playbackActivity.updateStatusIcon(0);
			break;

		case 2001:
			playbackActivity.mIsPaused = false;
			playbackActivity.updateStatusIcon(-1);
			break;

		case 2002: {
			int resId = message.arg1;
			playbackActivity.updateStatusIcon(resId);
		}
			break;

		case 2003:
			playbackActivity.updateStatusIcon(-1);
			break;

		case 2004:
			playbackActivity.updatePositionText();
			break;

		case 69633:
			try {
				Log.e("ActivityPlayback",
						(new StringBuilder("FLAG_PALY_VIDEO---> url: "))
								.append(playbackActivity.mSource
										.getCurrentUrl()).toString());
				// A null URL hides the wait layout and shows the play error, so setVideoPath is
				// never given null here.
				if (playbackActivity.mSource.getCurrentUrl() == null) {
					playbackActivity.waitLayout.setVisibility(View.GONE);
					ActivityPlayback.showPlayError(playbackActivity);
				} else {
					playbackActivity.mIsPaused = false;
					playbackActivity.mVideoView
							.setVideoPath(playbackActivity.mSource
									.getCurrentUrl());
					// The channel name is only updated when PlayState.player is set.
					if (null != PlayState.player) {
						AppState.getInstance().setChannelName(
								PlayState.player.getTitle());
					}
				}
			} catch (Exception e) {
				// Any exception from the source or from setVideoPath takes the same error path as
				// a null URL.
				Log.e("ActivityPlayback", (new StringBuilder(
						"FLAG_PALY_VIDEO--->exception: ")).append(
						e.getMessage()).toString());
				playbackActivity.waitLayout.setVisibility(View.GONE);
				ActivityPlayback.showPlayError(playbackActivity);
			}
			break;

		case 69636:
			playbackActivity.waitLayout.setVisibility(View.GONE);
			break;

		case 69637:
			// retry every 100 ms while a seek is still running
			if (playbackActivity.mIsSeeking) {
				playbackActivity.mHandler.removeMessages(69637);
				playbackActivity.mHandler.sendEmptyMessageDelayed(69637, 100L);
			} else {
				playbackActivity.showResumePrompt();
			}
			break;

		case 69638:
			// periodic play state report, repeated every second
			playbackActivity.mHandler.removeMessages(69638);
			if (playbackActivity.mIsActive) {
				try {
					// Key state 1 is sent with position and duration while playing, 2 while
					// paused, and 0 in every other case.
					if ((playbackActivity.mVideoView != null)
							&& playbackActivity.mVideoView.isPlaying()) {
						AppState.getInstance().setKeyState(1);
						AppState.getInstance().setMediaProgress(
								playbackActivity.mVideoView.getCurrentPosition(),
								playbackActivity.mVideoView.getDuration());
					} else if (playbackActivity.mIsPaused) {
						AppState.getInstance().setKeyState(2);
					} else {
						AppState.getInstance().setKeyState(0);
					}

					ActivityPlayback.broadcastPlayInfo(playbackActivity);
					playbackActivity.mHandler.sendEmptyMessageDelayed(69638,
							1000L);
				} catch (Exception exception) {
					Log.e("ActivityPlayback", (new StringBuilder(
							"FLAG_PLAY_NOTIFITION-->(Exception): "))
							.append(exception.getMessage()).toString());
				}
			}
			break;

		case 69640:
			// This only acts while the continue box shows, so a message arriving after the box
			// closed does nothing.
			if ((null != playbackActivity.continueBox)
					&& playbackActivity.continueBox.isShowing()) {
				playbackActivity.continueBox.dismiss();
				playbackActivity.hideKeyPanel();
			}
			break;

		case 131328: {
			// remote key event: arg1 is the key code, arg2 the action
			int keyCode = message.arg1;
			long time = SystemClock.uptimeMillis();
			try {
				// arg2 0 sends a down event and 1 an up event; any other value sends nothing.
				// While the continue box shows, it receives the key instead of the activity.
				if (message.arg2 == 0) {
					KeyEvent keyEvent = new KeyEvent(time, time,
							KeyEvent.ACTION_DOWN, keyCode, 0);
					if ((null != playbackActivity.continueBox)
							&& playbackActivity.continueBox.isShowing()) {
						playbackActivity.continueBox.dispatchKey(keyEvent);
					} else {
						playbackActivity.dispatchKeyEvent(keyEvent);
					}
				}

				if (1 == message.arg2) {
					KeyEvent keyEvent = new KeyEvent(time, time,
							KeyEvent.ACTION_UP, keyCode, 0);
					if ((null != playbackActivity.continueBox)
							&& playbackActivity.continueBox.isShowing()) {
						playbackActivity.continueBox.dispatchKey(keyEvent);
					} else {
						playbackActivity.dispatchKeyEvent(keyEvent);
					}
				}
			} catch (Exception e) {
				Log.e("ActivityPlayback", (new StringBuilder(
						"MESSAGE_KEYEVENT--->exception: ")).append(
						e.getMessage()).toString());
			}
		}
			break;

		case 131330:
			// seek to the position in arg1
			if (null != playbackActivity.mVideoView) {
				int progress = message.arg1;
				// Positions outside 0 to just below the duration are ignored. For a 60000 ms
				// video, 60000 or -1 do nothing, while 59999 seeks.
				if (progress >= 0
						&& progress < playbackActivity.mVideoView.getDuration()) {
					playbackActivity.waitLayout.setVisibility(View.VISIBLE);
					playbackActivity.mVideoView.seekTo(progress);
				}
			}
			break;

		case 131331:
			// next episode
			if (message.arg2 == 0) {
				ActivityPlayback.playEpisode(playbackActivity,
						PlayState.currentIndex + 1);
			}
			break;

		case 131332:
			// previous episode
			if (message.arg2 == 0) {
				ActivityPlayback.playEpisode(playbackActivity,
						PlayState.currentIndex - 1);
			}
			break;

		case 131333: {
			// Plays the episode at index arg1, with no arg2 check.
			int column = message.arg1;
			ActivityPlayback.playEpisode(playbackActivity, column);
		}
			break;

		case 131334:
			// Only arg1 2 exits. Removing the pending 69638 first ends the one-second report loop
			// before the player is released.
			if (2 == message.arg1) {
				playbackActivity.mHandler.removeMessages(69638);
				ActivityPlayback.releasePlayer(playbackActivity);
				playbackActivity.exitPlayback();
			}
			break;

		default:
			break;
		}
	}
}
