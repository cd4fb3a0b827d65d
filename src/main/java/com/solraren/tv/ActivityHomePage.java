/*
 * Builds and runs a full-screen home screen whose five panels sit in one horizontal scroll view: a
 * live-TV preview with a four-item menu, a grid of category buttons, a ranking list, and topic and
 * favourite posters. onCreate binds the local service, inflates and wires the panels, then posts
 * msgInit and msgLoadTopics to PageHandler; replies to async requests made through imageLoader
 * also arrive there as message codes. The static homeButtons table and localService are shared by
 * the static helpers and the listener classes. A focus frame is moved by hand over the focused
 * view, and the reflections under the panels are redrawn from drawing caches each time the window
 * gains focus. Account, weather and network callbacks mostly turn their work into handler
 * messages.
 */
package com.solraren.tv;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.accountsys.AccountListener;
import com.solraren.accountsys.AccountManager;
import com.solraren.cmedia.ActivityItemGuessList;
import com.solraren.cmedia.ActivityItemTopicMediaList;
import com.solraren.cmedia.ActivityLauncher;
import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.BitmapCache;
import com.solraren.common.CollectionManager;
import com.solraren.common.CommAlertDialog;
import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.common.Guidepopup;
import com.solraren.common.HistoryManager;
import com.solraren.common.MkVideoView;
import com.solraren.common.NetworkChecker;
import com.solraren.common.NetworkStatus;
import com.solraren.common.PreferenceStore;
import com.solraren.common.ResultCallback;
import com.solraren.common.XHorizontalScrollView;
import com.solraren.live.ActivityLivePlaybackGuide;
import com.solraren.live.ActivityLivePlayer;
import com.solraren.live.ChannelNavigator;
import com.solraren.live.HotNewsTask;
import com.solraren.live.LooperProgramSearch;
import com.solraren.model.BaseRecord;
import com.solraren.model.JsonParser;
import com.solraren.model.SessionInfo;
import com.solraren.model.XmlParser;
import com.solraren.setting.ActivitySettingsMain;
import com.solraren.setting.WeatherListener;
import com.solraren.setting.WeatherManager;
import com.solraren.supportservice.LocalServiceInterface;
import com.solraren.supportservice.LocalServiceListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityHomePage extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, AdapterView.OnItemClickListener,
		AccountListener, ResultCallback, WeatherListener, LocalServiceListener {

	/**
	 * Set true only after localService binds in onCreate and cleared first thing in onDestroy;
	 * being static, it reflects the latest home page instance.
	 */
	public static boolean serviceReady = false;
	/**
	 * Static so loadChannelList and other static code can reach it; onCreate nulls it when binding
	 * fails, so code that may run after a failed bind cannot assume it is set.
	 */
	public static LocalServiceInterface localService=null;
	/**
	 * Preference keys under which loadTopicImages saves the icon and poster URLs of the first two
	 * topic entries.
	 */
	private final String topicIconKey = "topic_icon";
	private final String topicPosterKey = "topic_poster";
	private final String guessIconKey = "guess_icon";
	private final String guessPosterKey = "guess_poster";
	
	private static final int ButtonType_CommonType = 1; // common button type
	private static final int ButtonType_SpecailType = 2; // special button type
	/**
	 * Filled once by the static initializer; bindHomeButtons later fills each tag's button field,
	 * so the lookup helpers that return tag.button depend on onCreate having run.
	 */
	static List homeButtons = null;

	/**
	 * Set by onSeekComplete when direct seeking is unsupported, and cleared by onInfo when
	 * buffering ends.
	 */
	boolean seekPending = false;

	/**
	 * Message codes that PageHandler dispatches on. onResult, onEvent, requestTopics and
	 * loadUserHead pass several of the same values as hex literals (0x100C, 0x1015, 0x1014,
	 * 0x1017, 0x1002, 0x1005), so renumbering here must be mirrored there.
	 */
	private final int msgTopicsLoaded = 0x1001;
	private final int msgAccountInfo = 0x1002;
	private final int msgInit = 0x1003;
	private final int msgSeekPoster = 0x1004;
	private final int msgHeadLoaded = 0x1005;
	private final int msgTopicIcon = 0x1006;
	private final int msgTopicPoster = 0x1007;
	private final int msgGuessIcon = 0x1008;
	private final int msgGuessPoster = 0x1009;
	private final int msgRefresh = 0x100A;
	private final int msgLoadTopics = 0x100B;
	private final int msgWeatherShown = 0x100C;
	private final int msgPlayerError = 0x100D;
	private final int msgAdShow = 0x100E;
	private final int msgAdHide = 0x100F;
	private final int msgTimeTick = 0x1010;
	private final int msgResumeCheck = 0x1011;
	private final int msgPauseCheck = 0x1012;
	private final int msgTimer = 0x1013;
	private final int msgLogout = 0x1014;
	private final int msgLoginSuccess = 0x1015;
	private final int msgBoxUnbind = 0x1017;
	private final int msgOther = 0x1018;

	/**
	 * Request codes compared in onActivityResult; openGuessList starts its activity with
	 * requestGuess.
	 */
	int requestHead = 289;
	int requestGuess = 290;
	private int requestAlbum = 291;

	private FrameLayout contentFrame = null;
	private LinearLayout contentCenter = null;
	private RelativeLayout tvPanel = null;
	private RelativeLayout guidePanel = null;
	private LinearLayout topicPanel = null;
	private LinearLayout favPanel = null;
	private RelativeLayout rankingPanel = null;
	RelativeLayout topicImgLayout = null;
	LinearLayout topicWaitInfo = null;
	ImageView topicTagImg = null;
	ImageView topicPosterImg = null;
	ImageView favTagImg = null;
	ImageView favPosterImg = null;
	RelativeLayout favImgLayout = null;
	LinearLayout favWaitInfo = null;
	ImageView userHeadImg = null;
	TextView timeText = null;
	ImageView netStatusImg = null;
	ImageView weatherIcon = null;
	Bitmap adBitmap = null;
	ImageView topicRefImg = null;
	ImageView favRefImg = null;
	private ImageView guideLeftRefImg = null;
	private ImageView guideRightRefImg = null;
	private ImageView tvRefImg = null;
	ImageView rankingRefImg = null;
	ImageView upArrowImg = null;
	ImageView downArrowImg = null;
	ListView tvListView = null;
	private List tvItems = null;
	private ImageView tvCircleImg = null;
	private Bitmap tvBitmap = null;
	TextView tvFullscreenText = null;
	ListView rankingListView = null;
	LinearLayout rankingLayout = null;
	XHorizontalScrollView contentScroll = null;
	ScrollView guideScroll = null;
	MkVideoView smallVideoView = null;
	List rankingItems = new ArrayList();
	private List spareItems = null;
	private TvListAdapter tvAdapter = null;
	RankingAdapter rankingAdapter = null;

	/**
	 * onDestroy removes all of this handler's pending messages and callbacks.
	 */
	PageHandler handler = new PageHandler(this);
	ImageButton movieButton = null;
	FrameLayout homeLayout = null;

	int focusState = 0;

	boolean topicLoaded = false;

	int savedPosition = 0;

	boolean ignoreFocus = false;
	private boolean focusDone = false;
	boolean allowRefresh = true;

	/**
	 * Each request passes handler and a message code for the reply; it is started in onCreate
	 * before the first messages that lead to requests are handled.
	 */
	AccountHelper imageLoader = new AccountHelper();

	FocusMover focusFrame = null;

	PreferenceStore cacheManager = null;
	/**
	 * topicEntries is read by loadTopicImages, which uses only entries 0 and 1.
	 */
	List pendingList = new ArrayList();
	private Receive receiver = null;
	NetworkChecker accountHelper;
	List topicEntries = new ArrayList();

	/**
	 * Set in onCreate to the app's data directory plus "/userInfo"; userPicPath adds "/pic" and is
	 * where loadUserHead looks for a cached head image.
	 */
	private String userInfoPath = "";
	String userPicPath = "";
	String topicName = "";
	String guessData = "";
	/**
	 * usingDefaultPath is true when resolveVideoPath fell back to AppSettings.getMultUrlApi();
	 * onError uses it to allow only one retry. lastUserPath keeps the raw live URL setting for
	 * hasUserChanged.
	 */
	private boolean usingDefaultPath = false;
	private String lastUserPath = null;

	Guidepopup popupHelper = null;
	ActivitySettingsMain settingsPanel = null;
	CommAlertDialog exitDialog = null;

	/**
	 * Loaded in onCreate; the top pair slides the content scroll view, the bottom pair slides the
	 * settings panel.
	 */
	private Animation slideInAnim = null;
	private Animation slideOutAnim = null;
	private Animation slideBottomIn = null;
	private Animation slideBottomOut = null;
	/**
	 * True between onResume and onPause; onPrepared starts playback only while it is true.
	 */
	private boolean resumed = false;
	boolean pendingSwitch = false;
	boolean loadingFlag = false;
	boolean exitFlag = false;

	static {
		// home page button table
		AppUtils.init();
		// Each entry gives a view id, an action string, a data URL (null for collection and
		// history), a button type and a value from 1 to 5; each value from 1 to 5 appears twice,
		// once with the common type and once with the special type.
		homeButtons = new ArrayList();
		homeButtons.add(new ButtonTag(R.id.home_page_movie_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=1&ps=140&force=false",
				ButtonType_CommonType, 1));
		homeButtons.add(new ButtonTag(R.id.home_page_search_imgbt,
				"com.uniview.media.search",
				"http://media.example:8080/uvs/mikan/media_search",
				ButtonType_SpecailType, 1));
		homeButtons.add(new ButtonTag(R.id.home_page_teleplay_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=2&ps=140&force=false",
				ButtonType_CommonType, 2));
		homeButtons.add(new ButtonTag(R.id.home_page_collect_imgbt,
				"com.uniview.media.collection", null,
				ButtonType_SpecailType, 2));
		homeButtons.add(new ButtonTag(R.id.home_page_cartoon_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=3&ps=140&force=false",
				ButtonType_CommonType, 3));
		homeButtons.add(new ButtonTag(R.id.home_page_record_imgbt,
				"com.uniview.media.history", null,
				ButtonType_SpecailType, 3));
		homeButtons.add(new ButtonTag(R.id.home_page_variety_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=4&ps=140&force=false",
				ButtonType_CommonType, 4));
		homeButtons.add(new ButtonTag(R.id.home_page_sport_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=10&ps=140&force=false",
				ButtonType_SpecailType, 4));
		homeButtons.add(new ButtonTag(R.id.home_page_documentary_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=5&ps=140&force=false",
				ButtonType_CommonType, 5));
		homeButtons.add(new ButtonTag(R.id.home_page_education_imgbt,
				"com.uniview.media.subjects",
				"http://media.example:8080/uvs/mikan/media_subpage?mt=11&ps=140&force=false",
				ButtonType_SpecailType, 5));

	}

	// moves the focus frame onto the view it currently tracks
	void refreshFocusFrame() {
		// With no tracked target the frame is left where it is.
		View target = this.focusFrame.getTargetView();
		if (target != null) {
			int[] location = new int[2];
			target.getLocationOnScreen(location);
			// The base frame pads 22 px left, 27 right, 19 top and 30 bottom; a 100x50 view at
			// (200,300) gives a 149x99 frame at (178,281).
			int w = target.getWidth() + 22 + 27;
			int h = target.getHeight() + 19 + 30;
			int x = location[0] - 22;
			int y = location[1] - 19;
			// Home buttons are checked before the TV list here, the reverse of the order in
			// placeFocusFrame.
			if (isHomeButton(target)) {
				// A button that has lost focus or is still being zoomed by zoomView leaves the
				// frame untouched until it settles.
				if (!target.hasFocus() || target.getAnimation() != null) {
					return;
				}
				// For the 100x50 example this yields 181x114 at (186,286), whereas placeFocusFrame
				// puts the same button's frame at (161,271).
				w = w - 7 - 7 + 46;
				h = h - 3 - 9 + 27;
				x = x + 8;
				y = y + 5;
			} else if (this.tvListView.hasFocus()) {
				// Position 3 is the last of the four TV menu items and gets a frame 4 px shorter:
				// the example view gives 143x93 at (181,282) for other items and 143x89 for the
				// last.
				if (3 != this.tvListView.getSelectedItemPosition()) {
					w = w - 3 - 3;
					h = h - 1 - 5;
					x = x + 3;
					y = y + 1;
				} else {
					w = w - 3 - 3;
					h = h - 1 - 9;
					x = x + 3;
					y = y + 1;
				}
			}
			this.focusFrame.moveTo(x, y, w, h, target);
		}
	}

	void showGuidePopup() {
		// The popup is created and shown only once; popupHelper is not reset in this class, so
		// later calls do nothing even after the popup closes.
		if (this.popupHelper == null) {
			this.popupHelper = new Guidepopup(this, this.homeLayout);
			this.popupHelper.show();
		}
	}

	void autoStartLivePlayer() {
		if (AppSettings.isEnterLiveWhenStartup()) {
			// Starts the player with no START_MODE extra.
			startLivePlayer(null);
		}
	}

	/**
	 * Matches the view id stored in ButtonTag.position; ids at or below zero and ids missing from
	 * the table give null.
	 */
	private static ImageButton findHomeButton(int id) {
		if (id > 0) {
			for (int i = 0; i < homeButtons.size(); i++) {
				if (id == ((ButtonTag) ActivityHomePage.homeButtons.get(i)).position) {
					return ((ButtonTag) ActivityHomePage.homeButtons.get(i)).button;
				}
			}
			return null;
		} else
			return null;
	}

	/**
	 * Both row and column must be positive; the first tag whose column and line both match is
	 * returned, otherwise null.
	 */
	static ImageButton findHomeButtonAt(int row, int column) {
		if (row > 0 && column > 0) {
			for (int i = 0; i < homeButtons.size(); i++) {
				ButtonTag tag = (ButtonTag) homeButtons.get(i);
				if (column == tag.column && row == tag.line) {
					return tag.button;
				}
			}
			return null;
		} else
			return null;
	}

	// hands the channel numbers kept by the local service (custom live list) to the channel navigator
	static void loadChannelList() {
		// Any exception, including one from a null localService after a failed bind, is swallowed
		// and the navigator keeps its previous mappings.
		try {
			String xml = localService.getChannelListXml();
			if (xml != null) {
				ArrayList list = new ArrayList();
				JsonParser.parseProgramInfo(list, xml);
				ChannelNavigator.getInstance().setNumberMappings(list);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Uses the same padding as refreshFocusFrame plus a horizontal shift of xOffset. The TV list
	 * is checked before home buttons. For a home button this shifts the frame by (-17,-10) instead
	 * of (+8,+5), and it also draws during a zoom.
	 */
	void placeFocusFrame(View view, int xOffset) {
		// A null view leaves the frame unmoved.
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int w = view.getWidth() + 22 + 27;
			int h = view.getHeight() + 19 + 30;
			int x = location[0] - 22 + xOffset;
			int y = location[1] - 19 + 0;
			// With the TV list focused the adjustments equal those in refreshFocusFrame, so the
			// example view with xOffset 0 gets 143x93 at (181,282), or 143x89 for item 3.
			if (tvListView.hasFocus()) {
				if (3 != this.tvListView.getSelectedItemPosition()) {
					w = w - 3 - 3;
					h = h - 1 - 5;
					x = x + 3;
					y = y + 1;
				} else {
					w = w - 3 - 3;
					h = h - 1 - 9;
					x = x + 3;
					y = y + 1;
				}
			} else if (isHomeButton(view)) {
				w = w - 7 - 7 + 46;
				h = h - 3 - 9 + 27;
				// With the 100x50 example at (200,300) and xOffset 0, this gives 181x114 at
				// (161,271).
				x = x + 7 - 24;
				y = y + 3 - 13;
			}

			focusFrame.moveTo(x, y, w, h, view);
		}
	}

	private static void applyBoldText(TextView textView) {
		// Uses fake bold on the paint rather than a bold typeface, so the font stays the same.
		TextPaint paint = textView.getPaint();
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
	}

	void zoomView(View view) {
		// Scales from 1.0 to 1.3 about the view's centre over 100 ms; FocusScaleAnimListener
		// receives the animation events.
		ScaleAnimation animation = new ScaleAnimation(1.0F, 1.3F, 1.0F, 1.3F,
				view.getWidth() / 2, view.getHeight() / 2);
		animation.setAnimationListener(new FocusScaleAnimListener(this, view, (byte) 0));
		animation.setDuration(100L);
		// Clearing any running zoom first makes a repeated focus change restart the zoom from the
		// start.
		view.clearAnimation();
		view.startAnimation(animation);
		// Brought to front so the enlarged button draws above its neighbours in the grid.
		view.bringToFront();
	}

	void startLivePlayer(String startMode) {
		Intent intent = new Intent();
		// Callers pass "LOOPER", "NEWS" or "guide"; a null mode, from autoStartLivePlayer, leaves
		// the extra out.
		if (startMode != null) {
			intent.putExtra("START_MODE", startMode);
		}
		intent.setClass(this, ActivityLivePlayer.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);

		overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_out);
	}

	void openTopicList() {
		// A null or empty topicName shows an information toast instead of opening the list.
		if (this.topicName != null && !this.topicName.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, ActivityItemTopicMediaList.class);
			intent.putExtra("topic", this.topicName);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
		} else {
			CustomToast.makeInformationToast(this, "抱歉，专题列表不可用，请稍后再试！", 300);
		}
	}

	void openGuessList() {
		Intent intent = new Intent();
		intent.setClass(this, ActivityItemGuessList.class);
		// guessData is passed as it is and may be empty after a login or logout; the reply arrives
		// in onActivityResult under requestGuess.
		intent.putExtra("guess", this.guessData);
		startActivityForResult(intent, this.requestGuess);
		overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	}

	static void setRowVisibility(int row, int visibility) {
		// Changes every button whose line equals row; buttons must already be bound, since
		// tag.button is used directly.
		for (int i = 0; i < homeButtons.size(); i++) {
			if (row == ((ButtonTag) homeButtons.get(i)).line) {
				((ButtonTag) homeButtons.get(i)).button.setVisibility(visibility);
			}
		}
	}

	static void renderReflection(View view, ImageView reflectionView) {
		// Needs drawing cache enabled on view. onCreate enables it for every view passed
		// here.
		Bitmap snapshot = view.getDrawingCache();
		if (snapshot == null) {
			Log.e("ActivityHomePage", "onCreate---> get list view bitmap failed");
		} else {
			// The reflection is built from the snapshot with parameter 100; either failure is only
			// logged and the old reflection stays.
			Bitmap reflection = AppUtils.createReflection(snapshot, 100);
			if (reflection == null) {
				Log.e("ActivityHomePage",
						"onCreate---> list view creaate reflectedImg failed");
			} else {
				Bitmap oldReflection;
				// The previous reflection bitmap is kept in the view's tag so it can be recycled
				// when replaced; the view shows the new one immediately after.
				if (reflectionView.getTag() != null) {
					oldReflection = (Bitmap) reflectionView.getTag();
					reflectionView.setTag(null);
					oldReflection.recycle();
				}
				reflectionView.setTag(reflection);
				reflectionView.setImageBitmap(reflection);
			}
		}
		// The cache is destroyed on every path, so the next call takes a fresh snapshot and the
		// snapshot memory is released.
		view.destroyDrawingCache();
	}

	static boolean isHomeButton(View view) {
		// A linear scan of homeButtons; a null view or one whose id is not in the table gives
		// false.
		boolean ret = false;
		if (view != null) {
			int position = view.getId();
			Iterator iterator = homeButtons.iterator();
			while (iterator.hasNext()) {
				if (((ButtonTag) iterator.next()).position == position) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	static ImageButton getMovieButton() {
		return findHomeButton(R.id.home_page_movie_imgbt);
	}

	private void bindHomeButtons() {
		// One instance of each listener is shared by all buttons; buttons are looked up inside
		// guidePanel, which onCreate inflates before calling this.
		PageClickListener clickListener = new PageClickListener(
				this, (byte) 0);
		PageFocusListener focusListener = new PageFocusListener(this,
				(byte) 0);
		GridKeyListener keyListener = new GridKeyListener(this,
				(byte) 0);
		for (Iterator iterator = homeButtons.iterator(); iterator
				.hasNext();) {
			ButtonTag tag = (ButtonTag) iterator.next();
			ImageButton button = (ImageButton) this.guidePanel
					.findViewById(tag.position);
			// The tag is kept on the button so the shared listeners can read the button's table
			// entry from the view.
			button.setTag(tag);
			button.setOnClickListener(clickListener);
			button.setOnFocusChangeListener(focusListener);
			button.setOnKeyListener(keyListener);
			// Drawing cache is needed because renderReflection snapshots these buttons.
			button.setDrawingCacheEnabled(true);
			tag.button = button;
			if (tag.position == R.id.home_page_movie_imgbt) {
				this.movieButton = tag.button;
			}
		}
	}

	// crops the wallpaper part behind the TV panel into a rounded, outlined frame
	final void updatePoster() {
		Bitmap wallpaper;
		Canvas canvas;
		Rect srcRect;
		Rect dstRect;
		Bitmap poster;
		try {
			// With no wallpaper bitmap the previous poster stays on tvCircleImg.
			wallpaper = AppUtils.getWallpaperBitmap();
			if (wallpaper != null) {
				// The source rectangle is 320x186, the same size as the destination, so the
				// wallpaper part is copied 1:1 without scaling.
				poster = Bitmap.createBitmap(320, 186,
						Bitmap.Config.ARGB_8888);
				canvas = new Canvas(poster);
				srcRect = new Rect();
				dstRect = new Rect();
				srcRect.left = 70;
				srcRect.top = 153;
				srcRect.right = 390;
				srcRect.bottom = 339;
				dstRect.left = 0;
				dstRect.top = 0;
				dstRect.right = 320;
				dstRect.bottom = 186;
				canvas.drawBitmap(wallpaper, srcRect, dstRect,
						null);
				Paint paint = new Paint();
				paint.setAntiAlias(true);
				// CLEAR with the default fill style erases everything inside the rounded rectangle
				// (2,0)-(318,185) with 10 px corners, leaving wallpaper only in the corners and
				// the thin margins outside it.
				paint
						.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRoundRect(new RectF(2.0F, 0.0F, 318.0F, 185.0F),
						10.0F, 10.0F, paint);
				// The xfermode is removed before the outline is stroked, otherwise the 2 px border
				// would also erase pixels.
				paint.setXfermode(null);
				paint.setColor(-11845033);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(2.0F);
				canvas.drawRoundRect(new RectF(2.0F, 0.0F, 318.0F, 185.0F),
						10.0F, 10.0F, paint);
				// The new bitmap is set on the view before the old one is recycled, so the view
				// never holds a recycled bitmap.
				this.tvCircleImg.setImageBitmap(poster);
				if (this.tvBitmap != null) {
					this.tvBitmap.recycle();
					this.tvBitmap = null;
				}
				this.tvBitmap = poster;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	final void loadUserHead() {
		// Nothing is loaded when no user is logged in.
		if (AppUtils.isUserLoggedIn()) {
			// A head image cached under userPicPath for the current user id wins; the network is
			// tried only when none exists and the service knows a head URL, with the reply sent as
			// 0x1005 (msgHeadLoaded).
			Bitmap head = AppUtils.loadLocalBitmap(this.userPicPath,
					localService.getUserId());
			if (head != null) {
				this.userHeadImg.setImageBitmap(head);
				return;
			}
			if (localService.getUserHeadUrl() != null) {
				this.imageLoader.request(this.handler, localService.getUserHeadUrl(),
						0x1005, 2);
			}
		}
	}

	final void updateReflections() {
		// If neither the movie nor the teleplay button is visible,
		// both reflections are left unchanged.
		if (ActivityHomePage.findHomeButton(R.id.home_page_movie_imgbt)
				.getVisibility() == View.VISIBLE) {
			// The movie button decides which row pair is reflected: when visible the reflections
			// show the variety and sport buttons, otherwise when teleplay is visible they show the
			// documentary and education buttons.
			ActivityHomePage.renderReflection(
					ActivityHomePage.findHomeButton(R.id.home_page_variety_imgbt),
					this.guideLeftRefImg);
			ActivityHomePage.renderReflection(
					
					ActivityHomePage.findHomeButton(R.id.home_page_sport_imgbt),
					this.guideRightRefImg);
		} else if (ActivityHomePage
				.findHomeButton(R.id.home_page_teleplay_imgbt).getVisibility() == View.VISIBLE) {
			ActivityHomePage.renderReflection(
					ActivityHomePage.findHomeButton(R.id.home_page_documentary_imgbt),
					this.guideLeftRefImg);
			ActivityHomePage.renderReflection(
					ActivityHomePage.findHomeButton(R.id.home_page_education_imgbt),
					this.guideRightRefImg);
		}
	}

	private void showContentPanel() {
		// Scrolled away from the start, focus returns to the ranking list and its selected row
		// gets the frame; at the start the preview is restarted instead.
		if (this.contentScroll.getScrollX() > 0) {
			this.rankingListView.requestFocus();
			placeFocusFrame(this.rankingListView.getSelectedView(), 0);
		} else {
			restartVideo();
		}
		// The settings panel slides out at the bottom while the content slides in from the top.
		this.settingsPanel.hideWithAnimation(this.slideBottomOut);
		this.contentScroll.setVisibility(View.VISIBLE);
		this.contentScroll.startAnimation(this.slideInAnim);
	}

	final void hideContentPanel() {
		// Playback stops first so the preview does not run under the settings panel.
		stopVideo();
		this.contentScroll.setVisibility(View.GONE);
		this.contentScroll.startAnimation(this.slideOutAnim);
		this.settingsPanel.showWithAnimation(this.slideBottomIn);
	}
  
	final void onSeekDone() {
		Log.e("ActivityHomePage", "onSeekComplete --->self ");
		// Reached from onSeekComplete when AppUtils.canSeekDirect() is true.
		smallVideoView.start();
	}

	final void restartVideo() {
		// Only restarts when scrolled less than 600 px; playback itself begins later in onPrepared
		// once the new path is ready.
		if (600 > this.contentScroll.getScrollX()) {
			stopVideo();
			Log.e("ActivityHomePage", "restartVideo---> set path");
			this.smallVideoView.setVideoPath(resolveVideoPath());
			this.smallVideoView.setVisibility(View.VISIBLE);
		}
	}

	final void stopVideo() {
		if (this.smallVideoView != null) {
			this.smallVideoView.stopPlayback();
		}
	}

	private String resolveVideoPath() {
		// Example: an empty live URL setting stores "" in lastUserPath, returns getMultUrlApi()
		// and sets usingDefaultPath; a non-empty one is returned unchanged with usingDefaultPath
		// false.
		String url = AppSettings.getLivePlayingUrl();
		this.lastUserPath = url;
		if ((url == null) || (url.length() == 0)) {
			url = AppSettings.getMultUrlApi();
			this.usingDefaultPath = true;

		} else {
			this.usingDefaultPath = false;
		}
		return url;
	}

	void requestTopics() {
		String topicsUrl = "http://service.example:8080/uvs/mikan/topics";
		// An empty resolved URL makes the settings reload once and the URL resolve again; the
		// second result is requested whatever it is, with the reply sent as 0x1002, the value of
		// msgAccountInfo.
		String url = AppUtils.resolveUrl(topicsUrl);
		Log.e("ActivityHomePage", "getTopicsInfo---> URL " + url);
		if (url.equals("")) {
			AppSettings.loadSettings(this);
			url = AppUtils.resolveUrl(topicsUrl);
		}
		this.imageLoader.request(this.handler, url, 0x1002, 1);
	}

	final boolean hasUserChanged() {
		String url = AppSettings.getLivePlayingUrl();
		// Example: lastUserPath "a" and current setting "b" gives true; a null current setting
		// always gives false.
		return (url != null) && (!url.equals(this.lastUserPath));
	}

	// fetches and caches the icon and poster of the first two topic entries
	void loadTopicImages() {
		if (this.topicEntries.size() > 0) {
			// The loop visits at most indices 0 and 1: entry 0 supplies the topic icon and poster,
			// entry 1 the guess icon and poster. getUid() is requested as the icon URL and
			// getSecret() as the poster URL, and each is also saved under its preference key.
			for (int i = 0; i < this.topicEntries.size() && i < 2; i++) {
				if (i == 0) {
					SessionInfo topic = (SessionInfo) this.topicEntries.get(0);
					this.imageLoader.request(this.handler, topic.getUid(), msgTopicIcon, 2);
					this.cacheManager.setString(topicIconKey, topic.getUid());
					this.imageLoader.request(this.handler, topic.getSecret(), msgTopicPoster, 2);
					this.cacheManager.setString(topicPosterKey, topic.getSecret());
				} else {
					SessionInfo guess = (SessionInfo) this.topicEntries.get(1);
					this.imageLoader.request(this.handler, guess.getUid(), msgGuessIcon, 2);
					this.cacheManager.setString(guessIconKey, guess.getUid());
					this.imageLoader.request(this.handler, guess.getSecret(), msgGuessPoster, 2);
					this.cacheManager.setString(guessPosterKey, guess.getSecret());
				}
			}
		}
	}

	public static class Receive extends BroadcastReceiver {
		/**
		 * Holds the page it was created for so onReceive can update that page's views and fields.
		 */
		final ActivityHomePage page;

		public Receive(ActivityHomePage activityHomePage) {
			super();
			this.page = activityHomePage;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Record and favour changes refresh the history or collection data and notify the
			// page; UserInfoChanged is registered but matches no branch, so it is ignored.
			if (intent.getAction().equals(
					"com.solraren.supportservice.LocalService.RecordChanged")) {
				HistoryManager.getUserSysHistory();
				HistoryManager.setNotifying(this.page, true);
			} else if (intent.getAction().equals(
					"com.solraren.supportservice.LocalService.FavorChanged")) {
				CollectionManager.getUserSysCollections();
				CollectionManager.broadcastChange(this.page, true);
			} else if (!intent.getAction().equals(
					"com.solraren.supportservice.LocalService.UserInfoChanged")) {
				if (intent.getAction()
						.equals("com.solraren.setting.wallpaper")) {
					// A wallpaper change re-applies the background and rebuilds the TV poster from
					// it, in that order.
					AppUtils.applyWallpaper(this.page, this.page.homeLayout);
					this.page.updatePoster();
				} else if (intent.getAction().equals(
						"com.solraren.cmedia.guessMedia")) {
					// guessData takes whatever the "guess" extra holds, null if absent.
					this.page.guessData = intent
							.getStringExtra("guess");
				}
			}
		}
	}

	@Override
	public final void onResult(NetworkStatus status) {
        // The status argument is not read; only 0x100C (msgWeatherShown) is posted.
        this.handler.sendEmptyMessage(0x100C);
	}

	@Override
	public final boolean onEvent(int eventWhat, Object object) {
		// handled is never set true, so every event is reported as not handled.
		boolean handled = false;
		switch (eventWhat) {
		case 4098:
            Integer userKey = (Integer) object;
        	Log.e("ActivityHomePage",
					"onAccountMessage--->ACCOUNT_MESSAGE_GET_USERINFO_SUCCESS,user key: "
							+ userKey.intValue());
			// Only user key 1 triggers the login flow; other keys are only logged.
			if (1 == userKey.intValue()) {
		        this.guessData = "";
		        // "activity" is the value of Context.ACTIVITY_SERVICE.
		        List runningTasks = ((ActivityManager) getSystemService("activity")).getRunningTasks(1);
		        // getRunningTasks(1) returns at most the single top task, or none.
		        String topActivity = runningTasks != null && !runningTasks.isEmpty() ? ((ActivityManager.RunningTaskInfo) runningTasks.get(0)).topActivity.toString() : null;
		        // When the home page is not the top activity, allowRefresh is set and no message
		        // is posted.
		        if ((topActivity == null) || (!(topActivity.contains("ActivityHomePage")))){
		        	allowRefresh = true;
		        	break;
		          }
				   // Posts 0x1015 (msgLoginSuccess) with the user key as obj.
				   Message message = Message.obtain();
				   message.what = 0x1015;
				   message.obj = object;
				   handler.sendMessage(message);
				   
			}
			break;
		case 4162:
        	// Logged as unbind success: guessData is cleared, then 0x1014 (msgLogout) is posted.
        	this.guessData = "";
			handler.sendEmptyMessage(0x1014);
			CustomToast.makeInformationToast(this, "用户退出成功", 300);
			Log.e("ActivityHomePage",
					"onAccountMessage--> ACCOUNT_MESSAGE_UNBINDBOX_SUCCESS");
			break;
		case 4163:
			// Logged as unbind failure: also posts msgLogout, but guessData is kept.
			handler.sendEmptyMessage(0x1014);
			CustomToast.makeInformationToast(this, "用户退出失败", 300);
			Log.e("ActivityHomePage",
					"onAccountMessage--> ACCOUNT_MESSAGE_UNBINDBOX_FAILED");
			break;
		case 4164:
			// Any queued msgBoxUnbind is removed first, so repeated events leave at most one
			// pending.
			handler.removeMessages(0x1017);
			handler.sendEmptyMessage(0x1017);
			break;
		}
		return handled;
	}

	@Override
	public final void onConnected() {
		// User info is requested only while no user is logged in; loadUserHead then does nothing
		// unless a user is logged in.
		if (!AppUtils.isUserLoggedIn()) {
			localService.requestUserInfo();
		}
		loadUserHead();
		
	}

	@Override
	public final void onDisconnected() {
	}

	@Override
	public final void onLocationUpdated() {
	}

	@Override
	public final void onWeatherChanged() {
		updateWeatherIcon();
	}

	private void updateWeatherIcon() {
		// The weather icon goes into adBitmap; a pending hide is removed in both branches, so a
		// show is never followed by a stale hide and only one hide stays queued.
		adBitmap = WeatherManager.getInstance().getIcon(this);
		if (adBitmap != null) {
			handler.removeMessages(msgAdHide);
			handler.sendEmptyMessage(msgAdShow);
		} else {
			handler.removeMessages(msgAdHide);
			// 1000*60*1 ms is one minute before the icon area is hidden.
			handler.sendEmptyMessageDelayed(msgAdHide, 1000*60*1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.e("ActivityHomePage",
				"onActivityResult--> START................................");
		if (this.requestHead == requestCode) {
			// The head falls back to the default image and is reloaded
			// below if the user is still logged in.
			if (Activity.RESULT_OK == resultCode) {
				// RESULT_OK resets the head to the default image and refreshes the settings
				// panel's user info; loadUserHead may then replace the default.
				this.userHeadImg.setImageDrawable(getResources().getDrawable(R.drawable.home_page_user_default_header));
	            this.settingsPanel.refreshUserInfo();
			}
			if (AppUtils.isUserLoggedIn())
				loadUserHead();
		} else if (this.requestAlbum == requestCode) {
			// The album result re-applies the wallpaper and rebuilds the poster only on RESULT_OK.
			if (Activity.RESULT_OK == resultCode) {
				AppUtils.applyWallpaper(this, this.homeLayout);
				updatePoster();
			}
		} else if ((this.requestGuess == requestCode) && (Activity.RESULT_OK == resultCode)) {
			// data is read only when the result is RESULT_OK.
			this.guessData = data.getStringExtra("guess");
			   Log.e("ActivityHomePage", "onActivityResult---> guess data: " + this.guessData);
		}
	}

	@Override
	public void onBackPressed() {
		// While settings are shown, back returns to the content panel instead of asking to exit.
		if ((this.settingsPanel != null) && (this.settingsPanel.isShowing())) {
			showContentPanel();
        	return;
          }
		
        // A new dialog is built on each press; ExitDialogClickListener receives it to handle the
        // confirm click.
        CommAlertDialog dialog = new CommAlertDialog(this, true);
        dialog.setMessage(getString(R.string.home_page_exit_info));
        dialog.setTitle(getString(R.string.comm_dialog_info_tag));
        dialog.setConfirmClickListener(new ExitDialogClickListener(this, dialog));
        dialog.show();
		
	}

	@Override
	public void onCreate(Bundle icicle) {
		// Registered with ActivityManager2 before anything else; onDestroy finishes it on both of
		// its paths.
		ActivityManager2.pushActivity(this);
		super.onCreate(icicle);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.home_page);
		localService = new LocalServiceInterface(this);
		// On bind failure localService is nulled and onCreate returns with no views wired and
		// receiver null, which onDestroy checks to skip teardown.
		if (!(localService.bind())) {
			Log.e("ActivityHomePage", "onCreate---> binder failed");
			ActivityHomePage.localService = null;
			CustomToast.makeInformationToast(this,getString(R.string.system_error1), 300);
			return;
		   }
		 serviceReady = true; // mark service is ready
		 localService.setListener(this);   // add listener
		 this.userInfoPath = ("/data/data/" + getApplicationContext().getPackageName() + "/userInfo");
         this.userPicPath = (this.userInfoPath + "/pic");
        this.slideInAnim = AnimationUtils.loadAnimation(this,R.anim.viewathome_push_top_in);
        this.slideOutAnim = AnimationUtils.loadAnimation(this,R.anim.viewathome_push_top_out);
        this.slideBottomIn = AnimationUtils.loadAnimation(this,R.anim.viewathome_push_bottom_in);
        this.slideBottomOut = AnimationUtils.loadAnimation(this,R.anim.viewathome_push_bottom_out);
          
        // Removed again in onDestroy.
        AccountManager.getInstance().addListener(this);
        String path = getApplicationContext().getFilesDir().getAbsolutePath()+"/cache";
        AppUtils.setCacheDir(path);
        AppUtils.setCacheSize(31457280L);
        this.cacheManager = new PreferenceStore(this);
        this.homeLayout = ((FrameLayout)findViewById(R.id.home_page_layout));
        this.contentScroll = ((XHorizontalScrollView)findViewById(R.id.contentScrollView));
        this.contentScroll.setSmoothScrollingEnabled(true);
        this.contentScroll.setScrollListener(new HomeScrollListener(this, (byte)0));
        this.contentScroll.getViewTreeObserver().addOnTouchModeChangeListener(new TouchModeListener(this, (byte)0));
        this.weatherIcon = ((ImageView)findViewById(R.id.home_page_weather_icon));
        // An optional "XML" extra replaces rankingItems before the ranking adapter is built over
        // that list.
        String xml = getIntent().getStringExtra("XML");
        if (xml != null) {
          this.rankingItems.clear();
          XmlParser.parseItemList(xml, this.rankingItems);
        }
        this.userHeadImg = ((ImageView)findViewById(R.id.home_page_user_head_img));
        this.userHeadImg.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.userHeadImg.setOnClickListener(new PageClickListener(this, (byte)0));
        this.timeText = ((TextView)findViewById(R.id.home_page_time_tv));
        this.netStatusImg = ((ImageView)findViewById(R.id.home_page_net_status_img));
       
        this.contentFrame = ((FrameLayout)findViewById(R.id.home_page_content_frame_layout));
        this.contentCenter = ((LinearLayout)findViewById(R.id.contentCenterLL));
       
        // The settings panel and focus mover both draw into homeLayout, and the panel is given the
        // mover so it can move the same frame.
        this.settingsPanel = new ActivitySettingsMain(this, this.homeLayout);
        this.focusFrame = new FocusMover(this, this.homeLayout);
        this.settingsPanel.setFocusFrame(this.focusFrame);
        // Each panel gets a fixed 600 px height and its own width and margins: TV 350 wide, guide
        // 370, ranking, topic and favourites 350.
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(350, 600);
        tvParams.setMargins(55, 15, 0, 0);
        LayoutInflater layoutInflater = getLayoutInflater();
        this.tvPanel = ((RelativeLayout)layoutInflater.inflate(R.layout.tv_child_view, null));
        this.tvPanel.setLayoutParams(tvParams);
        this.tvCircleImg = ((ImageView)this.tvPanel.findViewById(R.id.home_page_tv_circle));
        this.tvFullscreenText = ((TextView)this.tvPanel.findViewById(R.id.home_page_tv_fullscreen));
        this.smallVideoView = ((MkVideoView)this.tvPanel.findViewById(R.id.tvSmallVedioView));
        this.smallVideoView.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.smallVideoView.setOnKeyListener(new NavKeyListener(this, (byte)0));
        this.smallVideoView.setOnPreparedListener(this);
        this.smallVideoView.setOnErrorListener(this);
        // The path is set before the activity resumes; onPrepared starts playback only once
        // resumed is true.
        this.smallVideoView.setVideoPath(resolveVideoPath());
        this.smallVideoView.setOnClickListener(new RefreshClickListener(this, (byte)0));
        applyBoldText((TextView)this.tvPanel.findViewById(R.id.home_page_tv_guide_name));
      
        // Four items, so positions 0 to 3 match the onItemClick cases and the last-item frame
        // adjustment at position 3.
        this.tvItems = new ArrayList();
        this.tvItems.add(getString(R.string.home_page_tv_replay));
        this.tvItems.add(getString(R.string.home_page_channel_selection));
        this.tvItems.add(getString(R.string.home_page_channel_hot_news));
        this.tvItems.add(getString(R.string.home_page_program_guide));
       
        this.tvListView = ((ListView)this.tvPanel.findViewById(R.id.home_page_tv_list_view));
        // Drawing cache is needed for renderReflection's snapshot of the list.
        this.tvListView.setDrawingCacheEnabled(true);
        this.tvListView.setOnItemClickListener(this);
        this.tvListView.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.tvAdapter = new TvListAdapter(this, this, this.tvItems);
        this.tvListView.setAdapter(this.tvAdapter);
        this.tvListView.setOnKeyListener(new NavKeyListener(this, (byte)0));
        // Integer tags are set on the focusable parts: 0 here, then 5, 3 and 4 on the ranking
        // list, topic layout and favourite layout.
        this.tvListView.setTag(Integer.valueOf(0));
        this.tvListView.setOnItemSelectedListener(new PageItemSelectedListener(this, (byte)0));
        this.tvRefImg = ((ImageView)this.tvPanel.findViewById(R.id.tvListrefelectImg));
       
        LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(370, 600);
        guideParams.setMargins(10, 15, 0, 0);
        this.guidePanel = ((RelativeLayout)layoutInflater.inflate(R.layout.guide_child_view, null));
        this.guidePanel.setLayoutParams(guideParams);
        this.guideScroll = ((ScrollView)this.guidePanel.findViewById(R.id.home_page_guide_scrollview));
        this.guideScroll.setSmoothScrollingEnabled(true);
        applyBoldText((TextView)this.guidePanel.findViewById(R.id.home_page_guide_tag_name));
        // Must follow inflating guidePanel, because buttons are looked up inside it.
        bindHomeButtons();
        this.guideLeftRefImg = ((ImageView)this.guidePanel.findViewById(R.id.home_page_guide_left_refimg));
        this.guideRightRefImg = ((ImageView)this.guidePanel.findViewById(R.id.home_page_guide_right_refimg));
      
        LinearLayout.LayoutParams rankingParams = new LinearLayout.LayoutParams(350, 600);
        rankingParams.setMargins(15, 15, 0, 0);
        this.rankingPanel = ((RelativeLayout)layoutInflater.inflate(R.layout.ranking_child_view, null));
        this.rankingPanel.setPadding(11, 0, 7, 10);
        this.rankingPanel.setLayoutParams(rankingParams);
        this.upArrowImg = ((ImageView)this.rankingPanel.findViewById(R.id.home_page_up_arrow_img));
        this.downArrowImg = ((ImageView)this.rankingPanel.findViewById(R.id.home_page_down_arrow_img));
        this.rankingListView = ((ListView)this.rankingPanel.findViewById(R.id.rankingListView));
        
        this.rankingListView.setOnItemClickListener(this);
        this.rankingListView.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.rankingAdapter = new RankingAdapter(this, this, this.rankingItems);
        this.rankingListView.setAdapter(this.rankingAdapter);
        this.rankingListView.setOnItemSelectedListener(new PageItemSelectedListener(this, (byte)0));
        this.rankingListView.setOnKeyListener(new PageKeyListener(this, (byte)0));
        this.rankingListView.setTag(Integer.valueOf(5));
        this.rankingLayout = ((LinearLayout)this.rankingPanel.findViewById(R.id.rankingLL));
        // Enabled so renderReflection can snapshot the ranking layout.
        this.rankingLayout.setDrawingCacheEnabled(true);
        this.rankingRefImg = ((ImageView)this.rankingPanel.findViewById(R.id.rankingRefelectImg));
        applyBoldText((TextView)this.rankingPanel.findViewById(R.id.ranking_child_tag));
        LinearLayout.LayoutParams topicParams = new LinearLayout.LayoutParams(350, 600);
        topicParams.setMargins(15, 15, 0, 0);
        this.topicPanel = ((LinearLayout)layoutInflater.inflate(R.layout.home_page_topic_child_view, null));
        this.topicPanel.setLayoutParams(topicParams);
        this.topicWaitInfo = ((LinearLayout)this.topicPanel.findViewById(R.id.home_page_topic_wait_info));
        this.topicImgLayout = ((RelativeLayout)this.topicPanel.findViewById(R.id.home_page_topic_img_layout));
        this.topicImgLayout.setTag(Integer.valueOf(3));
        this.topicImgLayout.setDrawingCacheEnabled(true);
        this.topicRefImg = ((ImageView)this.topicPanel.findViewById(R.id.home_page_topic_ref_img));
        this.topicTagImg = ((ImageView)this.topicPanel.findViewById(R.id.home_page_topic_tag_img));
        this.topicPosterImg = ((ImageView)this.topicPanel.findViewById(R.id.home_page_topic_poster_img));
        this.topicPosterImg.setOnKeyListener(new GridKeyListener2(this, (byte)0));
        this.topicPosterImg.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.topicPosterImg.setOnClickListener(new PageClickListener(this, (byte)0));
        LinearLayout.LayoutParams favParams = new LinearLayout.LayoutParams(350, 600);
        favParams.setMargins(20, 15, 50, 0);
        this.favPanel = ((LinearLayout)layoutInflater.inflate(R.layout.home_page_fav_child_view, null));
        this.favPanel.setLayoutParams(favParams);
        this.favPanel.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.favWaitInfo = ((LinearLayout)this.favPanel.findViewById(R.id.home_page_fav_wait_info));
        this.favImgLayout = ((RelativeLayout)this.favPanel.findViewById(R.id.hotChild2LL));
        this.favImgLayout.setTag(Integer.valueOf(4));
        this.favImgLayout.setDrawingCacheEnabled(true);
        this.favRefImg = ((ImageView)this.favPanel.findViewById(R.id.hotRef2Img));
        this.favTagImg = ((ImageView)this.favPanel.findViewById(R.id.home_page_fav_tag_img));
        this.favPosterImg = ((ImageView)this.favPanel.findViewById(R.id.home_page_fav_poster_img));
        this.favPosterImg.setOnKeyListener(new HomePageKeyListener(this, (byte)0));
        this.favPosterImg.setOnFocusChangeListener(new PageFocusListener(this, (byte)0));
        this.favPosterImg.setOnClickListener(new PageClickListener(this, (byte)0));
        // Panels are added in this order, which is their order inside contentCenter.
        this.contentCenter.addView(this.tvPanel);
        this.contentCenter.addView(this.guidePanel);
        this.contentCenter.addView(this.rankingPanel);
        this.contentCenter.addView(this.topicPanel);
        this.contentCenter.addView(this.favPanel);
         this.receiver = new Receive(this);
         // Five actions are registered; the receiver is unregistered in onDestroy.
         IntentFilter receiverFilter = new IntentFilter();
         receiverFilter.addAction("com.solraren.supportservice.LocalService.RecordChanged");
         receiverFilter.addAction("com.solraren.supportservice.LocalService.FavorChanged");
         receiverFilter.addAction("com.solraren.supportservice.LocalService.UserInfoChanged");
         receiverFilter.addAction("com.solraren.setting.wallpaper");
         receiverFilter.addAction("com.solraren.cmedia.guessMedia");
         registerReceiver(this.receiver, receiverFilter);
         // Started before the init messages posted below lead to any request.
         this.imageLoader.start();
        this.accountHelper = new NetworkChecker(this);
         this.accountHelper.setListener(this);
        // The wallpaper is applied first because updatePoster crops the current wallpaper bitmap.
        AppUtils.applyWallpaper(this, this.homeLayout);
        updatePoster();
         this.exitDialog = new CommAlertDialog(this, false);

        // Posted rather than called, so both run after onCreate returns, msgInit before
        // msgLoadTopics.
        this.handler.sendEmptyMessage(msgInit);

        this.handler.sendEmptyMessage(msgLoadTopics);
        
	}

	@Override
	 protected void onDestroy() {
		 	// Cleared before anything else so code checking it stops using the service.
		 	serviceReady = false;
		 	// A null receiver means onCreate returned after a failed bind, so only the base
		 	// teardown runs.
		 	if (this.receiver == null) {
		 		super.onDestroy();
		 		ActivityManager2.finishActivity(this);
		 		return;
		 	}
		 	this.smallVideoView.stopPlayback();
	        Log.e("ActivityHomePage", "onDestroy----> start......");
	        unregisterReceiver(this.receiver);
	        localService.unbind();
	        this.rankingAdapter.recycleBitmaps();
	        WeatherManager.getInstance().removeListener(this);
	        WeatherManager.getInstance().release();
	        AccountManager.getInstance().removeListener(this);
	        this.settingsPanel.release();
	        LooperProgramSearch.getInstance().release();
	        HotNewsTask.getInstance().stopTask();
	        // All pending messages are dropped after the listeners and singletons are released, so
	        // no queued message touches released objects.
	        this.handler.removeCallbacksAndMessages(null);
	        if (this.tvBitmap != null) {
	          this.tvBitmap.recycle();
	          this.tvBitmap = null;
	        }
	        AppUtils.releaseWallpaper();
	        super.onDestroy();
			// These fields are cleared after super.onDestroy.
			this.guessData = null;
			topicName=null;
			BitmapCache.recycleAll();
			ActivityManager2.finishActivity(this);
	 }
	 
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		// Only the first error while not on the fallback path schedules msgPlayerError, 100 ms
		// later and replacing any pending one; setting usingDefaultPath stops later errors from
		// scheduling again.
		if ((!(this.usingDefaultPath)) && (this.handler != null)) {
			Log.e("ActivityHomePage", "onError---> start....");
			this.usingDefaultPath = true;
			this.handler.removeMessages(msgPlayerError);
			this.handler.sendEmptyMessageDelayed(msgPlayerError, 100L);
		}
		// Returning true tells MediaPlayer the error is handled, so the completion listener is not
		// called.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int what, int extra) {
		boolean ret = false;
		// Buffering end clears seekPending; other info codes are ignored and false is returned.
		if (what==MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            this.seekPending=false;
		}
		return ret;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	        // The preview stops on every click, including TV menu items that end up opening
	        // nothing.
	        this.smallVideoView.stopPlayback();
	        if (parent == this.rankingListView) {
	          // position indexes rankingItems directly, so the list must match the adapter's
	          // items.
	          BaseRecord record = (BaseRecord)this.rankingItems.get(position);
	          // When no page can open the record, a long toast names its title; the transition is
	          // applied either way.
	          if (!(ActivityLauncher.openPage(this, record.getTemplate(), record.getDataLink(), record.getTitle())))
	          {
	            Toast.makeText(this, String.format(getResources().getString(R.string.run_app_error), record.getTitle()), Toast.LENGTH_LONG).show();
	          }
	          overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	        }
	        else if (parent == this.tvListView)
	       {
	          switch (position)
	          {
	          case 0:
	          
	            Intent intent = new Intent();
	            intent.setClass(this, ActivityLivePlaybackGuide.class);
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(intent);
	            overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
	            break;
	          case 1:
	            // With no loop programs yet, a dialog is shown if not already showing, a listener
	            // is set and the search is initialized if not ready; the player is not started
	            // here.
	            if (LooperProgramSearch.getInstance().getProgramCount() == 0)
	            {
	              if ((this.exitDialog != null) && (!(this.exitDialog.isShowing())))
	              {
	                this.exitDialog.setConfirmText(getString(R.string.cancel));
	                this.exitDialog.setMessage(getString(R.string.looper_info_update));
	                this.exitDialog.setTitle(getString(R.string.comm_dialog_info_tag));
	                this.exitDialog.setConfirmClickListener(new HomePageClickListener(this));
	                this.exitDialog.show();
	              }
	              LooperProgramSearch.getInstance().setLooperListener(new MediaPrepareListener(this, (byte)0));
	              if (!(LooperProgramSearch.getInstance().isReady()))
	                LooperProgramSearch.getInstance().initialize();
	            }
	            else
	            {
	              startLivePlayer("LOOPER"); 
	            }
	            break;
	          case 2:
	            // News plays only when HotNewsTask already has programs; otherwise a warning toast
	            // is shown.
	            if (HotNewsTask.getInstance().getProgramCount() != 0)
	            {
	              startLivePlayer("NEWS");
	            }
	            else
	              CustomToast.makeResourceToast(this, 2, R.string.looper_play_warn); 
	            break;
	          case 3:
	            startLivePlayer("guide");
	            break;
	          }
	        }
	   
	        // Logged for clicks on either list.
	        Log.e("ActivityHomePage", "onItemClick--->" + parent.getAdapter().getItem(position));
	}

	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean returnValue;
	        switch (keyCode)
	        {
	          // Menu toggles between settings and content.
	          case KeyEvent.KEYCODE_MENU:
	          if ((this.settingsPanel != null) && (this.settingsPanel.isShowing()))
	        	  showContentPanel();
	        	else
	          hideContentPanel();
	          returnValue = true;
	        	break;
	          // With no focus inside settings it falls through to the
	          // default handling.
	          case KeyEvent.KEYCODE_DPAD_UP:
	          if (this.settingsPanel.hasFocusInside())
	          {
	            showContentPanel();
	            returnValue = true;
	            break;
	          }
	          default:
	          returnValue = super.onKeyDown(keyCode, event);
	        }
	        return returnValue;
	   
	}

	@Override
	protected void onPause() {
		// Cleared before anything else so a later onPrepared does not start playback; the pending
		// resume check is also dropped.
		this.resumed = false;
		Log.e("ActivityHomePage", "onPause---> start....");
	        this.handler.removeMessages(msgResumeCheck);
	        super.onPause();
	        stopVideo();
    }

	@Override
	public void onPrepared(MediaPlayer player) {
		// The info and seek listeners are attached only when playback may start here.
		if ((this.resumed) && (!(this.settingsPanel.isShowing()))) {
			player.setOnInfoListener(this);
			player.setOnSeekCompleteListener(this);
			// Playback stops if the live URL setting changed since the path was chosen or the
			// content is scrolled past 400 px; otherwise the preview starts.
			if (hasUserChanged())
				player.stop();
			else if (400 < this.contentScroll.getScrollX())
				player.stop();
			else
				this.smallVideoView.start();

		}
	}

	@Override
	protected void onResume() {
		// Schedules msgResumeCheck for 1 s later; onPause removes it if the activity pauses first.
		if (this.smallVideoView != null)
			this.handler.sendEmptyMessageDelayed(msgResumeCheck, 1000L);
		super.onResume();
		// Set after super.onResume, so onPrepared sees true only once resume has completed.
		this.resumed = true;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.e("ActivityHomePage", "onSeekComplete--> override");
		// Without direct seek support, playback starts, seekPending is set and message 100 is
		// rescheduled 100 ms later, replacing any pending one.
		if (!AppUtils.canSeekDirect()) {
			this.smallVideoView.start();
			this.seekPending = true;
			this.handler.removeMessages(100);
			this.handler.sendEmptyMessageDelayed(100, 100L);
		} else {
			this.onSeekDone();
		}
			
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && this.smallVideoView != null) {
			// Initial focus and frame placement happen only on the first focus gain.
			if (!(this.focusDone)) {
				this.smallVideoView.requestFocus();
				this.focusDone = true;
				placeFocusFrame(this.smallVideoView, 0);
			}
			// Reflections are rebuilt on every focus gain, once the views are laid out and their
			// drawing caches can be captured.
			renderReflection(this.tvListView, this.tvRefImg);
			renderReflection(this.topicImgLayout, this.topicRefImg);
			renderReflection(this.favImgLayout, this.favRefImg);
			updateReflections();
			renderReflection(this.rankingLayout, this.rankingRefImg);
		}
	}

}
