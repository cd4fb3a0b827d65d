/*
 * Shows a popup bar at the bottom of the screen with the title, the actors and the playback
 * position of the video view, and turns remote keys into play/pause and seek actions.
 * SeekMenuHandler makes refreshPlayback poll the video once per second. handleKey moves a pending
 * seekTarget, in seconds, left or right, speeds up on rapid presses, and commits it with seekTo
 * only on center/enter. Seek keys do nothing until refreshPlayback has seen a positive duration.
 * Each state change is reported as a message code to the caller's eventHandler. As a
 * BitmapCallback, the menu also swaps its icon when a loaded key matches currentUrl.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solraren.common.Category;
import com.solraren.common.MkVideoView;
import com.solraren.live.BitmapCallback;
import com.solraren.model.Episode;
import com.solraren.model.MediaDetail;
import com.solraren.model.PlayState;
import com.solraren.tv.R;

// 播放进度条弹窗。支持左 / 右 / 中键快进快退与暂停。
public final class PlaybackSeekMenu implements BitmapCallback{
	private Context context = null;
	private MkVideoView videoView = null;
	Handler eventHandler = null;
	private View menuView = null;
	private PopupWindow popupWindow = null;
	
	/**
	 * Popup size in pixels for a 1280x720 screen; the bar sits on the bottom edge at y = 720 - 166
	 * = 554.
	 */
	private final int popupWidth = 1280;
	private final int popupHeight = 166;
	private final int popupY = 720 - popupHeight;
	private final int popupX = (1280 - popupWidth) / 2;

	private ImageView iconImage = null;
	private View seekPositionView = null;
	private View playPositionView = null;
	private ImageView playProgressView = null;
	private TextView playTimeText = null;
	private TextView durationText = null;
	private TextView titleText = null;
	private TextView actorsText = null;
	private TextView statusText = null;
	private String currentUrl = null;

	private boolean seeking = false;
	private int seekDirection = 0; // 0:未快进；1：右快进；2：左快进
	/**
	 * Pending seek position in seconds, applied to the player only on center/enter.
	 */
	private int seekTarget = 0;
	/**
	 * Duration in seconds from the last poll that reported a positive duration; while it is 0,
	 * seek keys are ignored.
	 */
	private int durationSec = 0;
	
	/**
	 * 256 and 257 are the hide and progress-poll codes handled by SeekMenuHandler.
	 */
	private final int msgHideMenu = 256, msgUpdateProgress = 257, hideDelayMs = 15000;

	// 菜单可见时，15 秒无按键后自动关闭菜单。
	private Handler uiHandler = new SeekMenuHandler(this);
	private int seekStep = 5; // 自动推进，每次逐步加快
	/**
	 * Uptime of the previous seek step, compared against 200 ms to tell rapid presses apart.
	 */
	private long lastSeekTime = 0;

	public PlaybackSeekMenu(Context context, MkVideoView videoView, Bitmap iconBitmap, Handler eventHandler) {
		this.context = context;
		this.videoView = videoView;
		this.eventHandler = eventHandler;
		
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		menuView = inflater.inflate(R.layout.media_playback_seekbar_menu, null);
		
		iconImage = (ImageView) menuView.findViewById(R.id.media_playback_icon_img);
		iconImage.setImageBitmap(iconBitmap);

		seekPositionView = menuView.findViewById(R.id.media_playback_seekPosition);
		playPositionView = menuView.findViewById(R.id.media_playback_playPosition);
		playProgressView = (ImageView) menuView.findViewById(R.id.media_playback_playProgress);
		playTimeText = (TextView) menuView.findViewById(R.id.media_playback_playTime);
		durationText = (TextView) menuView.findViewById(R.id.media_playback_durationTime);
		titleText = (TextView) menuView.findViewById(R.id.media_playback_titleName);
		actorsText = (TextView) menuView.findViewById(R.id.media_playback_actorsName);

		popupWindow = new PopupWindow(menuView, popupWidth, popupHeight, false);
		
		refreshInfo();
	}

	/**
	 * Position in thousandths of the duration: 1800 s of 3600 s gives 500. Multiplying before
	 * dividing keeps integer precision, and a duration of zero or less gives 0.
	 */
	private static int computePermille(int currentSec, int durationSec) {
		if (durationSec > 0)
			return currentSec * 1000 / durationSec;
		return 0;
	}

	/**
	 * For example, 3725 s formats as 01:02:05; hours do not wrap at 24.
	 */
	private static String formatTime(int secs) {
		return String.format("%02d:%02d:%02d", secs/3600, secs%3600/60, secs%3600%60);
	}

	/**
	 * The permille value is used directly as pixels, both as the seek marker's left margin
	 * (clamped at 0) and as the seek bar's width. Layout params are reassigned only when they
	 * change, which avoids needless relayout.
	 */
	private void updateProgressBar(int permille) {
		int margin = Math.max(0, permille);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)playProgressView.getLayoutParams();
		if (margin != params.leftMargin) {
			params.leftMargin = margin;
			playProgressView.setLayoutParams(params);
		}
		
		params = (FrameLayout.LayoutParams) seekPositionView.getLayoutParams();
		if (params.width != permille) {
			params.width = permille;
			seekPositionView.setLayoutParams(params);
		}
	}
	
	/**
	 * A press within 200 ms of the last one grows the step by 5 s, up to 80 s; a slower press
	 * resets it to 5 s. Three quick calls from 100 s land at 105, 115 and 130. The result is
	 * capped at durationSec.
	 */
	private int accelerateForward(int currentSec) {
		long now = SystemClock.uptimeMillis();
		if(now - lastSeekTime > 200) {
			seekStep = 5;
		} else {
			seekStep += 5;
		}
		seekStep = Math.min(seekStep, 80);
		int newPos = Math.min(currentSec + seekStep, durationSec);
		lastSeekTime = now;
		return newPos;
	}

	/**
	 * Same stepping as accelerateForward, but it subtracts and clamps at 0.
	 */
	private int accelerateBackward(int currentSec) {
		long now = SystemClock.uptimeMillis();
	    if(now - lastSeekTime > 200) {
	        seekStep = 5;
	    } else {
	        seekStep += 5;
	    }
	    seekStep = Math.min(seekStep, 80);
	    int newPos = Math.max(currentSec - seekStep, 0);
	    lastSeekTime = now;
	    return newPos;
	}
	
	/**
	 * Reads the shared PlayState.player. With no actors and more than one episode, the actors line
	 * shows the current episode's title from the cache instead.
	 */
	private void refreshInfo() {
		final MediaDetail player = PlayState.player;

		String title = player.getTitle();
		titleText.setText(title);

		int count = player.getActorCount();
		if(count > 0) {
			actorsText.setVisibility(View.VISIBLE);
			StringBuffer buff = new StringBuffer(context.getString(R.string.actors));
			for(int i = 0; i < count; i++) {
				String name = player.getActorName(i);
				// No separator is added after the last name.
				if(i == count - 1) {
					buff.append(name);
				} else {
					buff.append(name + "、");
				}
			}
			actorsText.setText(buff.toString());
		} else {
			if(player.episodes.size() > 1) {
				actorsText.setText(((Episode) ((Category) PlayState.cache.get(PlayState.currentUrl)).items.get(PlayState.currentIndex)).getTitle());
				actorsText.setVisibility(View.VISIBLE);
			} else {
				actorsText.setVisibility(View.INVISIBLE);
			}
		}
	}
	        
	/**
	 * Removing the message first leaves only one pending hide, so each key press restarts the 15 s
	 * countdown.
	 */
	private void resetHideTimer() {
		uiHandler.removeMessages(msgHideMenu);
		uiHandler.sendEmptyMessageDelayed(msgHideMenu, hideDelayMs);
		
	}

	/**
	 * Converts the player's milliseconds to whole seconds and clamps play time to the duration.
	 * durationSec changes only when the duration is positive.
	 */
	final void refreshPlayback() {
		int duration = 0;
		int playTime = 0;
		if (videoView != null) {
			duration = videoView.getDuration() / 1000;
			playTime = videoView.getCurrentPosition() / 1000;
		}
		
		if (playTime > duration) {
			playTime = duration;
		}
		
		int permille = 0;
		if (duration > 0) {
			durationSec = duration;
			playTimeText.setText(formatTime(playTime));
			durationText.setText(formatTime(duration));

			permille = computePermille(playTime, duration);
		} else {
			playTimeText.setText("00:00:00");
			durationText.setText("00:00:00");
		}

		// In this method, playPositionView follows actual playback, while the seek marker and bar
		// follow it only when no seek is pending.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playPositionView.getLayoutParams();
		if (params.width != permille) {
			params.width = permille;
			playPositionView.setLayoutParams(params);
		}

		if (!seeking)
			updateProgressBar(permille);

		// Re-posting itself every second keeps the bar updating until hide clears the handler.
		uiHandler.removeMessages(msgUpdateProgress);
		uiHandler.sendEmptyMessageDelayed(msgUpdateProgress, 1000);
		
	}

	/**
	 * Sends 2000 after pausing and 2001 after starting, when an event handler is set.
	 */
	private void togglePlayPause() {
		if (videoView.isPlaying()) {
			videoView.pause();

			if (eventHandler != null)
				eventHandler.sendEmptyMessage(2000);
		} else {
			videoView.start();

			if (eventHandler != null)
				eventHandler.sendEmptyMessage(2001);
		}
	}

	/**
	 * Clears all seek state so a target left from an earlier session is discarded before the first
	 * poll.
	 */
	public final void show() {
		durationSec = 0;
		seeking = false;
		seekDirection = 0;
		seekTarget = 0;
		seekStep = 0;
		resetHideTimer();
		
		refreshPlayback();
		// Places the bar at the bottom of the video view's window, then reports 2010.
		popupWindow.showAtLocation(videoView, Gravity.NO_GRAVITY, 0, 720 - popupHeight);
		eventHandler.sendEmptyMessage(2010);

		if(PlayState.player.getActorCount() <= 0) {
			// 没有演员信息时重新刷新标题信息
			refreshInfo();
		}
	}

	public final void setIconBitmap(Bitmap bitmap) {
		if(bitmap != null) {
			iconImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Every key restarts the hide timer. The result is false only for Back while the popup is
	 * hidden and for unlisted keys; unlisted keys also send 1001, the same code the hide timeout
	 * sends.
	 */
	public final boolean handleKey(int keyCode) {
		boolean result = true;
		resetHideTimer();

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: // Return键
				if(popupWindow.isShowing()) {
					eventHandler.sendEmptyMessage(1001);
				} else {
					result = false;
				}
				break;

			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: //play pause
				togglePlayPause();
				break;

			case KeyEvent.KEYCODE_DPAD_CENTER:  //确定键enter
			case KeyEvent.KEYCODE_ENTER:
				// While seeking, enter converts seekTarget to milliseconds and seeks only if the
				// player is prepared or paused, then replaces any pending message 6 with one sent
				// after 500 ms. The seek state is cleared and 2003 sent whether or not the seek
				// ran.
				if(seeking) {
	                if (videoView.isPrepared() || videoView.isPaused()) {
	                	videoView.seekTo(seekTarget * 1000);
	                	eventHandler.removeMessages(6);
	                	eventHandler.sendEmptyMessageDelayed(6, 500);
	                }
	                seeking = false;
	                seekDirection = 0;

	                eventHandler.sendEmptyMessage(2003);
				} else {
					togglePlayPause();
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:   //右
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (durationSec > 0) {
	                // A repeat press in the same direction steps the target and sends 2004. A
	                // first press or a change of direction sends 2002, with arg1 set to the
	                // direction.
	                if (seeking && seekDirection == 1) {
	                	seekTarget = accelerateForward(seekTarget);
	                	
	    				Message msg = new Message();
	    				msg.what = 2004;
	    				eventHandler.sendMessage(msg);
	                } else {
	                    seeking = true;
	                    // A fresh seek starts from the live position without moving it. After a
	                    // reversal, the target steps on from its current value.
	                    if (seekDirection == 0) {
	                        seekTarget = videoView.getCurrentPosition() / 1000;
	                    } else {
	                    	seekTarget = accelerateForward(seekTarget);
	                    }
	                    // Stamped here so a quick follow-up press counts as a repeat and
	                    // accelerates.
	                    lastSeekTime = SystemClock.uptimeMillis();

	                    seekDirection = 1;
	                    Message msg = new Message();
	                    msg.what = 2002;
	                    msg.arg1 = 1;
	                    eventHandler.sendMessage(msg);
	                }
	                
	                // Moves the seek marker to the pending target without touching playback.
	                updateProgressBar(computePermille(seekTarget, durationSec));
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:    //左
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (durationSec > 0) {
	                // Same flow as the right key, using direction 2 and stepping backward.
	                if (seeking && seekDirection == 2) {
	                	seekTarget = accelerateBackward(seekTarget);
	                	
	    				Message msg = new Message();
	    				msg.what = 2004;
	    				eventHandler.sendMessage(msg);
	                } else {
	                    seeking = true;

	                    if (seekDirection == 0) {
	                        seekTarget = videoView.getCurrentPosition() / 1000;
	                    } else {
	                    	seekTarget = accelerateBackward(seekTarget);
	                    }
	                    lastSeekTime = SystemClock.uptimeMillis();

	                    seekDirection = 2;
	                    Message msg = new Message();
	                    msg.what = 2002;
	                    msg.arg1 = 2;
	                    eventHandler.sendMessage(msg);
	                }
	                
	                updateProgressBar(computePermille(seekTarget, durationSec));
				}
				break;

			default:
				eventHandler.sendEmptyMessage(1001);
				result = false;
		}
		
		return result;
	}
	
	@Override
	public final boolean onLoaded(String key, Bitmap bitmap) {
		// Applies only a bitmap whose key matches currentUrl; returns true either way.
		if(currentUrl != null && currentUrl.equals(key)) {
			iconImage.setImageBitmap(bitmap);
		}
		return true;
	}

	@Override
	public final boolean onEvicted(String key) {
		if(currentUrl != null && currentUrl.equals(key)) {
			iconImage.setImageResource(R.drawable.live_small_icon_default);
		}
		return true;
	}
	
	public final boolean isShowing() { return popupWindow.isShowing(); }
	
	/**
	 * If a seek was pending, sends 2001, the code togglePlayPause sends after starting playback,
	 * then sends 2011. Clearing the handler stops both the hide timer and the one-second poll.
	 */
	public final void hide() {
		if(seeking) {
			eventHandler.sendEmptyMessage(2001);
		}
		
		eventHandler.sendEmptyMessage(2011);
		uiHandler.removeCallbacksAndMessages(null);
		popupWindow.dismiss();
	}

	public final int getSeekTarget() { return seekTarget; }
}
