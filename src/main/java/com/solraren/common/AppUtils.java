package com.solraren.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solraren.isearchurlservice.ChipModels;
import com.solraren.model.PlayState;
import com.solraren.setting.WallpaperCatalog;
import com.solraren.tv.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;

/**
 * 公共工具: url参数, 服务器地址, 登录状态, 时间, 图片, 壁纸和缓存目录
 */
public final class AppUtils {

	private static final String TAG = "AppUtils";

	// 启动流程的服务器地址; resolveUrl 加上 stbid 和 token
	private static final String REGISTER_URL = "http://api.tvvendor.example:8080/uvs/stbInfo/register";
	private static final String LOGIN_URL = "http://api.tvvendor.example:8080/uvs/stbInfo/login";
	private static final String CHECK_TOKEN_URL = "http://api.tvvendor.example:8080/uvs/stbInfo/check_token";
	private static final String CONFIG_URL = "http://api.example:8080/uvs/mikan/hot_media";
	private static final String VERSION_URL = "http://api.example:8080/uvs/live/playlist";
	private static final String CHANNELS_URL = "http://epg.example:8080/epg/live/channels";
	private static final String NOTICE_URL = "http://timeserver.example:8080/uvs/stbInfo/server_time";

	/**
	 * Source site names by resource id, in the order the detail screens pick their logos.
	 */
	private static final String[] RESOURCE_NAMES = { "其他", "奇艺", "CNTV", "优酷", "土豆", "搜狐",
			"电影网", "风行网", "TV189", "腾讯", "PPS", "华数", "56网", "PPTV", "乐视" };

	private static final int QR_SIZE = 300;
	// width of the screen the layouts are drawn for
	private static final int DESIGN_WIDTH = 1280;

	private static String market = null;
	private static String userName = null;
	// server time minus local time, in ms
	private static long serverTimeOffset = 0;
	private static String cacheDir = null;
	private static Bitmap wallpaperBitmap = null;
	private static BitmapDrawable wallpaperDrawable = null;
	private static Bitmap placeholder = null;
	private static Paint drawPaint = null;
	private static Map scaledViews = new WeakHashMap();

	private AppUtils() {
	}

	/** Loads the class and its shared drawing state. */
	public static void init() {
		getDrawPaint();
	}

	/**
	 * Loads the collection and history lists (the box's own and, logged in, the user's) with this
	 * context, so the screens that read, change or clear them and the saves find them.
	 */
	public static void loadConfig(Context context) {
		CollectionManager.hasCollections(context);
		HistoryManager.hasHistory(context);
	}

	/* ---------------- url parameters ---------------- */

	// index of "name=" in the query (after '?', or from the start when there is no '?'), or -1
	private static int findParam(String url, String name) {
		String key = name + "=";
		int i = url.indexOf('?') + 1;
		while (i < url.length()) {
			if (url.startsWith(key, i)) {
				return i;
			}
			int amp = url.indexOf('&', i);
			if (amp < 0) {
				break;
			}
			i = amp + 1;
		}
		return -1;
	}

	/**
	 * Replaces the value of name in url, or appends name=value ('?' when the url has no query yet).
	 * Values are written as given.
	 */
	public static String setUrlParam(String url, String name, String value) {
		if (url == null) {
			return null;
		}
		if (value == null) {
			value = "";
		}
		int i = findParam(url, name);
		if (i >= 0) {
			int start = i + name.length() + 1;
			int end = url.indexOf('&', start);
			return url.substring(0, start) + value + (end < 0 ? "" : url.substring(end));
		}
		String sep;
		if (url.indexOf('?') < 0) {
			sep = "?";
		} else if (url.endsWith("?") || url.endsWith("&")) {
			sep = "";
		} else {
			sep = "&";
		}
		return url + sep + name + "=" + value;
	}

	/** The value of name in url, null when absent. */
	public static String getUrlParam(String url, String name) {
		if (url == null || name == null) {
			return null;
		}
		int i = findParam(url, name);
		if (i < 0) {
			return null;
		}
		int start = i + name.length() + 1;
		int end = url.indexOf('&', start);
		return end < 0 ? url.substring(start) : url.substring(start, end);
	}

	/**
	 * Adds the box's stbid and token to a server url (replacing placeholders such as
	 * token=YOUR_TOKEN); values not known yet are left out.
	 */
	public static String resolveUrl(String url) {
		if (url == null) {
			return null;
		}
		String stbId = AppSettings.getStbId();
		if (stbId != null && stbId.length() > 0) {
			url = setUrlParam(url, "stbid", stbId);
		}
		String token = AppSettings.getToken();
		if (token != null && token.length() > 0) {
			url = setUrlParam(url, "token", token);
		}
		return url;
	}

	public static String getRegisterUrl() {
		return resolveUrl(REGISTER_URL);
	}

	public static String getLoginUrl() {
		return resolveUrl(LOGIN_URL);
	}

	public static String getCheckTokenUrl() {
		return resolveUrl(CHECK_TOKEN_URL);
	}

	public static String getConfigUrl() {
		return resolveUrl(CONFIG_URL);
	}

	/** Live playlist (channel groups); the caller adds ver=. */
	public static String getVersionUrl() {
		return resolveUrl(VERSION_URL);
	}

	/** Channel list of the playback guide (catch-up); the caller adds ver=. */
	public static String getChannelsUrl() {
		return resolveUrl(CHANNELS_URL);
	}

	/** Server time, as text yyyy-MM-dd HH:mm:ss. */
	public static String getNoticeUrl() {
		return resolveUrl(NOTICE_URL);
	}

	public static boolean isValidUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"))
				&& url.indexOf(' ') < 0;
	}

	/* ---------------- device and login state ---------------- */

	public static void setMarket(String value) {
		market = value;
	}

	/** The ANDROID_MARKET meta-data of the manifest, once the startup has read it. */
	public static String getMarket() {
		return market;
	}

	public static void setUserName(String name) {
		userName = name;
	}

	/** The logged-in user's name, which the servers take as uid. */
	public static String getUid() {
		return userName;
	}

	public static boolean isUserLoggedIn() {
		return userName != null && userName.length() > 0;
	}

	/** A token is usable when it is non-empty and holds no blanks or control characters. */
	public static boolean isValidToken(String token) {
		if (token == null || token.length() == 0) {
			return false;
		}
		for (int i = 0; i < token.length(); i++) {
			if (token.charAt(i) <= ' ') {
				return false;
			}
		}
		return true;
	}

	public static void onRetryLimitReached() {
		Log.w(TAG, "device registration: retry limit reached, still retrying");
	}

	public static String getChipModel() {
		return Build.HARDWARE;
	}

	/** The box's own players (HiMediaPlayer@/MkMediaPlayer@ urls) exist on the known chips. */
	public static boolean needsPlayerPrefix() {
		String model = getChipModel();
		if (model != null) {
			for (String chip : ChipModels.CHIP_MODELS) {
				if (chip.equalsIgnoreCase(model)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A seek completes by itself, except with the chip players, which must be restarted and polled. */
	public static boolean canSeekDirect() {
		return !needsPlayerPrefix();
	}

	/** Resource (source site) name for a resource id; unknown ids give the first name. */
	public static String getResourceName(int id) {
		if (id < 0 || id >= RESOURCE_NAMES.length) {
			id = 0;
		}
		return RESOURCE_NAMES[id];
	}

	/** Title of the media the player state holds, when its id matches. */
	public static String getMediaTitle(String mediaId) {
		if (mediaId != null && PlayState.player != null && mediaId.equals(PlayState.player.getMediaId())) {
			return PlayState.player.getTitle();
		}
		return null;
	}

	/**
	 * Shows the network state as the image level: 0 disconnected, 1 connecting, 2 ethernet,
	 * 10 + signal level (0..4) for wifi.
	 */
	public static void showNetStatus(NetworkChecker checker, ImageView view) {
		if (checker == null || view == null) {
			return;
		}
		int level;
		NetworkStatus status = checker.getStatus();
		if (status == NetworkStatus.NETWORK_STAT_CONNECTED) {
			level = (checker.getDevice() == NetworkDevice.NETWORK_DEV_WIFI) ? 10 + Math.max(0, checker.getSignalLevel()) : 2;
		} else if (status == NetworkStatus.NETWORK_STAT_CONNECTING) {
			level = 1;
		} else {
			level = 0;
		}
		view.setImageLevel(level);
	}

	public static void showMessage(Context context, int resId) {
		CustomToast.makeInformationToast(context, context.getString(resId), 0);
	}

	/* ---------------- time ---------------- */

	public static void setServerTime(Date date) {
		if (date != null) {
			serverTimeOffset = date.getTime() - System.currentTimeMillis();
		}
	}

	/** Now, by the server clock once the startup has read it. */
	public static Date getCurrentDate() {
		return new Date(System.currentTimeMillis() + serverTimeOffset);
	}

	/** Clock text, 12 h when the display time mode is 1 ("12H" in the settings), else 24 h. */
	public static String getTimeText() {
		String pattern = (AppSettings.getDisplayTimeMode() == 1) ? "hh:mm" : "HH:mm";
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(getCurrentDate());
	}

	/** Now as yyyy-MM-dd HH:mm:ss, the form of the loop program start times. */
	public static String getCurrentTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(getCurrentDate());
	}

	/** Seconds from start to end (both yyyy-MM-dd HH:mm:ss); Long.MAX_VALUE when either can't be read. */
	public static long getTimeDifference(String start, String end) {
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			return (fmt.parse(end).getTime() - fmt.parse(start).getTime()) / 1000;
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/** Milliseconds as HH:mm:ss. */
	public static String formatPlayTime(int ms) {
		int s = ms / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	/* ---------------- bitmaps ---------------- */

	/** QR code of content, modules in color on white. */
	public static Bitmap createQrCode(String content, int color) throws WriterException {
		Hashtable hints = new Hashtable();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? color : 0xFFFFFFFF;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Decode options shared by the picture loaders: 16-bit pixels. */
	public static BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	public static Paint getDrawPaint() {
		if (drawPaint == null) {
			drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		}
		return drawPaint;
	}

	/** Turns the bitmap about its vertical axis by rotation degrees, pushed back by depth. */
	public static Matrix getRotateMatrix(Bitmap bitmap, int rotation, float depth) {
		Camera camera = new Camera();
		Matrix matrix = new Matrix();
		camera.save();
		camera.translate(0, 0, depth);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		camera.restore();
		int cx = bitmap.getWidth() / 2;
		int cy = bitmap.getHeight() / 2;
		matrix.preTranslate(-cx, -cy);
		matrix.postTranslate(cx, cy);
		return matrix;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Copy with rounded corners of the given radius; recycleSource frees the original. */
	public static Bitmap transformBitmap(Bitmap bitmap, int radius, boolean recycleSource) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(rect, radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (recycleSource) {
			bitmap.recycle();
		}
		return out;
	}

	/** Round head picture: the centre square of the bitmap cut to a circle. */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return out;
	}

	/** Mirror image of the bottom height pixels, fading out downwards. */
	public static Bitmap createReflection(Bitmap bitmap, int height) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth();
		int h = Math.min(height, bitmap.getHeight());
		if (w <= 0 || h <= 0) {
			return null;
		}
		Matrix flip = new Matrix();
		flip.preScale(1, -1);
		Bitmap mirror = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() - h, w, h, flip, false);
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawBitmap(mirror, 0, 0, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, h, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, 0, w, h, paint);
		if (mirror != bitmap) {
			mirror.recycle();
		}
		return out;
	}

	/** The default picture shown until an item's own one is loaded. */
	public static Bitmap placeholderBitmap(Resources res) {
		if (placeholder == null) {
			placeholder = BitmapFactory.decodeResource(res, R.drawable.ximg_default_img);
		}
		return placeholder;
	}

	/** Writes the bitmap as dir/name (PNG), creating dir. */
	public static void saveBitmap(String dir, Bitmap bitmap, String name) {
		if (dir == null || bitmap == null || name == null) {
			return;
		}
		try {
			new File(dir).mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, name));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			Log.e(TAG, "saveBitmap: " + e.getMessage());
		}
	}

	/** dir/name decoded, null when there is no such file. */
	public static Bitmap loadLocalBitmap(String dir, String name) {
		if (dir == null || name == null) {
			return null;
		}
		File file = new File(dir, name);
		return file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	/* ---------------- layout fitting ---------------- */

	/** A size in design pixels (a 1280 pixel wide screen) for this screen. */
	public static int scaleSize(Context context, int size) {
		return Math.round(size * context.getResources().getDisplayMetrics().widthPixels / (float) DESIGN_WIDTH);
	}

	/**
	 * Fits a layout made in design pixels to the screen: sizes, positions, margins, paddings and
	 * text sizes of the view and its children are scaled once.
	 */
	public static void scaleLayout(Context context, View view) {
		float ratio = context.getResources().getDisplayMetrics().widthPixels / (float) DESIGN_WIDTH;
		if (view != null && ratio != 1f) {
			scaleView(view, ratio);
		}
	}

	private static int scaled(int value, float ratio) {
		return value > 0 ? Math.round(value * ratio) : value;
	}

	private static void scaleView(View view, float ratio) {
		if (scaledViews.containsKey(view)) {
			return;
		}
		scaledViews.put(view, Boolean.TRUE);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null) {
			lp.width = scaled(lp.width, ratio);
			lp.height = scaled(lp.height, ratio);
			if (lp instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
				mlp.setMargins(scaled(mlp.leftMargin, ratio), scaled(mlp.topMargin, ratio),
						scaled(mlp.rightMargin, ratio), scaled(mlp.bottomMargin, ratio));
			} else if (lp instanceof AbsoluteLayout.LayoutParams) {
				AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) lp;
				alp.x = scaled(alp.x, ratio);
				alp.y = scaled(alp.y, ratio);
			}
			view.setLayoutParams(lp);
		}
		view.setPadding(scaled(view.getPaddingLeft(), ratio), scaled(view.getPaddingTop(), ratio),
				scaled(view.getPaddingRight(), ratio), scaled(view.getPaddingBottom(), ratio));
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() * ratio);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				scaleView(group.getChildAt(i), ratio);
			}
		}
	}

	/* ---------------- wallpaper ---------------- */

	// the background picked in the wallpaper settings: preference "background" is a WallpaperCatalog
	// index, or -1 for the picture saved as <data dir>/mywa_tv_background.png
	private static void loadWallpaper(Context context) {
		if (wallpaperDrawable != null) {
			return;
		}
		int index = new PreferenceStore(context).getInt("background", 0);
		if (index == -1) {
			Bitmap bitmap = BitmapFactory.decodeFile("/data/data/" + context.getPackageName()
					+ "/mywa_tv_background.png", getBitmapOptions());
			if (bitmap != null) {
				setBackgroundImage(bitmap, new BitmapDrawable(context.getResources(), bitmap));
				return;
			}
			index = 0;
		}
		int resId = WallpaperCatalog.getWallpaper(index);
		applyBackgroundResource(context, resId != -1 ? resId : WallpaperCatalog.getWallpaper(0));
	}

	public static void setBackgroundImage(Bitmap bitmap, BitmapDrawable drawable) {
		wallpaperBitmap = bitmap;
		wallpaperDrawable = drawable;
	}

	public static void applyBackgroundResource(Context context, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, getBitmapOptions());
		if (bitmap != null) {
			setBackgroundImage(bitmap, new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	/** Puts the current wallpaper behind the layout. */
	public static void applyWallpaper(Context context, View layout) {
		loadWallpaper(context);
		if (layout != null && wallpaperDrawable != null) {
			layout.setBackgroundDrawable(wallpaperDrawable.getConstantState().newDrawable(context.getResources()));
		}
	}

	/** Full screen, with the current wallpaper as the window background. */
	public static void initActivity(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		loadWallpaper(activity);
		if (wallpaperDrawable != null) {
			activity.getWindow().setBackgroundDrawable(
					wallpaperDrawable.getConstantState().newDrawable(activity.getResources()));
		}
	}

	/** The current wallpaper, null until a screen has shown it. */
	public static Bitmap getWallpaperBitmap() {
		return wallpaperBitmap;
	}

	/** Drops the wallpaper; the next screen loads it again. */
	public static void releaseWallpaper() {
		wallpaperBitmap = null;
		wallpaperDrawable = null;
	}

	/* ---------------- files and cache ---------------- */

	public static void setCacheDir(String path) {
		cacheDir = path;
		if (path != null) {
			new File(path).mkdirs();
		}
	}

	public static String getCacheDir() {
		return cacheDir;
	}

	/** Deletes the oldest files of the cache folder until it holds at most size bytes. */
	public static void setCacheSize(long size) {
		File[] files = (cacheDir == null) ? null : new File(cacheDir).listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > size; i++) {
			long len = files[i].length();
			if (files[i].delete()) {
				total -= len;
			}
		}
	}

	public static void chmod(String mode, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (Exception e) {
			Log.e(TAG, "chmod " + mode + " " + path + ": " + e.getMessage());
		}
	}

	public static boolean isStorageReady(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Creates the folders of the saved user list and head pictures. */
	public static void ensureDirectories(Context context) {
		new File("/data/data/" + context.getPackageName() + "/userInfo/pic").mkdirs();
	}

	/** The saved user list, dir/user.json; null when there is none. */
	public static JSONArray readJsonArray(String dir) {
		if (dir == null) {
			return null;
		}
		String text = JsonStore.readFile(new File(dir, "user.json").getPath());
		try {
			return text == null ? null : new JSONArray(text);
		} catch (Exception e) {
			return null;
		}
	}
}
