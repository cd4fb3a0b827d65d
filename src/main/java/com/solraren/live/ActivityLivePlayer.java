/*
 * Runs a full-screen Android player for one of three modes, chosen in onCreate from the START_MODE
 * intent extra: live channels, looping programs or news programs. onCreate wires views, listeners
 * and services, restores the saved group and item indices, then calls startPlayback (live mode
 * calls it only when ChannelNavigator already has groups); startPlayback picks an item, stores its
 * stream in currentSource and hands it to refreshProgramInfo, which starts a ChannelLoadTask, and
 * onSourceResolved later feeds the matching resolved URL to videoView. MediaPlayer callbacks drive
 * what follows: onError falls back to another stream or retries, onCompletion advances segments or
 * programs, and onPrepared starts or seeks. Delayed work goes through numbered messages on
 * playerHandler and switchHandler. Shared state such as playMode, isPlaybackMode, currentSource
 * and replayRetries ties these methods together, and onPause saves the current position for the
 * next launch.
 */
package com.solraren.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.common.FileExploreDialog;
import com.solraren.common.ListEditDialog;
import com.solraren.common.MkVideoView;
import com.solraren.common.VolumeView;
import com.solraren.common.VolumeViewListener;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.model.PlayState;
import com.solraren.model.PlayUrl;
import com.solraren.server.AppState;
import com.solraren.server.ClientSocket;
import com.solraren.server.TcpServer;
import com.solraren.tv.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 网络数字电视播放Activity
 * 
 */
public class ActivityLivePlayer extends Activity implements
		OnBufferingUpdateListener, OnCompletionListener, OnErrorListener,
		OnInfoListener, OnPreparedListener, OnSeekCompleteListener,
		SurfaceHolder.Callback, VolumeViewListener, ChannelNumberListener {

	static {
		// Runs once, when the class is first loaded and before any instance or onCreate exists.
		AppUtils.init();
	}

	/******************************************************************/
	/* 常量定义 */
	/******************************************************************/
	private final int initialValue = 0;
	/**
	 * 音量显示框的宽度
	 */
	final int popupWidth = 200;
	/**
	 * 音量显示框的高度
	 */
	final int popupHeight = 200;
	/**
	 * 音量显示框的X坐标
	 */
	final int popupX = 540;
	/**
	 * 音量显示框的Y坐标
	 */
	final int popupY = 260;
	/**
	 * 默认重播次数
	 */
	final int defaultReplayCount = 5;
	/**
	 * 获取节目播放列表
	 */
	com.solraren.common.AccountHelper playlistLoader = null;
	/**
	 * 当前源地址
	 */
	com.solraren.model.PlayUrl currentSource = null;
	boolean sourceLoaded = false;
	/**
	 * 无法识别的链接
	 */
	final int errorSourceInvalid = 404;
	/**
	 * Pseudo error code passed as the "what" argument to showErrorAlert2, like errorSourceInvalid;
	 * both differ from the MediaPlayer error constants that method also compares against.
	 */
	final int errorExitCode = 405;

	/******************************************************************/
	/* 变量定义 */
	/******************************************************************/

	/**
	 * 频道列表
	 */
	ChannelNavigator channelList = null;
	/**
	 * 循环播放列表
	 */
	LooperProgramSearch loopList = null;
	/**
	 * 新闻播放列表
	 */
	HotNewsTask newsList = null;

	/**
	 * 播放暂停指示图标
	 */
	ImageView playbackStatusIcon = null;
	/**
	 * 播放当前时间栏
	 */
	TextView currentTimeText = null;
	/**
	 * 显示节目信息的信息表
	 */
	InfoBar infoBar = null;
	/**
	 * 显示进度条的对话框
	 */
	private SeekPositionPopup zoomController = null;
	/**
	 * 当前源是否为网络直播流
	 */
	private boolean isLiveStream = true;
	/**
	 * 地址解析服务
	 */
	com.solraren.isearchurlservice.SearchUrlClient urlService = null;
	/**
	 * 频道号输入组件
	 */
	private ChannelNumberInput numberInput = null;
	/**
	 * 剩余重播次数
	 */
	int replayRetries = 0;
	/**
	 * 启动时使用的组和节目序号
	 */
	private int startGroupIndex = 0, startChannelIndex = 0;
	/**
	 * 从频道列表跳转时频道组ID
	 */
	private int startGroupId = -1;
	/**
	 * 搜索关键字
	 */
	private String searchKeyword = null;
	/**
	 * 启动方式
	 */
	private String startMode = null;
	/**
	 * 是否已创建节目指南视图
	 */
	boolean guideLoaded = false;
	/**
	 * Copied from PlayState.loading during onCreate.
	 */
	private boolean isSupportedDevice = false;
	/**
	 * Set to true again during onCreate.
	 */
	boolean ready = true;
	/**
	 * 收藏分组ID
	 */
	List favorGroupIds = new ArrayList();
	/**
	 * 播放列表文件选择对话框
	 */
	private com.solraren.common.FileExploreDialog menuDialog = null;
	/**
	 * 自定义频道编辑对话框
	 */
	private com.solraren.common.ListEditDialog searchDialog = null;

	/******************************************************************/
	/* 控件定义 */
	/******************************************************************/

	/**
	 * 自定义播放源路径
	 */
	String customPlaylistPath = null;
	/**
	 * 菜单按钮面板
	 */
	private ViewControlMenu optionsPanel = null;
	/**
	 * 音量调节框
	 */
	PopupWindow volumePopup = null;
	/**
	 * 加载提示
	 */
	LinearLayout hintLayout = null;
	/**
	 * 加载提示文字
	 */
	TextView hintText = null;
	/**
	 * 暂停标志
	 */
	private boolean isPaused = false;
	/**
	 * 视频播放窗
	 */
	MkVideoView videoView = null;
	/**
	 * 频道列表视图
	 */
	public ChannelListController channelListView = null;
	/**
	 * 节目列表视图
	 */
	public EpgGuideView programGuide = null;
	/**
	 * 频道信息显示
	 */
	ChannelOsdPanel channelOsd = null;
	/**
	 * 调节显示模式
	 */
	TextView screenModeText = null;
	private final int panelOffsetX = 495, panelOffsetY = 90;
	private final int panelWidth = 680, panelHeight = 325;

	/******************************************************************/
	/* 动画效果 */
	/******************************************************************/

	/** 悬浮菜单区域 */
	LinearLayout sideMenuLayout = null;
	/** 缩放动画显示 */
	private ScaleAnimation showAnimation = null;
	/**
	 * Counterpart of showAnimation, shrinking from full size to zero about the centre; onCreate
	 * attaches an AnimationEndListener to it.
	 */
	private ScaleAnimation hideAnimation = null;

	/******************************************************************/
	/* 悬浮菜单元素 */
	/******************************************************************/

	/** 频道按钮 */
	Button channelListButton = null;
	/** Epg按钮 */
	Button epgButton = null;
	/** 收藏按钮 */
	Button favorButton = null;
	/** 书签按钮 */
	Button bookmarkButton = null;
	/** 自定义播放源按钮 */
	Button selfButton = null;
	/** 屏幕比例按钮 */
	Button ratioButton = null;

	/******************************************************************/
	/* 线程 */
	/******************************************************************/

	/** 后台线程 */
	private PlayerLooperThread heartbeatThread = null;

	Handler mainHandler = null;

	/******************************************************************/
	/* 其他 */
	/******************************************************************/

	/** 节目指南布局 */
	private View guideLayoutView = null;
	/** 根布局 */
	private RelativeLayout rootLayout = null;
	/** 错误提示 */
	AlertDialog errorDialog = null;
	/**
	 * Created in onCreate with 300 as its argument, exposed through getProgressTimer, and cleared
	 * and dropped in onDestroy.
	 */
	private BitmapCache progressTimer = null;

	/** 当前的播放模式(直播、轮播或新闻) */
	PlaybackMode playMode = PlaybackMode.MODE_LIVE;

	/******************************************************************/
	/* 常用功能 */
	/******************************************************************/

	int retryCount = 2;
	/** 是否使用了本地缓存的播放列表 */
	boolean hasLocalPlaylist = false;
	/** 播放列表版本号 */
	String playlistVersion;
	/** 本地播放列表保存路径 */
	String favorPlaylistPath;
	/** 播放器消息处理 */
	Handler playerHandler = new PlayerMessageHandler2(this);
	/** 频道切换 */
	Handler switchHandler = new PlayerDelayedHandler(this);
	/** 是否在等待缓冲结束 */
	boolean isSeekPending = false;
	/** 滞后执行 */
	Runnable hintRunnable = new PlayerControlRunnable(this);

	/** 是否是回看模式 */
	boolean isPlaybackMode = false;
	/** 是否等待退出回看 */
	private boolean isExitPending = false;

	/**
	 * 通知已连接的客户端
	 */
	static void notifyServerClients() {
		// Builds the {"action":21} message once and sends the same string to every client in
		// TcpServer's list; any exception, including one thrown by a single client's send, is
		// printed and ends the loop for the clients after it.
		try {
			// With no clients connected, no JSON is built at all.
			if (TcpServer.getClients().size() > 0) {
				JSONObject sendJson = new JSONObject();
				sendJson.put("action", 21);
				String msg = sendJson.toString();
				// The client list is read from TcpServer again on each pass rather than held in a
				// local.
				for (int i = 0; i < TcpServer.getClients().size(); i++) {
					ClientSocket client = (ClientSocket) TcpServer.getClients()
							.get(i);
					client.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 加载本地缓存的播放列表 */
	boolean loadCachedPlaylist() {
		// The cached playlist lives in the app cache directory under a file name taken from
		// AppSettings; loadFavorChannels reads this path.
		favorPlaylistPath = getCacheDir().getAbsolutePath() + "/"
				+ AppSettings.getLiveGroupFileName();
		playlistVersion = AppSettings.getLivePlaylistVersion();
		// A null version means nothing was cached, so the file is read only when a version exists;
		// if either check fails the version becomes an empty string. The result is
		// hasLocalPlaylist, which this method sets to true but never clears.
		if (playlistVersion != null && loadFavorChannels()) {
			hasLocalPlaylist = true;
		} else {
			playlistVersion = "";
		}
		return hasLocalPlaylist;
	}

	/** 循环切换显示模式 */
	void switchDisplayMode() {
		// Cycles volumeMode 5 to 1, 1 to 0, and any other value to 5 (so 0 goes to 5 and 3 also
		// goes to 5), then posts message 10 to playerHandler carrying the new mode in arg1.
		Message msg = playerHandler.obtainMessage();
		msg.what = 10;
		if (volumeMode == 5) {
			volumeMode = 1;
		} else if (volumeMode == 1) {
			volumeMode = 0;
		} else {
			volumeMode = 5;
		}
		msg.arg1 = volumeMode;
		msg.sendToTarget();
	}

	/** 错误提示 */
	private void showErrorAlert2(int what, int extra) {
		// The text picked by the branches below is only logged; the dialog further down builds its
		// own message from the channel title.
		Log.e("iLivePlayer", "showErrorAlert(" + what + "," + extra);
		String msg = getResources().getString(R.string.play_error);
		if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
			Log.i("iLivePlayer", "Media Error, Server Died " + extra);
			msg = getResources().getString(R.string.media_server_error) + extra;
		} else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Log.i("iLivePlayer", "Media Error, Error Unknown " + extra);
			msg = getResources().getString(R.string.unknown_error) + extra;
		} else if (what == errorSourceInvalid) {
			msg = getResources().getString(R.string.video_source_invalid) + extra;
		}else if(what==errorExitCode){
			msg=getResources().getString(R.string.video_invalid_exit);
		} else {
			msg = getResources().getString(R.string.play_fatal_error);
		}
		Log.e("iLivePlayer", msg);
		// 重连
		if (replayRetries > 0) {
			--replayRetries;
			Log.d("iLivePlayer", "======>replay the channel,mLiveRePlayTime="
					+ replayRetries);
			switchToNextSource();
		}
		// 提示错误并提供频道切换
		else {
			// The retry budget is spent; it stays at zero until something sets it back to
			// defaultReplayCount.
			replayRetries = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			Channel channel = null;
			// The channel is taken from whichever list matches playMode; its title and stream
			// count feed the dialog.
			if (PlaybackMode.MODE_LIVE == playMode) {
				channel = channelList.getCurrentItem();
			} else if (PlaybackMode.MODE_LOOP == playMode) {
				channel = loopList.getCurrentProgram();
			} else if (PlaybackMode.MODE_NEWS == playMode) {
				channel = newsList.getCurrentProgram();
			}
			msg = channel.title + "    "
					+ getResources().getString(R.string.network_error) + "    "
					+ getResources().getString(R.string.change_channel);
			// The positive button and the key listener both get this activity so they can act on
			// the player once the dialog is dismissed.
			builder.setMessage(msg)
					.setPositiveButton(R.string.retry,
							new PlayerDialogClickListener(this))
					.setOnKeyListener(new PlayerDialogKeyListener(this));
			// The "other resource" button appears only when the channel has at least two streams
			// to switch between.
			if (channel.streams.size() > 1) {
				builder.setNegativeButton(R.string.other_resource,
						new PlayerModeConfirmListener(this));
			}
			errorDialog = builder.create();
			errorDialog.show();
		}
	}

	/** 播放列表就绪时开始播放，否则请求播放列表 */
	void loadPlaylist(boolean loaded) {
		// The request URL carries playlistVersion as its "ver" parameter; it is built before the
		// branch but used only when a fresh playlist must be requested.
		String url = AppUtils.setUrlParam(AppUtils.getVersionUrl(), "ver",
				playlistVersion);
		// A ready playlist plays at once; otherwise the loading hint is shown and playlistLoader
		// is asked to fetch the list, with playerHandler given as the target for its reply.
		if (loaded) {
			hideLoadingHint();
			startPlayback();
		} else {
			showLoadingHint();
			playlistLoader.request(playerHandler, url, 0, 1);
		}
	}

	/** 添加自定义节目单 */
	void addCustomChannels(ChannelNavigator navigator) {
		// Builds an expanded group named by the custom_channels string and fills it from the
		// custom playlist file; when the file is missing or unreadable, readFileText returns null
		// and the group is still added, but empty.
		String strCustomGroup = getResources().getString(
				R.string.custom_channels);
		ChannelGroup customGroup = new ChannelGroup(strCustomGroup);
		customGroup.expanded = true;
		String str = readFileText(customPlaylistPath);
		if(str!=null)
		com.solraren.live.PlaylistParser.parsePlaylist(str, customGroup);
		int pos = navigator.addGroup(customGroup);
		// Each parsed channel records the new group's position in its backupUrls list and is also
		// registered in the navigator's special group.
		for (Channel channel : (List<Channel>) customGroup.channels) {
			channel.backupUrls.add(pos);
			navigator.addToSpecialGroup(channel);
		}
	}

	/** 播放已解析的播放源 */
	boolean onSourceResolved(PlayUrl source) {
		// Results are matched against currentSource with equals, so a source the user has since
		// switched away from returns false and is not played.
		boolean handled = false;
		if (source.equals(currentSource)) {
			// A source with no segments is reported as errorSourceInvalid with extra 1, which
			// enters the retry or dialog path of showErrorAlert2.
			if (currentSource.segments.size() <= 0) {
				showErrorAlert2(errorSourceInvalid, 1);
			} else {
				boolean isLive = false;
				// In live mode the stream counts as live unless time-shift playback is active; in
				// loop and news modes it is never live. The flag is passed to currentUrl along
				// with urlService.
				if (PlaybackMode.MODE_LIVE == playMode ? !isPlaybackMode
						: PlaybackMode.MODE_NEWS != playMode
								&& PlaybackMode.MODE_LOOP != playMode) {
					isLive = true;
				}
				String url = currentSource.currentUrl(urlService, isLive);
				videoView.setVideoPath(url);
				// Only live mode saves the playing URL to AppSettings.
				if (PlaybackMode.MODE_LIVE == playMode) {
					AppSettings.setLivePlayingUrl(this, url);
				}
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Joins all lines with no separator, so a file holding "a", "b" on two lines yields "ab".
	 * Returns null on any exception, including a missing file, and an empty string for an empty
	 * file.
	 */
	static String readFileText(String filename) {
		String resultText = null;
		try {
			File file = new File(filename);
			BufferedReader reader = new BufferedReader(new FileReader(file));
			resultText = "";
			String line = null;
			while ((line = reader.readLine()) != null) {
				resultText += line;
			}
			reader.close();
		} catch (Exception e) {
			resultText = null;
		}
		return resultText;
	}

	/** 轮播或新闻模式下重新加载当前节目 */
	void reloadCurrentProgram(int retry) {
		// Acts only in loop and news modes. The retry value goes into retryCount, pending message
		// 8005 is cancelled, playback stops and the delayed hint is armed. The source is then
		// reset before a ChannelLoadTask re-resolves it for the selected program index.
		if (PlaybackMode.MODE_LOOP == playMode
				|| PlaybackMode.MODE_NEWS == playMode) {
			retryCount = retry;
			playerHandler.removeMessages(8005);
			videoView.stopPlayback();
			scheduleProgressUpdate();
			currentSource.reset();
			if (PlaybackMode.MODE_LOOP == playMode) {
				new ChannelLoadTask(this, currentSource)
						.execute(new Integer[] { loopList
								.getSelectedProgramIndex() });
			} else if (PlaybackMode.MODE_NEWS == playMode) {
				new ChannelLoadTask(this, currentSource)
						.execute(new Integer[] { newsList
								.getCurrentProgramIndex() });
			}
		}
	}

	/** 保存自定义播放列表 */
	void saveCustomPlaylist(String text) {
		// Overwrites the custom playlist file with the whole text, encoded with the platform
		// default charset. Failures are only logged, and the stream is closed in finally whether
		// or not the write succeeded.
		FileOutputStream stream = null;
		try {
			File file = new File(customPlaylistPath);
			if (!file.exists()) {
				file.createNewFile();
			}
			stream = new FileOutputStream(file);
			stream.write(text.getBytes());
			stream.flush();
		} catch (Exception e) {
			Log.e("iLivePlayer", "saveCustomPlaylist failed", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					Log.e("iLivePlayer", "saveCustomPlaylist close failed", e);
				}
			}
		}
	}

	/** 新闻模式下选择节目 */
	void selectNewsProgram(int index) {
		// Saves the choice at once but defers the switch: removing message 8240 before resending
		// it makes rapid calls collapse into one switch, 200 ms after the last call.
		if (PlaybackMode.MODE_NEWS == playMode && newsList != null) {
			newsList.saveProgramSelection(index);
			switchHandler.removeMessages(8240);
			switchHandler.sendEmptyMessageDelayed(8240, 200);
		}
	}

	/**
	 * 开始播放
	 */
	final void startPlayback() {
		// Selection order in live mode: a search keyword first, then a group id from the intent,
		// then the saved group and child indices, which are clamped below.
		Log.i("iLivePlayer", "mStartGroupId = " + startGroupId);
		Log.i("iLivePlayer", "startGroup = " + startGroupIndex);
		Log.i("iLivePlayer", "startIndex = " + startChannelIndex);
		if (PlaybackMode.MODE_LIVE == playMode) {
			Log.i("iLivePlayer", "PlayListSize = "
					+ channelList.getTotalCount());
			// An empty channel list leaves currentSource untouched, which at first start is still
			// null, so the activity finishes below.
			if (channelList.getTotalCount() > 0) {
				if (searchKeyword != null) {
					channelList.selectByKeyword(searchKeyword);
				} else if (startGroupId >= 0) {
					channelList.selectGroupById(startGroupId);
				} else {
					// Saved indices are clamped. A group index at or beyond getGroupCount, or an
					// empty group, resets both indices to 0. A child index past the end of its
					// group resets only the child. Example: a saved (3, 10) where group 3 holds 4
					// channels becomes (3, 0).
					if (startGroupIndex >= channelList.getGroupCount()) {
						startGroupIndex = 0;
						startChannelIndex = 0;
					}
					if (channelList.getGroup(startGroupIndex).channels.size() == 0) {
						startGroupIndex = 0;
						startChannelIndex = 0;
					} else if (startChannelIndex >= channelList.getGroup(
							startGroupIndex).channels.size()) {
						startChannelIndex = 0;
					}
					channelList.setSelection(startGroupIndex, startChannelIndex);
				}
				// When an item is selected, its EPG load is scheduled and its current stream
				// becomes the source that refreshProgramInfo resolves.
				Channel crt = channelList.getCurrentItem();
				if (crt != null) {
					EpgLoader.getInstance().scheduleLoad(crt.id);
					currentSource = crt.getCurrentStream();
				}
			}
		} else if (PlaybackMode.MODE_LOOP == playMode) {
			loopList.selectProgram(startChannelIndex);
			currentSource = loopList.getCurrentProgram().getCurrentStream();
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			newsList.setCurrentProgram(startChannelIndex);
			currentSource = newsList.getCurrentProgram().getCurrentStream();
		}
		// With nothing to play, connected clients are told (action 21) and the activity closes
		// with the same slide transition used on back.
		if (currentSource == null) {
			notifyServerClients();
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_right_out);
		} else {
			// isLiveStream records whether the source is a network URL.
			if (currentSource.isNetworkUrl()) {
				isLiveStream = true;
			} else {
				isLiveStream = false;
			}
			refreshProgramInfo();
			// Each fresh start restores the full silent-retry budget used by showErrorAlert2.
			replayRetries = defaultReplayCount;
			// 加载EPG视图
			guideLayoutView = LayoutInflater.from(this).inflate(
					R.layout.live_program_guide, null);
			rootLayout.addView(guideLayoutView);
			// Each mode gets a ChannelListController over its own list; only live mode creates an
			// EpgGuideView here.
			if (PlaybackMode.MODE_LIVE == playMode) {
				channelListView = new ChannelListController(this, channelList,
						playerHandler);
				programGuide = new EpgGuideView(this);
			} else if (PlaybackMode.MODE_LOOP == playMode) {
				channelListView = new ChannelListController(this, loopList,
						playerHandler);
			} else if (PlaybackMode.MODE_NEWS == playMode) {
				channelListView = new ChannelListController(this, newsList,
						playerHandler);
			}
			guideLoaded = true;
			// 自动跳转
			if (startMode != null && startMode.length() > 0) {
				if (startMode != null && startMode.length() > 0) {
					if ("favor".equalsIgnoreCase(startMode)) {
						ensureChannelListView();
						channelListView.showAtGroup();
					} else if ("guide".equalsIgnoreCase(startMode)) {
						ensureChannelListView();
						ensureOsdPanels();
						try {
							programGuide.selectToday();
							programGuide.setGuideData(channelList.getGroup(0),
									channelList.getCurrentItem());
							programGuide.setShown(true);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	/** 显示加载提示，并设定超时消息 */
	void showLoadingHintDelay() {
		// Shows the plain loading text at once and arms message 7 for 20 seconds later; the
		// earlier 7 is removed first, so only one timeout is ever pending.
		hintText.setText(R.string.loading);
		hintLayout.setVisibility(View.VISIBLE);
		playerHandler.removeMessages(7);
		playerHandler.sendEmptyMessageDelayed(7, 20000);
	}

	/** 加载本地频道列表 */
	final boolean loadFavorChannels() {
		// Reads the cached playlist, joining its lines with no separator, and builds channelList
		// from it using the favourites name and favorGroupIds. channelList is assigned even when
		// it ends up with no groups, and in that case the method returns false. Otherwise the list
		// is renamed and the custom channels are appended. Any exception is printed and yields
		// false.
		File f = new File(favorPlaylistPath);
		if (f.exists()) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String favorText = "";
				String line = "";
				while ((line = reader.readLine()) != null) {
					favorText += line;
				}
				reader.close();
				channelList = ChannelNavigator.getInstance().loadGroups(
						favorText,
						getResources().getString(R.string.favor_channels),
						favorGroupIds);
				if (channelList.getGroupCount() == 0) {
					return false;
				} else {
					channelList.setGroupName(getResources().getString(
							R.string.all_channels));
					addCustomChannels(channelList);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 刷新当前播放源信息 */
	private void refreshProgramInfo() {
		// Needs a non-null currentSource. The delayed hint is armed first, then the source is
		// reset and a ChannelLoadTask is started with the selected index for the current mode.
		scheduleProgressUpdate();
		currentSource.reset();
		if (PlaybackMode.MODE_LIVE == playMode)	{
			new ChannelLoadTask(this, currentSource).execute(
					new Integer[] { channelList.getItemIndex() });
		} else if (PlaybackMode.MODE_LOOP == playMode) {
			new ChannelLoadTask(this, currentSource)
					.execute(new Integer[] { loopList
							.getSelectedProgramIndex() });
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			new ChannelLoadTask(this, currentSource)
					.execute(new Integer[] { newsList
							.getCurrentProgramIndex() });
		}
	}

	/**
	 * Cancels message 6, hides the hint, starts the video and posts 2001. onSeekComplete calls
	 * this directly when no buffering wait is needed.
	 */
	final void onSeekDone() {
		Log.i("iLivePlayer",
				"onSeekComplete -----------------------------------------");

		playerHandler.removeMessages(6);
		hideHintNow();
		videoView.start();
		playerHandler.sendEmptyMessage(2001);
	}

	/** 延时显示加载提示 */
	final void scheduleProgressUpdate() {
		// The hint runs only 250 ms later; hideLoadingHint removes this runnable, so a load that
		// finishes sooner never shows it.
		playerHandler.postDelayed(hintRunnable, 250);
	}

	/** 显示加载提示 */
	final void showLoadingHint() {
		// The hint text is chosen in this order: the playing program title in playback mode, then
		// the current channel title, then the loading string.
		try {
			String hint = null;
			if (isPlaybackMode && programGuide != null) {
				hint = programGuide.getPlayingProgramTitle();
			}
			if (hint == null && channelList != null
					&& channelList.getCurrentItem() != null) {
				hint = channelList.getCurrentItem().title;
			}

			if (hint != null && hint.length() > 0) {
			} else {
				hint = getResources().getString(R.string.loading);
			}
			// While paused, the hint is drawn inside the program guide and the overlay is hidden;
			// otherwise the overlay shows it. Any exception is swallowed, and in the unpaused
			// branch the overlay is already visible before programGuide is touched.
			if (isPaused == true) {
				programGuide.showHint(hint);
				hintLayout.setVisibility(View.INVISIBLE);
			} else {
				hintText.setText(hint);
				hintLayout.setVisibility(View.VISIBLE);
				programGuide.hideHint();
			}
		} catch (Exception e) {
		}
	}

	/** 隐藏加载提示 */
	final void hideLoadingHint() {
		// Cancels the pending delayed-hint runnable but not the timeout message 7; hideHintNow
		// does the opposite, so onStop calls both.
		playerHandler.removeCallbacks(hintRunnable);
		hintLayout.setVisibility(View.INVISIBLE);
		if (programGuide != null) {
			programGuide.hideHint();
		}
	}

	/** 根据播放状态更新加载提示 */
	private void updateHintVisibility() {
		// Re-applies the hint after a pause change: if neither the overlay nor the guide hint is
		// visible, everything is hidden; otherwise the hint is shown again and moved to match
		// isPaused.
		if (hintLayout.getVisibility() != View.VISIBLE
				&& (programGuide == null || programGuide.getHintVisibility() != View.VISIBLE)) {
			hideLoadingHint();
		} else {
			showLoadingHint();
		}
	}

	/** 立即隐藏播放提示 */
	final void hideHintNow() {
		playerHandler.removeMessages(7);
		hintLayout.setVisibility(View.INVISIBLE);
		if (programGuide != null) {
			programGuide.hideHint();
		}
	}

	/** 加载收藏频道分组 */
	private void loadChannelHistory() {
		// Parses a comma list such as "3, 7,,12" into ids 3, 7 and 12, skipping blank items. A
		// non-numeric item throws, and parsing stops there, keeping the ids read before it.
		try {
			String group = AppSettings.getLiveFavoriteChannels();
			if (group != null) {
				String[] items = group.split(",");
				for (String item : items) {
					item = item.trim();
					if (item.length() > 0) {
						favorGroupIds.add(Integer.parseInt(item));
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/** 保存收藏频道分组 */
	void saveFavoriteGroups() {
		// Writes each id followed by a comma, so ids 3 and 7 become "3,7,"; the trailing comma
		// leaves a blank item that loadChannelHistory skips.
		try {
			Iterator iterator = favorGroupIds.iterator();
			String text = "";
			while (iterator.hasNext()) {
				Integer groupId = (Integer) iterator.next();
				text += Integer.toString(groupId.intValue()) + ",";
			}
			AppSettings.setLiveFavoriteChannels(this, text);
		} catch (Exception e) {
		}
	}

	/** 退出回看状态 */
	void resetPlaybackState() {
		// Leaves time-shift playback, hides its icon, and sets isExitPending, which the back key
		// checks before leaving playback.
		isPlaybackMode = false;
		isExitPending = true;
		setPlaybackIconVisible(false);
	}

	/** 隐藏菜单按钮面板 */
	final void hidePanel() {
		if (optionsPanel != null) {
			optionsPanel.hide();
		}
	}

	/** 是否显示菜单按钮面板 */
	final boolean isPanelShowing() {
		// False until the panel is first built by the menu key.
		return optionsPanel != null && optionsPanel.isShowing();
	}

	/** 重设UI面板自动隐藏定时 */
	private void resetAutoHideTimer() {
		// Re-arms message 15 to fire 15 seconds from now; each key press while the panel is shown
		// pushes the auto-hide back.
		playerHandler.removeMessages(15);
		playerHandler.sendEmptyMessageDelayed(15, 15000);
	}

	/** 确保频道列表视图已创建 */
	final void ensureChannelListView() {
		// Builds the controller over channelList only when none exists; in loop and news modes
		// startPlayback has normally built one over that mode's list already.
		if (channelListView == null) {
			channelListView = new ChannelListController(this, channelList,
					playerHandler);
		}
	}

	/** 确保节目指南和频道信息面板已创建 */
	final void ensureOsdPanels() {
		// The guide exists only in live mode; the OSD panel is built once and receives
		// programGuide as it stands, which is null in the other modes.
		if (PlaybackMode.MODE_LIVE == playMode && programGuide == null) {
			programGuide = new EpgGuideView(this);
		}
		if (channelOsd == null) {
			channelOsd = new ChannelOsdPanel(this, videoView, programGuide,
					playerHandler);
		}
	}

	/** 向已连接的客户端发送当前直播节目信息 */
	void sendPlayInfo() {
		// Sends action 5 with status 1, the channel title, the current EPG entry's title and its
		// length and elapsed time in milliseconds. Example: an entry from 20:00 to 21:00 at 20:15
		// gives a duration of 3600000 and a position of 900000. Without EPG data, or when the
		// current time falls outside the entry, both are 0. Any exception is swallowed.
		try {
			long endTime = 0L;
			if (TcpServer.getClients().size() > 0) {
				JSONObject info = new JSONObject();
				info.put("status", 1);
				Channel channel = channelList.getCurrentItem();
				String title = channel.title;
				String subTitle = "";
				ProgramRange epg = EpgLoader.getInstance().getCurrentProgram(channel.id);
				int duration;
				int position;
				if (epg != null) {
					long now = new Date().getTime();
					long startTime;
					if (epg.start != null) {
						subTitle = epg.start.title;
						startTime = epg.start.time.getTime();
					} else {
						startTime = 0L;
					}
					if (epg.end != null) {
						endTime = epg.end.time.getTime();
					}
					// An entry with no end keeps endTime at 0, which is not greater than
					// startTime, so it falls into the zero branch.
					if (endTime > startTime && now >= startTime
							&& now <= endTime) {
						duration = (int) (endTime - startTime);
						position = (int) (now - startTime);
					} else {
						position = 0;
						duration = 0;
					}
				} else {
					position = 0;
					duration = 0;
				}
				info.put("title", title);
				info.put("sub_title", subTitle);
				info.put("duration", duration);
				info.put("position", position);
				info.put("action", 5);
				String msg = info.toString();
				Log.e("iLivePlayer", "sendPlayInfo---->[live]" + msg);
				for (int i = 0; i < TcpServer.getClients().size(); i++) {
					((ClientSocket) TcpServer.getClients().get(i))
							.sendMessage(msg);
				}
			}
		} catch (Exception e) {
		}
	}

	/** 显示节目信息面板 */
	final void showInfoBar() {
		// The label puts the number before the title when the number is positive, so number 5
		// titled "News" shows "5  News"; otherwise only the title shows. Nothing is shown without
		// an infoBar, and exceptions are swallowed.
		try {
			Channel channel = null;
			if (PlaybackMode.MODE_LIVE == playMode) {
				channel = channelList.getCurrentItem();
			} else if (PlaybackMode.MODE_LOOP == playMode) {
				channel = loopList.getCurrentProgram();
			} else if (PlaybackMode.MODE_NEWS == playMode) {
				channel = newsList.getCurrentProgram();
			}
			if (channel != null) {
				String program = null;
				program = channel.number <= 0 ? channel.title : Integer
						.toString(channel.number) + "  " + channel.title;
				if (infoBar != null) {
					infoBar.show(videoView, program,
							"", "", channel, channel.picture,
							videoView);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 设置回看图标是否可见
	 * 
	 * @param visible
	 *            是否可见
	 */
	public final void setPlaybackIconVisible(boolean visible) {
		// Toggles between VISIBLE and GONE, so the hidden flag takes no layout space.
		if (visible) {
			findViewById(R.id.livePlaybackFlag).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.livePlaybackFlag).setVisibility(View.GONE);
		}
	}

	/**
	 * 切换到第一个频道组中指定位置的频道
	 * 
	 * @param childPos
	 *            频道序号
	 */
	public final boolean switchToChannelIndex(int childPos) {
		// Looks only in group 0; a position with no channel returns false and changes nothing.
		boolean changed = false;
		Channel channel = channelList.getItem(0, childPos);
		if (channel != null) {
			channelList.setSelection(0, childPos);
			// Playback stops before currentSource is replaced, and refreshProgramInfo must come
			// after the assignment because it resets and resolves currentSource.
			videoView.stopPlayback();
			EpgLoader.getInstance().scheduleLoad(channel.id);
			currentSource = channel.getCurrentStream();
			refreshProgramInfo();
			resetPlaybackState();
			if (channelListView != null) {
				channelListView.refreshAllItems();
			}

			changed = true;
		}
		return changed;
	}

	/*
	 * 转发音量框的按键
	 */
	@Override
	public final boolean onVolumeViewKey(int keyCode, KeyEvent event) {
		// Keys pressed while the volume popup has focus are routed back through onKeyDown, so
		// channel and menu keys keep working.
		return onKeyDown(keyCode, event);
	}

	/**
	 * 重新播放当前节目的当前播放源
	 */
	public final boolean switchToNextSource() {
		// Reloads the stream that the current item's getCurrentStream returns, using the item for
		// the current mode. It does not pick a different stream itself; callers such as the left
		// and right keys change the channel's stream selection first. Returns false only when
		// there is no current item.
		Channel channel = null;
		if (PlaybackMode.MODE_LIVE == playMode) {
			channel = channelList.getCurrentItem();
		} else if (PlaybackMode.MODE_LOOP == playMode) {
			channel = loopList.getCurrentProgram();
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			channel = newsList.getCurrentProgram();
		}
		if (channel == null) {
			return false;
		} else {
			// Same order as switchToChannelIndex: stop, schedule EPG, replace the source, resolve
			// it, then leave time-shift playback.
			videoView.stopPlayback();
			EpgLoader.getInstance().scheduleLoad(channel.id);
			currentSource = channel.getCurrentStream();
			refreshProgramInfo();
			resetPlaybackState();
			if (channelListView != null) {
				channelListView.refreshAllItems();
			}
			return true;
		}
	}

	/** 按编号切换频道 */
	@Override
	public final boolean onChannelNumber(int channelNo) {
		// Tells the user that time-shift playback ends, then looks the number up in the list for
		// the current mode. A match reloads through switchToNextSource, which also clears playback
		// state; a miss shows a toast with the number between two strings.
		boolean switched = false;
		if (isPlaybackMode) {
			CustomToast.makeIconToast(this, 4,
					getResources().getString(R.string.already_exit_playback), 0);
		}
		if (PlaybackMode.MODE_LOOP == playMode) {
			switched = loopList.selectProgramById(channelNo);
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			switched = newsList.selectProgramById(channelNo);
		} else {

			switched = channelList.selectByChannelNumber(channelNo);
		}
		if (switched) {
			switchToNextSource();
		} else {
			CustomToast.makeInformationToast(
					this,
					getResources().getString(R.string.logicnumber_switch_1)
							+ channelNo
							+ getResources().getString(
									R.string.logicnumber_switch_2), 0);
		}
		return switched;
	}

	public final void scheduleChannelNumberHide() {
		// Re-arms message 14 for one second later, so each call pushes the hide back.
		playerHandler.removeMessages(14);
		playerHandler.sendEmptyMessageDelayed(14, 1000);
	}

	public final void showChannelListDialog() {
		// The file dialog filters on ".XML" and is built once; its timeout is started only when it
		// is first built, and later calls just show it again.
		if (menuDialog == null) {
			List extensions = new ArrayList();
			extensions.add(".XML");
			menuDialog = new FileExploreDialog(this, extensions);
			menuDialog.setListener(new PlaylistImportCallback(this, (byte) 0));
			menuDialog.startTimeout();
		}
		menuDialog.show();
	}

	public final boolean isSearchDialogShowing() {
		// True while either the import dialog is active or the edit dialog is editing.
		return (menuDialog != null && menuDialog.isActive())
				|| (searchDialog != null && searchDialog.isEditing());
	}

	public final void showSearchDialog() {
		// The edit dialog is built once, but its items are rebuilt on every call from the titles
		// in channelList's last group, in list order.
		if (searchDialog == null) {
			searchDialog = new ListEditDialog(this);
			searchDialog.setCallback(new ChannelDeleteCallback(this));
		}
		ChannelGroup channels = channelList.getLastGroup();
		List<String> names = new ArrayList<String>();
		for (Channel channel : (List<Channel>) channels.channels) {
			names.add(channel.title);
		}
		searchDialog.setItems(names);
		searchDialog.show();
	}

	/** 暂停播放 */
	public final void pausePlayback() {
		// isPaused is set before updateHintVisibility so the hint moves into the guide.
		if (videoView != null) {
			videoView.pause();
			isPaused = true;
			updateHintVisibility();
		}
	}

	/** 恢复播放 */
	public final void resumePlayback() {
		// The stored screen mode is applied before starting so the resumed video uses it.
		if (videoView != null) {
			videoView.setScreenMode(volumeMode);
			videoView.start();
			isPaused = false;
			updateHintVisibility();
		}
	}

	/** 判断是否是回看模式 */
	public final boolean isPlaybackExitMode() {
		return isPlaybackMode;
	}

	public final BitmapCache getProgressTimer() {
		return progressTimer;
	}

	/********************************************************************
	 * 实现 MediaPlayer.OnBufferingUpdateListener.onBufferingUpdate
	 ********************************************************************/
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
	}

	/********************************************************************
	 * 实现 MediaPlayer.OnCompletionListener
	 ********************************************************************/
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Loop mode marks the EPG entry watched and news mode advances its selection before any
		// reload.
		if (PlaybackMode.MODE_LOOP == playMode) {
			loopList.markEpgWatched();
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			newsList.advanceSelection();
		}
		// In time-shift playback the next segment of the same source plays first. After the last
		// segment the guide's next program title becomes a new PlayUrl. When no program follows,
		// the channel from the guide is tuned live through onChannelNumber. An exception here
		// falls through to switchToNextSource.
		if (isPlaybackMode) {
			/* 先尝试播放下一段 */
			if (currentSource == null || currentSource.isLastSegment()) {
				/* 然后是下一个节目 */
				try {
					String next = programGuide.nextProgramTitle();
					if (next != null) {
						videoView.stopPlayback();
						currentSource = new PlayUrl(next);
						refreshProgramInfo();
						// The new program is still time-shift playback, so the mode stays on, any
						// pending exit is cancelled and the icon is shown.
						isPlaybackMode = true;
						isExitPending = false;
						setPlaybackIconVisible(true);
						return;
					} else {
						onChannelNumber(programGuide.getPlayingChannel());
						return;
					}
				} catch (Exception e) {
				}
			} else {
				String url = currentSource.nextUrl(urlService, 2, true);
				videoView.setVideoPath(url);
				return;
			}
		}
		switchToNextSource();
	}

	/**
	 * 显示模式
	 */
	int volumeMode;

	/**
	 * Registers the activity with ActivityManager2 before super.onCreate; onDestroy unregisters
	 * it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager2.pushActivity(this);
		super.onCreate(savedInstanceState);
		// 全屏设定
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// 设定主Layout
		setContentView(R.layout.live_main_layout);
		// 获取直播模式
		startMode = getIntent().getStringExtra("START_MODE");
		// Only "LOOPER" and "NEWS", compared case-insensitively, pick the other modes; anything
		// else, including null, "favor" or "guide", means live.
		if ("LOOPER".equalsIgnoreCase(startMode)) {
			playMode = PlaybackMode.MODE_LOOP;
		} else if ("NEWS".equalsIgnoreCase(startMode)) {
			playMode = PlaybackMode.MODE_NEWS;
		} else {
			playMode = PlaybackMode.MODE_LIVE;
		}

		// The favourite sync service and the background looper thread run only in live mode;
		// onDestroy releases the sync service only in live mode too.
		if (playMode != PlaybackMode.MODE_LOOP
				&& playMode != PlaybackMode.MODE_NEWS) {
			FavoriteSyncThread.getInstance(getApplicationContext())
					.bindService();
			// 启动后台线程
			heartbeatThread = new PlayerLooperThread(this);
			heartbeatThread.start();
		}
		rootLayout = (RelativeLayout) findViewById(R.id.root);
		// 自定义播放列表文件路径初始化
		customPlaylistPath = getCacheDir().getAbsolutePath()
				+ "/custom_playlist.xml";
		// 播放器组件初始化
		videoView = (com.solraren.common.MkVideoView) findViewById(R.id.videoView1);
		// Only these three listeners go on the view; the info, buffering and seek listeners are
		// attached to the MediaPlayer itself in onPrepared.
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.requestFocus();
		// 控件初始化
		playbackStatusIcon = (ImageView) findViewById(R.id.livePlaybackStat);
		currentTimeText = (TextView) findViewById(R.id.liveCurrentTime);
		hintLayout = (LinearLayout) findViewById(R.id.hint);
		hintText = (TextView) findViewById(R.id.hinttext);
		screenModeText = (TextView) findViewById(R.id.liveVideoScreenModeText);
		// The cache is first obtained with this activity as context and then released at once.
		ChannelResourceCache.getInstance(this);
		ChannelResourceCache.release();
		VolumeView volumeView = new VolumeView(this);
		volumeView.setVolumeListener(this);
		// A focusable 200 by 200 popup, shown at popupX, popupY when a volume key is pressed.
		volumePopup = new PopupWindow(volumeView, popupWidth, popupHeight,
				true);
		zoomController = new SeekPositionPopup(this, playerHandler);
		sideMenuLayout = (LinearLayout) findViewById(R.id.myMenuLayout);
		// 初始化菜单动画显示
		showAnimation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		showAnimation.setDuration(300);
		showAnimation.setFillAfter(true);

		hideAnimation = new ScaleAnimation(1, 0, 1, 0,
				Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF,
				0.5F);
		hideAnimation.setDuration(300);
		hideAnimation.setFillAfter(true);
		hideAnimation.setAnimationListener(new AnimationEndListener(this, (byte) 0));
		// 初始化菜单项
		channelListButton = (Button) findViewById(R.id.myBtnChannelList);
		epgButton = (Button) findViewById(R.id.myBtnEpg);
		favorButton = (Button) findViewById(R.id.myBtnFavor);
		bookmarkButton = (Button) findViewById(R.id.myBtnBookMng);
		selfButton = (Button) findViewById(R.id.myBtnSelf);
		ratioButton = (Button) findViewById(R.id.myBtnRatio);
		// 添加菜单项点击监听器
		PlayerClickListener itemListener = new PlayerClickListener(this, (byte) 0);
		channelListButton.setOnClickListener(itemListener);
		epgButton.setOnClickListener(itemListener);
		favorButton.setOnClickListener(itemListener);
		bookmarkButton.setOnClickListener(itemListener);
		selfButton.setOnClickListener(itemListener);
		ratioButton.setOnClickListener(itemListener);
		// Bound here and unbound in onDestroy; onSourceResolved and the options panel use it for
		// URL resolution.
		urlService = new SearchUrlClient(this);
		urlService.bindService();
		playlistLoader = new AccountHelper();
		playlistLoader.start();
		numberInput = new ChannelNumberInput(this);
		numberInput.setListener(this);
		try {
			volumeMode = AppSettings.getVideoScreenMode();
		} catch (Exception ex) {
			volumeMode = 0;
		}
		infoBar = new InfoBar(this, playerHandler, playMode);
		infoBar.setResourceIndex(volumeMode);
		isSupportedDevice = PlayState.loading;
		// 向后台服务注册消息处理
		AppState.getInstance().setHandler(playerHandler);
		ready = true;

		// 动态参数加载
		Intent intent = getIntent();
		try {
			// A missing or non-numeric PLAY_GROUP_ID becomes -1, which makes startPlayback skip
			// group selection.
			String groupIntent = intent.getStringExtra("PLAY_GROUP_ID");
			if (groupIntent == null) {
				startGroupId = -1;
			} else {
				startGroupId = Integer.parseInt(groupIntent);
			}
		} catch (Exception ex) {
			startGroupId = -1;
		}
		searchKeyword = intent.getStringExtra("KEYWORD");
		if (progressTimer == null) {
			progressTimer = new BitmapCache(300);
		}

		// Loop and news restore their saved indices, with 0, 0 if that fails, and start at once
		// from their shared list instances.
		if (playMode == PlaybackMode.MODE_LOOP) {
			try {
				startGroupIndex = AppSettings.getLooperPlayingGroup();
				startChannelIndex = AppSettings.getLooperPlayingIndex();
			} catch (Exception e) {
				startGroupIndex = 0;
				startChannelIndex = 0;
			}
			loopList = LooperProgramSearch.getInstance();
			startPlayback();
		} else if (playMode == PlaybackMode.MODE_NEWS) {
			try {
				startGroupIndex = AppSettings.getNewsPlayingGroup();
				startChannelIndex = AppSettings.getNewsPlayingIndex();
			} catch (Exception e) {
				startGroupIndex = 0;
				startChannelIndex = 0;
			}
			newsList = HotNewsTask.getInstance();
			startPlayback();
		} else {
			try {
				startGroupIndex = AppSettings.getLivePlayingGroup();
				startChannelIndex = AppSettings.getLivePlayingIndex();
			} catch (Exception e) {
				startGroupIndex = 0;
				startChannelIndex = 0;
			}
			// Favourite ids are loaded before playback so the favourites group can use them.
			loadChannelHistory();
			if (ChannelNavigator.getInstance().getGroupCount() > 0) {
				channelList = ChannelNavigator.getInstance();
				// its favourites group keeps the ids saveFavoriteGroups writes
				ChannelGroup favourites = channelList.getGroup(channelList.getSpecialGroupIndex());
				if (favourites != null) {
					favorGroupIds = favourites.itemIds;
				}
				startPlayback();
			} else {
				mainHandler.sendEmptyMessage(16);
			}
		}
	}


	/********************************************************************
	 * See android.app.Activity.onDestroy()
	 *******************************************************************/
	@Override
	protected void onDestroy() {
		// Only the handler registered in AppState is cleared if it still belongs to this instance,
		// so a handler registered by another instance is left in place.
		playerHandler.removeMessages(8005);
		if (playerHandler.equals(AppState.getInstance().getHandler())) {
			Log.e("iLivePlayer",
					"onDestroy---> the same handler ,set handler to null");
			AppState.getInstance().setHandler(null);
		}

		if (PlaybackMode.MODE_LIVE == playMode) {
			FavoriteSyncThread.getInstance(this).release();
		}

		if (urlService != null) {
			urlService.unbindService();
		}
		playerHandler.removeMessages(1001);
		playerHandler.removeMessages(1002);
		playerHandler.removeCallbacks(hintRunnable);
		// Drops every remaining callback and message on playerHandler, including the ones removed
		// by name above.
		playerHandler.removeCallbacksAndMessages(null);
		volumePopup = null;
		channelOsd = null;
		if (infoBar != null) {
			infoBar.hide();
		}
		if (zoomController != null) {
			zoomController.dismiss();
		}
		if (programGuide != null) {
			programGuide.release();
		}
		if (progressTimer != null) {
			progressTimer.clear();
			progressTimer = null;
		}
		// super.onDestroy runs before ActivityManager2 is told the activity is finished.
		super.onDestroy();
		ActivityManager2.finishActivity(this);

	}

	/*********************************************************************
	 * 播放遭遇错误
	 * 
	 * See android.media.MediaPlayer.OnErrorListener
	 ********************************************************************/
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// In live mode the failing stream is disabled, then streams are scanned starting at the
		// current index and wrapping around. Example: with 3 streams and stream 1 failing, indexes
		// 1, 2 and 0 are checked; if 2 is enabled it becomes current, a toast is shown and message
		// 8240 is sent after 100 ms. If every stream is disabled, showErrorAlert2 takes over.
		Log.v("iLivePlayer", "onError Called");
		if (PlaybackMode.MODE_LIVE == playMode && channelList != null) {
			Channel chl = channelList.getCurrentItem();
			if (chl != null) {
				if (chl.currentStream >= 0
						&& chl.currentStream < chl.streams.size()) {
					((PlayUrl) chl.streams.get(chl.currentStream)).enabled = false;
				}
				boolean foundStream = false;
				int streamCount = chl.streams.size();
				for (int i = 0; i < chl.streams.size(); ++i) {
					int k = (chl.currentStream + i) % streamCount;
					if (((PlayUrl) chl.streams.get(k)).enabled) {
						chl.currentStream = k;
						foundStream = true;
						break;
					}
				}
				if (foundStream) {
					CustomToast.makeResourceToast(
							this,
							4,
							R.string.live_playing_auto_switch_resource);
					switchHandler.removeMessages(8240);
					switchHandler.sendEmptyMessageDelayed(8240, 100);
					return true;
				}
			}
		}
		showErrorAlert2(what, extra);
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}

	/********************************************************************
	 * 遭遇播放事件
	 * 
	 * See android.media.MediaPlayer.OnInfoListener
	 ********************************************************************/
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Apart from logging, only BUFFERING_END does anything: it clears isSeekPending, which
		// onSeekComplete set. Returning false leaves default handling in place.
		if (what == MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING) {
			Log
					.i("iLivePlayer", "Media Info, Media Info Bad Interle.iing "
							+ extra);
		} else if (what == MediaPlayer.MEDIA_INFO_NOT_SEEKABLE) {
			Log.i("iLivePlayer", "Media Info, Media Info Not Seekable " + extra);
		} else if (what == MediaPlayer.MEDIA_INFO_UNKNOWN) {
			Log.i("iLivePlayer", "Media Info, Media Info Unknown " + extra);
		} else if (what == MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING) {
			Log.i("iLivePlayer",
					"MediaInfo, Media Info Video Track Lagging " + extra);
		} else if (what == MediaPlayer.MEDIA_INFO_METADATA_UPDATE) {
			Log.i("iLivePlayer", "MediaInfo, Media Info Metadata Update "
					+ extra);
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			isSeekPending = false;
		}
		return false;
	}

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys go first to the options panel, then to the visible guide, then to the branches
		// below. Any exception returns false.
		try {
			// While the panel shows, every key restarts its auto-hide timer. Menu, back and stop
			// close it; other keys go to the panel, and if the panel declines them it closes and
			// the key is handled below.
			if (isPanelShowing()) {
				resetAutoHideTimer();
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK
						|| keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
					hidePanel();
					return true;
				}
				if (optionsPanel.dispatchKey(keyCode, event)) {
					return true;
				}
				hidePanel();
			}

			if (programGuide != null && programGuide.isShown()) {
				if (programGuide.handleKey(keyCode)) {
					return true;
				}
			}
			// Up and down switching needs more than one item in the current mode's list.
			int totalCount = 0;
			if (PlaybackMode.MODE_LIVE == playMode) {
				totalCount = channelList.getTotalCount();
			} else if (PlaybackMode.MODE_LOOP == playMode) {
				totalCount = loopList.getProgramCount();
			} else if (PlaybackMode.MODE_NEWS == playMode) {
				totalCount = newsList.getProgramCount();
			}
			// REWIND is listed both here and in the left/right branch; this branch is tested
			// first, so REWIND reaches the left/right branch only when totalCount is at most 1.
			// FAST_FORWARD behaves the same with the up branch.
			if ((keyCode == KeyEvent.KEYCODE_DPAD_DOWN
					|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) && totalCount > 1) {
				// Switching happens only when the channel list view exists and is hidden.
				if (channelListView != null && !channelListView.isShowing()) {
					if (isPlaybackMode) {
						if (channelOsd != null && channelOsd.isShowing()) {
							channelOsd.dismiss();
						}
						CustomToast.makeIconToast(this, 4,
								this.getResources().getString(
										R.string.already_exit_playback), 0);
					}
					// A manual switch restores the retry budget. Loop and news stop playback at
					// once, and all modes send a debounced 8240 after 200 ms and show the info
					// bar.
					replayRetries = defaultReplayCount;
					if (PlaybackMode.MODE_LIVE == playMode) {
						channelList.moveToNext();
					} else if (PlaybackMode.MODE_LOOP == playMode) {
						videoView.stopPlayback();
						loopList.nextProgram();
					} else if (PlaybackMode.MODE_NEWS == playMode) {
						videoView.stopPlayback();
						newsList.nextProgram();
					}
					switchHandler.removeMessages(8240);
					switchHandler.sendEmptyMessageDelayed(8240, 200);
					showInfoBar();
				}
			} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP
					|| keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
					|| keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) && totalCount > 1) {
				if (channelListView != null && !channelListView.isShowing()) {
					if (isPlaybackMode) {
						if (channelOsd != null && channelOsd.isShowing()) {
							channelOsd.dismiss();
						}
						CustomToast.makeIconToast(this, 4,
								this.getResources().getString(
										R.string.already_exit_playback), 0);
					}
					replayRetries = defaultReplayCount;
					if (PlaybackMode.MODE_LIVE == playMode) {
						channelList.moveToPrevious();
					} else if (PlaybackMode.MODE_LOOP == playMode) {
						videoView.stopPlayback();
						loopList.prevProgram();
					} else if (PlaybackMode.MODE_NEWS == playMode) {
						videoView.stopPlayback();
						newsList.previousProgram();
					}
					switchHandler.removeMessages(8240);
					switchHandler.sendEmptyMessageDelayed(8240, 200);
					showInfoBar();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
					|| keyCode == KeyEvent.KEYCODE_ENTER) {
				if (numberInput.isVisible()) {
					numberInput.scheduleCommit();
				} else if (isPlaybackMode) {
					if (channelOsd != null) {
						if (!channelOsd.isShowing()) {
							channelOsd.show();
						}
						isExitPending = false;
						channelOsd.onKeyDown(keyCode);
					}
				} else if (infoBar != null && infoBar.isShowing()) {
					infoBar.dismiss();
					ensureChannelListView();
					ensureOsdPanels();
					channelListView.handleMenuKey();
				} else {
					showInfoBar();
				}
			} else if (keyCode == KeyEvent.KEYCODE_INFO) {
				if (infoBar != null && infoBar.isShowing()) {
					infoBar.dismiss();
					if (channelListView != null && channelListView.isShowing()) {
						channelListView.toggleVisibility(false, false);
					}
					ensureOsdPanels();
					try {
						programGuide.selectToday();
						programGuide.setGuideData(channelList.getGroup(0),
								channelList.getCurrentItem());
						programGuide.setShown(true);
					} catch (Exception e) {
					}
				} else {
					if (channelListView != null && channelListView.isShowing()) {
						channelListView.toggleVisibility(false, true);
					}
					showInfoBar();
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
					|| keyCode == KeyEvent.KEYCODE_MEDIA_REWIND
					|| keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD
					|| keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
					|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				// In playback these keys drive the OSD: the first press only shows it, and later
				// presses are forwarded and cancel a pending exit.
				if (isPlaybackMode) {
					if (channelOsd != null) {
						if (!channelOsd.isShowing()) {
							channelOsd.show();
						} else {
							isExitPending = false;
							channelOsd.onKeyDown(keyCode);
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (channelListView == null
							|| !channelListView.isShowing()) {
						if (channelList != null) {
							boolean switched = false;
							Channel channel = channelList.getCurrentItem();
							if (channel.streams.size() > 1) {
								// Steps back one stream with wraparound: with 3 streams, stream 0
								// becomes (0 - 1 + 3) % 3 = 2. The choice is stored in
								// ChannelResourceCache under the channel id.
								channel.currentStream = (channel.currentStream
										- 1 + channel.streams.size())
										% channel.streams.size();
								ChannelResourceCache.getInstance().putResId(
										channel.id, channel.currentStream);
								switched = true;
							}
							if (switched) {
								replayRetries = defaultReplayCount;
								switchHandler.removeMessages(8240);
								switchHandler.sendEmptyMessageDelayed(8240, 200);
							}
						}
						showInfoBar();
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// With the list showing, right goes to the list; otherwise advanceStream moves
					// to another stream and, when it reports a change, the retry budget is reset
					// and a debounced switch is sent.
					if (channelListView != null
							&& channelListView.isShowing()) {
						ensureOsdPanels();
						if (channelListView == null) {
							channelListView = new ChannelListController(this,
									channelList, playerHandler);
						}
						channelListView.handleListKey();
					} else {
						if (channelList != null
								&& channelList.getCurrentItem().advanceStream()) {
							replayRetries = defaultReplayCount;
							switchHandler.removeMessages(8240);
							switchHandler.sendEmptyMessageDelayed(8240, 200);
						}
						showInfoBar();
					}
				}
			} else if ((keyCode == KeyEvent.KEYCODE_F1
					|| keyCode == KeyEvent.KEYCODE_SEARCH) && isPlaybackMode) {
				if (videoView != null && zoomController != null) {
					zoomController.show(videoView);
				}
			} else if (keyCode == KeyEvent.KEYCODE_F5) {
				// Maps 5 to 1, 0 to 5, and 1 or any other non-zero value to 0, so 3 becomes 0 here
				// but 5 in switchDisplayMode. Message 10 replaces any pending one and fires after
				// 100 ms.
				int newMode = 5;
				if (volumeMode == 5) {
					newMode = 1;
				} else if (volumeMode == 1 || volumeMode != 0) {
					newMode = 0;
				}

				if (newMode != -1) {
					Message msg = new Message();
					msg.what = 10;
					msg.arg1 = newMode;
					playerHandler.removeMessages(10);
					playerHandler.sendMessageDelayed(msg, 100);
				}
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
					|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				// The popup is shown at a fixed position and the key is passed to its content, so
				// the first press already changes the volume.
				volumePopup.showAtLocation(videoView, Gravity.NO_GRAVITY,
						popupX, popupY);
				volumePopup.getContentView().dispatchKeyEvent(event);
			} else if (keyCode == KeyEvent.KEYCODE_BACK
					|| keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				// Back and stop unwind one layer at a time: panel, then number input, then channel
				// list, then playback, then the guide, and only then the activity.
				if (isPanelShowing()) {// 显示按钮面板时按返回键直接隐藏面板
					hidePanel();
				} else if (numberInput.isVisible()) {
					numberInput.reset();
				} else if (channelListView != null
						&& channelListView.isShowing()) {
					channelListView.toggleVisibility(false, true);
				} else if (isPlaybackMode) {
					// In playback, the first back either posts 1001 while the OSD shows or arms
					// isExitPending with a toast; a back while exit is pending tunes the guide's
					// channel live.
					if (!isExitPending) {
						if (channelOsd != null && channelOsd.isShowing()) {
							playerHandler.removeMessages(1001);
							playerHandler.sendEmptyMessage(1001);
						} else {
							isExitPending = true;
							CustomToast.makeIconToast(this,
									4,
									this.getResources().getString(
											R.string.exit_playback), 0);
						}
					} else {
						onChannelNumber(programGuide.getPlayingChannel());
					}
				} else {
					// For a "guide" launch, back reopens a hidden guide; for others, back closes a
					// shown guide. Only when neither applies is 8224 cancelled, clients are told
					// (action 21) and the activity finishes.
					boolean backMode = false;
					if (startMode != null && startMode.length() > 0) {
						if (startMode != null
								&& startMode.equalsIgnoreCase("guide")) {
							backMode = true;
						}
					}
					if (backMode) {
						// 返回节目指南
						if (!programGuide.isShown()) {
							programGuide.setShown(true);
							return true;
						}
					} else {
						if (programGuide != null && programGuide.isShown()) {
							programGuide.setShown(false);
							return true;
						}
					}
					switchHandler.removeMessages(8224);
					notifyServerClients();
					Log.e("iLivePlayer", "onKeyDwon---> begin to finish");
					finish();
					overridePendingTransition(R.anim.activity_left_in,
							R.anim.activity_right_out);
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Menu clears any partial number, makes sure the views exist, and either passes
				// the key to the visible channel list or opens the options panel for the current
				// item.
				if (numberInput.isVisible()) {
					numberInput.reset();
				}
				ensureOsdPanels();
				ensureChannelListView();
				if (channelListView.isShowing()) {
					channelListView.handleMenuKey();
				} else {
					if (infoBar != null && infoBar.isShowing()) {
						infoBar.dismiss();
					}
					if (!isPanelShowing()) {
						resetAutoHideTimer();
						if (optionsPanel == null) {
							optionsPanel = new ViewControlMenu(this, videoView,
									playerHandler, playMode);
						}
						// The panel gets the guide as its callback only during playback, and null
						// otherwise.
						optionsPanel
								.setCallback(isPlaybackMode ? programGuide
										: null);
						Channel channel = null;
						if (PlaybackMode.MODE_LIVE == playMode) {
							channel = channelList.getCurrentItem();
						} else if (PlaybackMode.MODE_LOOP == playMode) {
							channel = loopList.getCurrentProgram();
						} else if (PlaybackMode.MODE_NEWS == playMode) {
							channel = newsList.getCurrentProgram();
						}
						optionsPanel.show(isPlaybackMode, channel, urlService);
					}
				}
			} else if ((keyCode == KeyEvent.KEYCODE_0
					|| keyCode == KeyEvent.KEYCODE_1
					|| keyCode == KeyEvent.KEYCODE_2
					|| keyCode == KeyEvent.KEYCODE_3
					|| keyCode == KeyEvent.KEYCODE_4
					|| keyCode == KeyEvent.KEYCODE_5
					|| keyCode == KeyEvent.KEYCODE_6
					|| keyCode == KeyEvent.KEYCODE_7
					|| keyCode == KeyEvent.KEYCODE_8
					|| keyCode == KeyEvent.KEYCODE_9)
					&& channelListView != null && !channelListView.isShowing()) {
				replayRetries = defaultReplayCount;
				numberInput.inputDigit(keyCode - KeyEvent.KEYCODE_0);
			} else {
				// Unhandled keys go to Activity and return its result; every handled branch
				// returns true below.
				return super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/********************************************************************
	 * 回到前台播放
	 * 
	 * See android.app.Activity.onNewIntent(Intent intent)
	 ********************************************************************/
	@Override
	protected void onNewIntent(Intent intent) {
		// In live mode a new KEYWORD selects a matching channel and, on a match, sends a debounced
		// switch. In the other modes it finishes this instance and starts a fresh one with only
		// KEYWORD, which onCreate runs in live mode because START_MODE is absent.
		if (PlaybackMode.MODE_LIVE == playMode) {
			String keyword = intent.getStringExtra("KEYWORD");
			if (keyword != null && channelList != null) {
				searchKeyword = keyword;
				boolean switched = channelList.selectByKeyword(searchKeyword);
				if (switched) {
					switchHandler.removeMessages(8240);
					switchHandler.sendEmptyMessageDelayed(8240, 200);
					showInfoBar();
				}
			}
		} else {
			String keyword = intent.getStringExtra("KEYWORD");
			if (keyword != null) {
				finish();
				Intent i = new Intent();
				i.setClass(this, ActivityLivePlayer.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("KEYWORD", keyword);
				startActivity(i);
				overridePendingTransition(-1, -1);
			}
		}
	}

	/********************************************************************
	 * 停止播放
	 * 
	 * See android.app.Activity.onPause()
	 *******************************************************************/
	@Override
	protected void onPause() {
		// Saves the position for the next launch in the store for the current mode, then saves the
		// stream choices and stops playback.
		Log.e("iLivePlayer", "onPause---> start....");
		int groupIndex, childIndex;
		if (PlaybackMode.MODE_LIVE == playMode) {
			if (channelList != null) {
				groupIndex = channelList.getGroupIndex();
				childIndex = channelList.getItemIndex();
				Channel channel = channelList.getCurrentItem();
				// With no current item, a non-zero group is turned into a position in group 0
				// through getPosition, and group 0 falls back to the first channel.
				if (channel == null) {
					if (groupIndex != 0) {
						childIndex = channelList.getPosition(groupIndex,
								childIndex);
						groupIndex = 0;
					} else {
						groupIndex = childIndex = 0;
					}
				}
				AppSettings.setLivePlayingGroup(this, groupIndex);
				AppSettings.setLivePlayingIndex(this, childIndex);
			}
		} else if (PlaybackMode.MODE_LOOP == playMode) {
			if (loopList != null) {
				groupIndex = loopList.getSelectedCategoryIndex();
				childIndex = loopList.getSelectedProgramIndex();
				AppSettings.setLooperPlayingGroup(this, groupIndex);
				AppSettings.setLooperPlayingIndex(this, childIndex);
			}
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			if (newsList != null) {
				groupIndex = newsList.getCurrentGroupIndex();
				childIndex = newsList.getCurrentProgramIndex();
				AppSettings.setNewsPlayingGroup(this, groupIndex);
				AppSettings.setNewsPlayingIndex(this, childIndex);
			}
		}
		ChannelResourceCache.getInstance(this).saveAll();
		if (videoView != null) {
			Log.e("iLivePlayer", "onDestroy---> stop play black");
			videoView.stopPlayback();
		}
		super.onPause();
		Log.e("iLivePlayer", "onPause---> end....");
	}

	/********************************************************************
	 * 播放就绪
	 * 
	 * See android.media.MediaPlayer.OnPreparedListener.onPrepared
	 ********************************************************************/
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The info, buffering and seek listeners are attached here because they need the prepared
		// MediaPlayer.
		mp.setOnInfoListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnSeekCompleteListener(this);
		if (isPaused) {
			pausePlayback();
		} else {
			videoView.setScreenMode(volumeMode);
			videoView.start();
		}
		// Live and news start and drop the hint at once. Loop seeks to the elapsed time instead,
		// in milliseconds, so 90 seconds becomes 90000; its hint is cleared when the seek
		// completes.
		if (PlaybackMode.MODE_LIVE == playMode) {
			videoView.start();
			hideHintNow();
		} else if (PlaybackMode.MODE_LOOP == playMode) {
			int playSeconds = loopList.getElapsedSeconds();
			videoView.seekTo(playSeconds * 1000);
		} else if (PlaybackMode.MODE_NEWS == playMode) {
			videoView.start();
			hideHintNow();
		}
		playerHandler.removeMessages(8005);
		// Message 8005 is posted immediately, replacing any pending one; reloadCurrentProgram and
		// onDestroy remove it.
		playerHandler.sendEmptyMessage(8005);
		// A stream that prepares is marked enabled again, undoing onError's disable so later
		// fallback scans can choose it.
		if (PlaybackMode.MODE_LIVE == playMode && channelList != null) {
			Channel channel = channelList.getCurrentItem();
			if (channel != null) {
				if (channel.currentStream >= 0
						&& channel.currentStream < channel.streams.size()) {
					((PlayUrl) channel.streams.get(channel.currentStream)).enabled = true;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/********************************************************************
	 * 定位完成
	 * 
	 * See android.media.MediaPlayer.OnSeekCompleteListener.onSeekComplete
	 ********************************************************************/
	@Override
	public void onSeekComplete(android.media.MediaPlayer mp) {
		Log
				.e("iLivePlayer",
						"onSeekComplete -----------------------------------------");

		// Needs a non-null currentSource. The seek finishes at once when the device can seek
		// directly or the source is local; otherwise playback starts, isSeekPending is set (onInfo
		// clears it at buffering end) and message 100 follows after 100 ms.
		if (AppUtils.canSeekDirect() || currentSource.isNetworkUrl() == false) {
			onSeekDone();
		} else {
			videoView.start();
			isSeekPending = true;
			playerHandler.removeMessages(100);
			playerHandler.sendEmptyMessageDelayed(100, 100);
		}
	}

	/*********************************************************************
	 * 广播播放开始
	 ********************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
		// Broadcasts that playback is starting, with the status extra set to "start".
		Intent intent = new Intent("com.uniview.iplayer.PLAY_ACTION");
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("status", "start");
		sendBroadcast(intent);
	}

	/********************************************************************
	 * 停止时关闭
	 * 
	 * See android.app.Activity.onStop()
	 ********************************************************************/
	@Override
	protected void onStop() {
		// Both hint paths are cleared, since each cancels different pending work. The activity
		// then finishes, so leaving the foreground always ends it.
		Log.e("iLivePlayer", "onStop---> start....");
		hideHintNow();
		hideLoadingHint();
		super.onStop();
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/********************************************************************
	 * 实现SurfaceHolder.Callback.surfaceChanged(SurfaceHolder, int, int, int)
	 ********************************************************************/
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/********************************************************************
	 * 实现SurfaceHolder.Callback.surfaceCreated(SurfaceHolder)
	 *******************************************************************/
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/********************************************************************
	 * 实现SurfaceHolder.Callback.surfaceDestroyed(SurfaceHolder)
	 ********************************************************************/
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/*********************************************************************
	 * 触摸抬起时按确认键处理
	 * 
	 * See android.app.Activity.onTouchEvent
	 *******************************************************************/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A finger lift acts like the centre key, with a null event; the centre branch of
		// onKeyDown does not read the event.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null);
		}
		return super.onTouchEvent(event);
	}

	/*********************************************************************
	 * 音量框隐藏
	 ********************************************************************/
	@Override
	public void onVolumeViewHide(View view) {
		// Posts message 1002; onDestroy removes any such message still pending.
		playerHandler.sendEmptyMessage(1002);
	}

}
