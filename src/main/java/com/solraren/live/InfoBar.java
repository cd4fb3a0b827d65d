/*
 * Shows a channel info popup for the player. show fills a fixed-size PopupWindow with the channel
 * icon (a default until the cache delivers it), name, favorite mark, current and next program
 * titles, a progress bar, and a stream-switch hint for multi-stream channels. It then arms a
 * five-second auto-dismiss. Titles and progress come from a source chosen by PlaybackMode. When no
 * titles are found yet, ProgramInfoHandler retries every 200 ms, then redraws the progress every
 * second. Key events restart the dismiss timer; down presses of navigation keys go to the owning
 * ActivityLivePlayer, and other keys close the popup. Messages 2010 and 2011 report show and hide
 * to the event handler.
 */
package com.solraren.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.MkVideoView;
import com.solraren.tv.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class InfoBar implements View.OnKeyListener, PopupWindow.OnDismissListener, BitmapCallback {
	//默认浮动窗口的大小
	private final int DEFAULT_POPUP_WIDTH = 1280;
	private final int DEFAULT_POPUP_HEIGHT = 150;
	
	private final int POSITION_X_OFFSET = 0;
	/**
	 * Passed to showAtLocation with NO_GRAVITY, so the 1280 by 150 popup is placed at x 0, y 570
	 * of the parent window.
	 */
	private final int POSITION_Y_OFFSET = 570;
	
	private final int POPUP_MIN_WIDTH = 1;
	/**
	 * Milliseconds before dismissHandler's message 1 closes the popup.
	 */
	private final int DISMISS_DELAY = 5000;		//自动隐藏的延迟

	private Context context; 	//实例
	private ImageView channelIcon = null;			//频道图标
	/**
	 * Icon URL wanted by the latest show; bitmap callbacks carrying any other URL are ignored.
	 */
	private String currentIconUrl = null;			//当前图标地址
	private TextView channelNameView = null;		//频道名称
	private ImageView favorIcon = null;				//收藏频道
	private TextView currentProgramView = null;		//当前节目
	private TextView nextProgramView = null;		//下一节目
	private View playPositionView = null;			//当前播出进度条
	private String currentProgramTitle = null;		//当前播出节目名称
	private String nextProgramTitle = null;			//下一节目名称
	private View contentView = null;				//内容视图
	private PopupWindow popup = null;				//显示浮动窗口
	private PopupDismissHandler dismissHandler = null;	//定时关闭窗口类
	private int offsetX = 0;						//窗口X偏移量
	private int offsetY = 0;						//窗口Y偏移量
	private Handler eventHandler = null;					//发送消息
	
	private TextView switchResourceView = null;		//多资源时显示切换资源
	private ImageView switchLeftIcon = null;		//左箭头
	private ImageView switchRightIcon = null;		//右箭头
	private String multiResourceText = null;		//多资源切换时显示说明(采用多语言)
	private BitmapCache iconLoader = null;			//加载频道图标缓存
	/**
	 * Selects both the program source in updateProgramsFor and the progress source in
	 * updateProgress.
	 */
	private PlaybackMode mode = PlaybackMode.MODE_LIVE;
	
	private MkVideoView videoView = null;
	
	/**
	 * What codes handled by ProgramInfoHandler: 256 retries the program lookup, 257 redraws the
	 * progress bar.
	 */
	private final int msgShowProgram = 256;
	private final int msgUpdateProgress = 257;
	/**
	 * Package-private so ProgramInfoHandler can repost to it; dismiss clears everything queued on
	 * it.
	 */
	Handler progressHandler = new ProgramInfoHandler(this);
	
	int resourceIndex = 5;
	
	//频道信息弹出窗口
	public InfoBar(Context applicationContext, Handler eventHandler, PlaybackMode mode) {
		// Cast to ActivityLivePlayer in show and onKey, so it must be that activity despite the
		// parameter name.
		this.context = applicationContext;	// refrence ActivityLivePlayer
		this.eventHandler = eventHandler;
		this.mode = mode;
		
		offsetX = POSITION_X_OFFSET;
		offsetY = POSITION_Y_OFFSET;
		
		//加载浮动窗口视图
		LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
		// If inflation gives no view, popup and dismissHandler stay null and show only posts the
		// 2010 notice.
		if (null != inflater) {
			contentView = (View)inflater.inflate(R.layout.live_program_info, null);
			if (null != contentView) {
				contentView.setOnKeyListener(this);
				
				channelIcon = (ImageView)contentView.findViewById(R.id.liveProgramInfoChannelIcon);
				channelNameView = (TextView)contentView.findViewById(R.id.liveProgramInfoChannelName);
				favorIcon = (ImageView)contentView.findViewById(R.id.liveProgramInfoChannelFavor);
				currentProgramView = (TextView)contentView.findViewById(R.id.liveProgramInfoCurrProgram);
				nextProgramView = (TextView)contentView.findViewById(R.id.liveProgramInfoNextProgram);
				
				//多相同资源时支持切换资源
				switchResourceView = (TextView)contentView.findViewById(R.id.liveProgramInfoSwitchResource);
				switchLeftIcon = (ImageView)contentView.findViewById(R.id.liveProgramInfoSwitchLeft);
				switchRightIcon = (ImageView)contentView.findViewById(R.id.liveProgramInfoSwitchRight);
				multiResourceText = this.context.getResources().getString(R.string.live_programinfo_mult_resource);
				
				playPositionView = contentView.findViewById(R.id.liveProgramInfoPlayPosition);
				
				dismissHandler = new PopupDismissHandler(this);
				
				// Focusable, so keys reach contentView's onKey while the popup is up.
				popup = new PopupWindow(contentView, DEFAULT_POPUP_WIDTH, DEFAULT_POPUP_HEIGHT);
				if (null != popup) {
					popup.setOnDismissListener(this);
					popup.setFocusable(true);
				} 
			}
		} 	
	}
	
	//更新节目播出进度条
	private void setProgressWidth(final int percent) {
		if (playPositionView != null) {
			// 870 px is full width; e.g. 40 percent gives 870 * 40 / 100 = 348 px. Integer
			// division truncates, and values outside 0..100 are not clamped.
			int progressWidth = 870 * percent / 100; 	//870为进度条最大宽度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)playPositionView.getLayoutParams();
			//如果进度条没有改变则不需要刷新视图
			if (progressWidth != params.width) {
				//调整当前可视进度宽度
				params.width = progressWidth;
				playPositionView.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Returns true only when a bar width was computed. Live mode uses today's EPG from EpgLoader;
	 * loop and news modes use the video view's playback position.
	 */
	final boolean updateProgress(int channelId) {
		if (PlaybackMode.MODE_LIVE == mode) {
			//取得频道的多日节目单
			final DayCache range = EpgLoader.getInstance().findChannel(channelId);
			if (null == range) {
				return false;
			}
			
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting and reparsing with yyyy-MM-dd drops the time of day, giving local
				// midnight today.
				Date today = dateFormat.parse(dateFormat.format(AppUtils.getCurrentDate()));
				
				DaySchedule daySchedule = range.getFreshDay(today);
				if (null == daySchedule) {
					return false;
				}
				
				int currentIndex = daySchedule.currentProgramIndex();
				if (currentIndex < 0) {
					return false;
				}
				
				//计算出当前节目的时长，最后一个节目持续到当天结束
				long start = ((ProgramItem) daySchedule.programs.get(currentIndex)).time.getTime() / 1000;
				long end = currentIndex + 1 >= daySchedule.programs.size() ? 
						today.getTime() / 1000 + 24 * 3600 : ((ProgramItem) daySchedule.programs.get(currentIndex + 1)).time.getTime() / 1000;
					
				// Times are in seconds. E.g. a current program at 20:00, the next at 21:00 and now
				// 20:15 give a duration of 3600, 900 elapsed and 25 percent.
				long duration = end - start;
				
				// Zero duration throws ArithmeticException, which the catch turns into a false
				// result.
				setProgressWidth((int)((AppUtils.getCurrentDate().getTime() / 1000 - start) * 100 / duration));
				
				return true;
			} catch (Exception ex) {
			}
		} else if (PlaybackMode.MODE_LOOP == mode || PlaybackMode.MODE_NEWS == mode) {
			// E.g. 30000 ms played of 120000 gives 25 percent. When not playing the bar is cleared
			// and false is returned; a zero duration lands in the catch.
			try {
				if (videoView != null && videoView.isPlaying()) {
					setProgressWidth((int)(videoView.getCurrentPosition() * 100L / videoView.getDuration()));
					return true;
				}
				setProgressWidth(0);
			} catch (Exception ex) {
			}
		}
		
		return false;
	}
	
	//隐藏浮动窗口
	public final void dismiss() {
		// Stops the one-second refresh loop as well as hiding the popup, so no progress update
		// runs while it is closed.
		if (null != popup) {
			popup.dismiss();
		}
		// Posted even when the popup was already dismissed.
		this.eventHandler.sendEmptyMessage(2011);
		
		if (progressHandler != null) {
			progressHandler.removeCallbacksAndMessages(null);
		}
	}
	
	//用户按键触发弹出频道信息
	public final void show(View parentView, String currentChannelName, String currentProgName, String nextProgName, Channel nowChannel, String mediaURL, MkVideoView videoView) {
		// Kept for loop and news progress, which read its position and duration.
		this.videoView = videoView;
		
		if (popup != null) {
			this.currentIconUrl = mediaURL;
			
			if (channelIcon != null) {
				// The icon cache comes from the activity's getProgressTimer. This popup registers
				// as its listener so onLoaded can fill the icon later, and onDismiss unregisters
				// it.
				iconLoader = ((ActivityLivePlayer)this.context).getProgressTimer();
				if (iconLoader != null && mediaURL != null) {
					iconLoader.addListener(this);
					// A cached bitmap shows at once. Otherwise a load is requested and the large
					// default icon stays until onLoaded matches currentIconUrl.
					Bitmap pic = iconLoader.getBitmap(mediaURL);
					if (null != pic) {
						channelIcon.setImageBitmap(pic);
					} else {
						iconLoader.requestLoad(this.currentIconUrl);
						channelIcon.setImageResource(R.drawable.live_large_icon_default);
					}
				} else {
					channelIcon.setImageResource(R.drawable.live_large_icon_default);
				}
			}
			
			if (channelNameView != null) {
				channelNameView.setText(currentChannelName);
				// nowChannel must be non-null: it is read here and for its id before the null
				// check further down.
				if (nowChannel.enabled) {
					favorIcon.setVisibility(View.VISIBLE);
				} else {
					favorIcon.setVisibility(View.GONE);
				}
			}
			
			//更新进度条Handler
			progressHandler.removeCallbacksAndMessages(null);
			
			//清空原进度条
			setProgressWidth(0);
			
			// On failure the titles are stored but both views show the no-program text, and
			// message 256 retries after 200 ms. On success progress is drawn now and message 257
			// refreshes it every 1000 ms.
			if (this.updateProgramsFor(nowChannel.id) == false) {
				if (currentProgramView != null) {
					this.currentProgramTitle = currentProgName;
					currentProgramView.setText(R.string.live_programinfo_no_program);
				}
				
				if (nextProgramView != null) {
					this.nextProgramTitle = nextProgName;
					nextProgramView.setText(R.string.live_programinfo_no_program);
				}
				
				Message msg = new Message();
				msg.what = msgShowProgram;
				msg.arg1 = nowChannel.id;
				progressHandler.sendMessageDelayed(msg, 200);
			} else {
				//更新进度条
				updateProgress(nowChannel.id);
				
				//定时更新进度条
				Message msg = new Message();
				msg.what = msgUpdateProgress;
				msg.arg1 = nowChannel.id;
				progressHandler.sendMessageDelayed(msg, 1000);
			}
			
			//多资源时显示切换提示
			if (nowChannel != null && nowChannel.streams.size() > 1) {
				if (nowChannel != null) {
					// The stream number is shown 1-based; e.g. currentStream 0 of 3 streams reads
					// ": 1/3".
					switchResourceView.setText(multiResourceText+": "+(nowChannel.currentStream+1)+"/"+nowChannel.streams.size());
				}	
				switchResourceView.setVisibility(View.VISIBLE);
				switchLeftIcon.setVisibility(View.VISIBLE);
				switchRightIcon.setVisibility(View.VISIBLE);
			} else {
				switchResourceView.setVisibility(View.GONE);
				switchLeftIcon.setVisibility(View.GONE);
				switchRightIcon.setVisibility(View.GONE);
			}
			
			contentView.setFocusable(true);
			// When already showing, only the five-second timer restarts. Otherwise the popup is
			// shown with its animation, then the timer is armed.
			if (popup.isShowing()) {
				dismissHandler.removeMessages(1);
				dismissHandler.sendEmptyMessageDelayed(1, DISMISS_DELAY);
			} else {
				popup.setAnimationStyle(R.style.LiveProgramInfoPopupAnimation);
				popup.showAtLocation(parentView, Gravity.NO_GRAVITY, offsetX, offsetY);
				dismissHandler.removeMessages(1);
				dismissHandler.sendEmptyMessageDelayed(1, DISMISS_DELAY);
			}
		}
		
		//通知频道信息已显示
		this.eventHandler.sendEmptyMessage(2010);
	}
	
	//根据频道号，更新频道摘要的视图；返回是否找到并更新了摘要信息
	public final boolean updateProgramsFor(int channelId) {
		// Live mode needs both current and next. Loop and news need only the current, and show the
		// no-program text for a missing next. False means the mode has no source or nothing was
		// found.
		ProgramRange pair = null;
		boolean flag = false;
		
		if (PlaybackMode.MODE_LIVE == mode) {
			//取得当前与下一节目
			pair = EpgLoader.getInstance().getCurrentProgram(channelId);
		} else if (PlaybackMode.MODE_LOOP == mode) {
			pair = LooperProgramSearch.getInstance().getCurrentAndNextEpg(channelId);
		} else if (PlaybackMode.MODE_NEWS == mode) {
			pair = HotNewsTask.getInstance().getNewsPair(channelId);
		}
		
		if (null != pair) {
			if (PlaybackMode.MODE_LIVE == mode) {
				// Either title missing in live mode leaves the views as they were and the result
				// false.
				if (null == pair.start || null == pair.end) {	
				} else {
					//显示当前与下一节目
					if (currentProgramView != null) {
						this.currentProgramTitle = pair.start.toString();
						currentProgramView.setText(this.currentProgramTitle);
					}
					
					if (nextProgramView != null) {
						this.nextProgramTitle = pair.end.toString();
						nextProgramView.setText(this.nextProgramTitle);
					}
					flag = true;
				}
			} else {
				//只适用于循环录像检索与热门新闻
				if (null != pair.start) {
					//显示当前与下一节目
					if (currentProgramView != null) {
						this.currentProgramTitle = pair.start.toString();
						currentProgramView.setText(this.currentProgramTitle);
					}
					
					if (nextProgramView != null) {
						if (pair.end != null) {
							this.nextProgramTitle = pair.end.toString();
							nextProgramView.setText(this.nextProgramTitle);
						} else {
							nextProgramView.setText(R.string.live_programinfo_no_program);
						}
					}
					flag = true;
				}
			}
		}
		
		return flag;
	}
	
	//处理外部传入的按键
	public final boolean handleKeyEvent(KeyEvent event) {
		// Routed through onKey so the dismiss timer restarts. It always returns true, whatever
		// onKey decided.
		this.onKey(contentView, event.getKeyCode(), event);
		
		return true;
	}
	
	//图标不可用时显示默认图标
	@Override
	public final boolean onEvicted(String url) {
		// Uses the small default icon, unlike the large one set in show, and only for the current
		// URL.
		if (currentIconUrl != null && currentIconUrl.equals(url) && channelIcon != null) {
			channelIcon.setImageResource(R.drawable.live_small_icon_default);
		}
		return false;
	}

	//判断是否为当前播放频道图标
	@Override
	public final boolean onLoaded(String url, Bitmap b) {	
		// A late load for a previously shown channel's icon does not overwrite the current one.
		if (currentIconUrl != null && currentIconUrl.equals(url)) {
			if (b != null && channelIcon != null) { 	
				//显示频道图标
				channelIcon.setImageBitmap(b);
			}
		}
		return false;
	}
	
	/**
	 * dismiss already posts 2011, so hiding a showing popup posts it twice, and hiding a hidden
	 * one posts it once.
	 */
	public final void hide() {
		if (popup != null) {
			if (popup.isShowing()) {
				this.dismiss();
			}
		}
		this.eventHandler.sendEmptyMessage(2011);
	}
	
	//重设默认资源位置
	public final void setResourceIndex(int resource) {
		this.resourceIndex = resource;
	}
	
	public final boolean isShowing() {
		return popup != null && popup.isShowing();
	}
	
	@Override
	public final void onDismiss() {
		// Undoes the addListener done in show.
		if (iconLoader != null) {
			iconLoader.removeListener(this);
		}
	}
	
	//按键后重新计时，五秒后自动隐藏
	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		// Restarted for every key event, including key-up and keys that then close the popup.
		dismissHandler.removeMessages(1);
		dismissHandler.sendEmptyMessageDelayed(1, DISMISS_DELAY);
		
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				((ActivityLivePlayer)context).onKeyDown(keyCode, event);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
				((ActivityLivePlayer)context).onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, event);
				// ENTER reaches the activity as DPAD_CENTER, so both keys take the same path
				// there.
				return true; 	
			} else if (keyCode == KeyEvent.KEYCODE_INFO) {
				((ActivityLivePlayer)context).onKeyDown(keyCode, event);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				((ActivityLivePlayer)context).onKeyDown(keyCode, event);
				return true;
			} else if (switchResourceView.getVisibility() == View.VISIBLE
					&& (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
				//左右切换资源
				((ActivityLivePlayer)context).onKeyDown(keyCode, event);
			} else {
				// Any other key-down, including left or right on a single-stream channel, closes
				// the popup.
				dismiss();
				return true;
			}
		}
		
		// Reached by left or right forwarded while the switch hint is visible and by every
		// non-down action, so those events are reported as not consumed.
		return false;
	}
}
