/*
 * Runs the home page's deferred and repeating work on one Handler, choosing the action by
 * msg.what. Messages 1 and 2, told apart by arg1 and arg2, carry topic-list results and downloaded
 * bitmaps. Several actions reschedule themselves: the clock every 5 s, the param log every 3 s, a
 * failed topic load after 5 s, and the seek check every 100 ms; each first removes its pending
 * copies so only one chain runs. totalLoad starts the page by showing cached images, requesting
 * weather and queuing the guide check, the topic load and the channel list.
 */
package com.solraren.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.FileBitmapCache;
import com.solraren.model.JsonParser;
import com.solraren.setting.WeatherListener;
import com.solraren.setting.WeatherManager;

public final class PageHandler extends Handler {

	final ActivityHomePage homePage;

	public PageHandler(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			switch (msg.arg1) {
			case 36865:
				topicListDownload(msg);
				break;
			case 36866:
				topicParse(msg);
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (msg.arg1) {
			case 36865: {
				Bitmap bitmap = (Bitmap) msg.obj;
				int key = msg.arg2;
				// arg2 picks the target: 4101 is the user head, which is rounded, shown and saved
				// under the user id; 4102 to 4105 are the topic and guess tag and poster images;
				// any other value is a ranking row index.
				if (4101 == msg.arg2) {
					Bitmap roundBitmap = AppUtils.toRoundBitmap(bitmap);
					homePage.userHeadImg.setImageBitmap(roundBitmap);
					String userid = ActivityHomePage.localService.getUserId();
					AppUtils.saveBitmap(homePage.userPicPath, roundBitmap, userid);
				} else if (4102 == msg.arg2) {
					homePage.topicTagImg.setImageBitmap(bitmap);
				} else if (4103 == msg.arg2) {
					homePage.topicWaitInfo.setVisibility(View.GONE);
					homePage.topicPosterImg.setImageBitmap(bitmap);
					homePage.renderReflection(homePage.topicImgLayout,
							homePage.topicRefImg);
				} else if (4104 == msg.arg2) {
					homePage.favTagImg.setImageBitmap(bitmap);
					homePage.renderReflection(homePage.favImgLayout,
							homePage.favRefImg);
				} else if (4105 == msg.arg2) {
					homePage.favWaitInfo.setVisibility(View.GONE);
					homePage.favPosterImg.setImageBitmap(bitmap);
					homePage.renderReflection(homePage.favImgLayout,
							homePage.favRefImg);
				} else {
					if (homePage.rankingAdapter != null) {
						boolean success = homePage.rankingAdapter
								.setItemBitmap(key, bitmap);
						if (success) {
							homePage.rankingAdapter.notifyDataSetChanged();
						} else if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
				break;
			}
			default:
				break;
			}
			break;
		case 100:
			// While a seek is pending the check is deferred by 100 ms and repeated; onSeekDone
			// runs only once seekPending is false.
			if (homePage.seekPending) {
				homePage.handler.removeMessages(100);
				homePage.handler.sendEmptyMessageDelayed(100, 100);
			} else {
				homePage.onSeekDone();
			}
			break;
		case 1010:
			scrollRight(msg);
			break;
		case 1011:
			scrollLeft(msg);
			break;
		case 4097:
			getParams();
			break;
		case 4099:
			totalLoad();
			break;
		case 4100:
			pageLoad();
			break;
		case 4106:
			movieFocus(msg);
			break;
		case 4107:
			clockRefresh();
			break;
		case 4108:
			// Removing first keeps a single pending net-status update.
			homePage.handler.removeMessages(4108);
			AppUtils.showNetStatus(homePage.accountHelper, homePage.netStatusImg);
			break;
		case 4109:
			homePage.smallVideoView.stopPlayback();
			homePage.smallVideoView.setVideoPath(AppSettings.getMultUrlApi());
			break;
		case 4110:
			weatherLoad();
			break;
		case 4111:
			weatherContinue();
			break;
		case 4112:
			homePage.refreshFocusFrame();
			break;
		case 4113:
			userInfoCheck();
			break;
		case 4114:
			firstStatus();
			break;
		case 4115:
			homePage.autoStartLivePlayer();
			break;
		case 4116:
			userInfoFail();
			break;
		case 4117:
			userInfoRefresh();
			break;
		case 4119:
			ActivityHomePage.loadChannelList();
			break;
		case 4120:
			continuePlayer();
			break;
		default:
			break;
		}
	}

	private void totalLoad() {

		// 上排预加载处理 (the cache folder was made by AppUtils.setCacheDir in onCreate)
		FileBitmapCache bitmapCache = new FileBitmapCache(AppUtils.getCacheDir());
		// Each cached image is shown only when both its id and its cached bitmap exist; otherwise
		// the view is left unchanged.
		String picid = homePage.cacheManager.getString("topic_icon");
		if (picid != null) {
			Bitmap tagBitmap = bitmapCache.getPicture(picid);
			if (tagBitmap != null) {
				homePage.topicTagImg.setImageBitmap(tagBitmap);
			}
		}
		picid = homePage.cacheManager.getString("topic_poster");
		if (picid != null) {
			Bitmap posterBitmap = bitmapCache.getPicture(picid);
			if (posterBitmap != null) {
				homePage.topicWaitInfo.setVisibility(View.GONE);
				homePage.topicPosterImg.setImageBitmap(posterBitmap);
				homePage.renderReflection(homePage.topicImgLayout,
						homePage.topicRefImg);
			}
		}
		picid = homePage.cacheManager.getString("guess_icon");
		if (picid != null) {
			Bitmap tagBitmap = bitmapCache.getPicture(picid);
			if (tagBitmap != null) {
				homePage.favTagImg.setImageBitmap(tagBitmap);
			}
		}
		picid = homePage.cacheManager.getString("guess_poster");
		if (picid != null) {
			Bitmap posterBitmap = bitmapCache.getPicture(picid);
			if (posterBitmap != null) {
				homePage.favWaitInfo.setVisibility(View.GONE);
				homePage.favPosterImg.setImageBitmap(posterBitmap);
				homePage.renderReflection(homePage.favImgLayout,
						homePage.favRefImg);
			}
		}
		// The cast needs homePage to implement WeatherListener; regions are loaded only while the
		// province list is empty.
		WeatherManager manager = WeatherManager.getInstance();
		manager.addListener((WeatherListener) homePage);
		// 天气的加载
		if (manager.getProvinces().size() == 0) {
			manager.loadRegions((Context) homePage);
		}
		if (manager.getAreaCode() != null) {
			manager.requestWeather(homePage, manager.getAreaCode());
		} else {
			// Without a stored area code, a fixed default code is requested.
			manager.requestWeather(homePage, "101010100");
		}

		// Queue order: guide check (4114), topic load (4100), then the channel list 100 ms later.
		homePage.handler.sendEmptyMessage(4114);
		homePage.handler.sendEmptyMessage(4100);
		homePage.handler.sendEmptyMessageDelayed(4119, 100);
	}

	private void pageLoad() {

		// 加载主题
		homePage.handler.removeMessages(4100);
		// Removing pending 4100 first means an already queued retry does not send a second
		// request.
		homePage.requestTopics();
	}

	/**
	 * 主题列表下载
	 * 
	 * @param msg
	 */
	private void topicListDownload(Message msg) {

		switch (msg.arg2) {
		case 4098:
			String language = (String) msg.obj;
			JsonParser.parseTypeList(language, homePage.topicEntries);
			if (homePage.topicEntries.size() > 0) {
				homePage.topicName = (String) msg.obj;
				homePage.loadTopicImages();
			} else {
				// An empty parse counts as a failure and retries the load after 5 s, as topicParse
				// does.
				homePage.handler.removeMessages(4100);
				sendEmptyMessageDelayed(4100, 5000);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 主题下载失败处理
	 * 
	 * @param msg
	 */
	private void topicParse(Message msg) {

		switch (msg.arg2) {
		case 4098:
			Log.e("ActivityHomePage", "FLAG_TOPIC_DOWNLOAD--->(failed)");
			homePage.handler.removeMessages(4100);
			homePage.handler.sendEmptyMessageDelayed(4100, 5000);
			break;
		default:
			break;
		}
	}

	private void getParams() {

		// Reschedules itself every 3 s; removing pending copies first keeps a single chain.
		homePage.handler.removeMessages(4097);
		Log.e("ActivityHomePage",
				"FLAG_GET_PARAMS---> scroll getScrollX: "
						+ homePage.contentScroll.getScrollX());
		Message hidemsg = Message.obtain();
		hidemsg.what = 4097;
		homePage.handler.sendMessageDelayed(hidemsg, 3000);
	}

	private void userInfoRefresh() {

		Log.e("ActivityHomePage", "FLAG_GET_USERINFO_SUCCESS--> start refres new user");
		homePage.settingsPanel.refreshUserInfo();
		homePage.loadUserHead();
	}

	private void userInfoCheck() {

		// When allowRefresh is set, the pending user refresh is done: the default avatar shown, the
		// user list and head reloaded. The video then resumes unless the settings panel is open, if
		// its live URL changed or it is not playing.
		if (homePage.allowRefresh) {
			homePage.allowRefresh = false;
			homePage.userHeadImg.setImageDrawable(homePage.getResources()
					.getDrawable(R.drawable.home_page_user_default_header));
			homePage.settingsPanel.refreshUserInfo();
			homePage.loadUserHead();
		}
		if (!homePage.settingsPanel.isShowing()) {
			if (homePage.hasUserChanged()) {
				homePage.restartVideo();
			} else if (!homePage.smallVideoView.isPlaying()) {
				homePage.restartVideo();
			}
		}
	}

	private void userInfoFail() {

		homePage.userHeadImg.setImageDrawable(homePage.getResources()
				.getDrawable(R.drawable.home_page_user_default_header));
		homePage.settingsPanel.notifyUserListChanged();
	}

	private void scrollRight(Message msg) {

		homePage.handler.removeMessages(1010);
		// arg1 is the target scroll x and arg2 the current step; each message scrolls to the step
		// and posts the next one 60 px further, clamped to the target. From 0 to 645: 0, 60, ...,
		// 600, then 660 is clamped to 645 and exitFlag is cleared.
		int start = msg.arg1;
		int end = msg.arg2;
		if (end > start) {
			end = start;
		}
		homePage.contentScroll.smoothScrollTo(end,
				homePage.contentScroll.getScrollY());
		if (start > end) {
			end = end + 60;
			Message message = Message.obtain();
			message.arg1 = start;
			message.arg2 = end;
			message.what = 1010;
			homePage.handler.sendMessage(message);
		} else {
			homePage.exitFlag = false;
		}
	}

	private void scrollLeft(Message msg) {

		homePage.handler.removeMessages(1011);
		int start = msg.arg1;
		// Mirror of scrollRight, stepping down by 60: from 645 to 0 it scrolls 645, 585, ..., 45,
		// then -15 is clamped to 0 and exitFlag is cleared.
		int end = msg.arg2;
		if (end <= start) {
			end = start;
		}
		homePage.contentScroll.smoothScrollTo(end,
				homePage.contentScroll.getScrollY());
		if (start < end) {
			end = end - 60;
			Message message = Message.obtain();
			message.arg1 = start;
			message.arg2 = end;
			message.what = 1011;
			homePage.handler.sendMessage(message);
		} else {
			homePage.exitFlag = false;
		}
	}

	private void clockRefresh() {

		homePage.handler.removeMessages(4107);
		String currentTime = AppUtils.getTimeText();
		homePage.timeText.setText(currentTime);
		// The clock text is refreshed every 5 s.
		homePage.handler.sendEmptyMessageDelayed(4107, 5000);
	}

	private void movieFocus(Message msg) {

		if (1 == msg.arg2) {
			AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) msg.obj;
			SystemClock.currentThreadTimeMillis();
			homePage.focusFrame.getStartTime();
			homePage.focusFrame.getStartTime();
			int x = layout.x;
			int y = layout.y;
			int width = layout.width;
			int height = layout.height;
		}
	}

	private void weatherLoad() {

		// weatherLoad shows adBitmap in the weather icon; weatherContinue hides it again and
		// re-requests weather for the stored area code.
		homePage.weatherIcon.setImageBitmap(homePage.adBitmap);
		homePage.weatherIcon.setVisibility(View.VISIBLE);
	}

	private void weatherContinue() {

		WeatherManager manager = WeatherManager.getInstance();
		manager.requestWeather(homePage, manager.getAreaCode());
		homePage.weatherIcon.setVisibility(View.GONE);
	}

	private void firstStatus() {

		// The guide popup is shown once and recorded; the live player is auto-started (4115) only
		// when the guide was already marked displayed.
		if (!AppSettings.isHomepageGuideDisplayed()) {
			homePage.showGuidePopup();
			AppSettings.markHomepageGuideDisplayed(homePage);
		} else {
			sendEmptyMessage(4115);
		}
	}

	private void continuePlayer() {

		// Acts only while the exit dialog is showing; otherwise the message is ignored.
		if (homePage.exitDialog.isShowing()) {
			homePage.exitDialog.dismiss();
			homePage.startLivePlayer("LOOPER");
		}
	}
}
