/*
 * Lets the user pick a background from a gallery of built-in images, with a last "add" entry that
 * leads to images found on storage. A built-in choice is applied at once and its index is stored
 * under "background". The add entry shows a loading layout and starts WallpaperLoadThread.
 * scanWallpapers walks directories under scanRoots, collects sized image files into customFiles,
 * and posts message 4099. Choosing a custom image copies it to a fixed file through
 * WallPaperCopyTask; applyCustomBackground decodes that file, applies it and stores -1. Leaving
 * with a changed background sends a broadcast.
 */
package com.solraren.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.common.CustomerGallery;
import com.solraren.common.PreferenceStore;
import com.solraren.tv.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivitySettingsWallPaper extends Activity implements
		View.OnKeyListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	@Override
	public void onBackPressed() {

		// The broadcast is sent only after a background was applied on this screen; the Activity
		// then finishes with a slide transition.
		if (intent != null) {
			Log.e("ActivitySettingsWallPaper",
					"onDestroy---> " + backgroundChanged);
			if (backgroundChanged) {
				try {
					sendBroadcast(new Intent("com.solraren.setting.wallpaper"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	boolean backgroundChanged = false;
	/**
	 * Serves here only as a gate: onItemSelected posts message 4100 only once this is above 12.
	 */
	int idleCount = 0;

	private TextView timeText = null;

	void updateTime() {
		timeText.setText(AppUtils.getTimeText());
		// Removing any pending 4097 before posting keeps at most one clock update queued. handler
		// must exist before the first call, as in onCreate.
		handler.removeMessages(4097);
		handler.sendEmptyMessageDelayed(4097, 10000);
	}

	WallpaperHandler handler = null;

	RelativeLayout mainLayout = null;
	RelativeLayout loadingLayout = null;

	/**
	 * Stores the "background" key: the built-in index, or -1 for the custom image.
	 */
	PreferenceStore backgroundManager = null;

	private TextView imageNameText = null;
	TextView lineText = null;
	TextView addText = null;
	ImageView focusImage = null;

	CustomerGallery localGallery = null;
	CustomerGallery customerGallery = null;

	private WallPaperResourceAdapter localAdapter = null;
	WallPaperLoadingAdapter loaderSource = null;

	private List localWallpapers = null;
	private List localNames = null;

	List loadedBitmaps = new ArrayList();

	private Intent intent = null;

	/**
	 * onItemClick indexes customFiles and onItemSelected indexes customNames with the same gallery
	 * position, so the two lists must stay in the same order.
	 */
	List customFiles = new ArrayList();
	List customNames = new ArrayList();

	/**
	 * Each entry gives the path and depth passed to collectDirectories.
	 */
	static final WeatherCity scanRoots[] = { new WeatherCity("/mnt/") };

	// 按文件大小选择缩放比例
	static BitmapFactory.Options decodeOptionsFor(File file) {
		BitmapFactory.Options options = AppUtils.getBitmapOptions();
		// Larger files are decoded at a lower resolution. Example: 600 KB gives inSampleSize 3, 1
		// MB gives 6, and exactly 300 KB gives 1 because the first bound is strict.
		if (file.length() > 300 * 1024 && file.length() < 500 * 1024) {
			options.inSampleSize = 2;
		} else if (file.length() >= 500 * 1024 && file.length() < 800 * 1024) {
			options.inSampleSize = 3;
		} else if (file.length() >= 800 * 1024) {
			options.inSampleSize = 6;
		} else {
			options.inSampleSize = 1;
		}
		return options;
	}

	// 加载自定义背景图并设为当前背景
	static void applyCustomBackground(ActivitySettingsWallPaper paper) {
		String background = "/data/data/" + paper.getPackageName()
				+ "/mywa_tv_background.png";
		File file = new File(background);
		try {
			BitmapFactory.Options options = AppUtils.getBitmapOptions();
			// These thresholds differ from decodeOptionsFor: 400 to 800 KB gives 2, and 800 KB or
			// more gives 4.
			if (file.length() >= 400 * 1024 && file.length() < 800 * 1024) {
				options.inSampleSize = 2;
			} else if (file.length() >= 800 * 1024) {
				options.inSampleSize = 4;
			} else {
				options.inSampleSize = 1;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(background, options);
			AppUtils.setBackgroundImage(bitmap, new BitmapDrawable(bitmap));
			AppUtils.applyWallpaper(paper, paper.mainLayout);
			// -1 marks the custom image, so it cannot clash with any built-in index from
			// onItemClick.
			paper.backgroundManager.setInt("background", -1);
			paper.backgroundChanged = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 扫描存储目录中的图片
	static void scanWallpapers(ActivitySettingsWallPaper paper) {
		List dirs = new ArrayList();
		for (WeatherCity root : scanRoots) {
			File file = new File(root.path);
			if (file.exists()) {
				paper.collectDirectories(dirs, file, root.depth);
			}
		}
		// Message 4099 is posted, one second later, only when at least one directory was found.
		if (dirs.size() != 0) {
			for (Object dir : dirs) {
				File file = (File) dir;
				if (file.isDirectory()) {
					paper.collectImages(file);
				}
			}
			paper.handler.sendEmptyMessageDelayed(4099, 1000);
		}
	}

	void collectDirectories(List list, File parent, int depth) {
		// The depth limits the recursion: depth 2 collects the directories under parent and those
		// one level deeper, and depth 0 adds nothing. Listing errors are swallowed, and
		// directories found so far are kept.
		if (depth > 0) {
			try {
				File[] files = parent.listFiles();
				if (files != null) {
					final int N = files.length;
					for (int i = 0; i < N; i++) {
						File file = files[i];
						if (file.isDirectory()) {
							list.add(file);
							collectDirectories(list, file, depth - 1);
						}
					}
				}
			} catch (Exception ex) {
			}
		}
	}

	void collectImages(File dir) {
		if (dir == null) {
			return;
		}
		File files[] = dir.listFiles();
		if (files != null) {
			File file = null;
			boolean isDir = false;
			for (int i = 0, size = files.length; i < size; i++) {
				file = files[i];
				isDir = file.isDirectory();
				try {
					// Only direct files count, matched on a png, jpg, PNG or JPG suffix, and they
					// must be between 50 KB and 2 MB inclusive. Example: a 40 KB jpg is skipped
					// and a 1.5 MB png is kept. Any exception stops the scan of the rest of this
					// directory.
					if (isDir == false
							&& (file.getName().endsWith("png")
									|| file.getName().endsWith("jpg") || file
									.getName().endsWith("PNG")
									|| file.getName().endsWith("JPG"))) {
						if (file.length() <= 2 * 1024 * 1024
								&& file.length() >= 50 * 1024) {
							customFiles.add(file);
						}
					}
				} catch (Exception e) {
					break;
				}
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {

		ActivityManager2.pushActivity(this);

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.settings_wallpaper);

		intent = getIntent();

		backgroundManager = new PreferenceStore(this);

		mainLayout = (RelativeLayout) findViewById(R.id.settings_wallpaper_main);
		AppUtils.applyWallpaper(this, mainLayout);

		handler = new WallpaperHandler(this);

		timeText = (TextView) findViewById(R.id.settings_wallpaper_time);
		updateTime();

		loadingLayout = (RelativeLayout) findViewById(R.id.settings_wallpaper_loading);

		imageNameText = (TextView) findViewById(R.id.settings_wallpaper_imagename);
		lineText = (TextView) findViewById(R.id.settings_wallpaper_line);
		addText = (TextView) findViewById(R.id.settings_wallpaper_add);
		focusImage = (ImageView) findViewById(R.id.settings_wallpaper_foucs);

		localGallery = (CustomerGallery) findViewById(R.id.settings_wallpaper_local);
		customerGallery = (CustomerGallery) findViewById(R.id.settings_wallpaper_customer);

		localWallpapers = new ArrayList();
		localWallpapers.addAll(WallpaperCatalog.getWallpapers());

		localNames = new ArrayList();
		for (int i = 0; i < localWallpapers.size(); i++) {
			localNames.add("默认" + (i + 1));
		}

		// The add entry is appended after the built-ins, so it is at index size - 1, which
		// onItemClick checks to tell it apart.
		localWallpapers.add(Integer.valueOf(R.drawable.settings_wallpaper_add));
		localNames.add("增加背景");

		localAdapter = new WallPaperResourceAdapter(this, this, localWallpapers);
		this.localAdapter.createViews();
		localGallery.setAdapter(localAdapter);
		localGallery.setOnItemClickListener(this);
		localGallery.setOnItemSelectedListener(this);
		localGallery.setSelection(0);
	}

	protected void onDestroy() {
		// Clears delayed 4097, 4099 and 4100 messages so none runs after the Activity is gone,
		// then recycles the loaded bitmaps.
		this.handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < loadedBitmaps.size(); i++) {
			if (loadedBitmaps.get(i) != null) {
				((Bitmap) loadedBitmaps.get(i)).recycle();
			}
		}
		loadedBitmaps.clear();
		ActivityManager2.finishActivity(this);
		super.onDestroy();
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (parent == localGallery) {
			if (position != localWallpapers.size() - 1) {
				int resId = ((Integer) localWallpapers.get(position))
						.intValue();
				AppUtils.applyBackgroundResource(this, resId);
				AppUtils.applyWallpaper(this, mainLayout);
				backgroundManager.setInt("background", position);
				backgroundChanged = true;
			} else if (loadingLayout.getVisibility() == View.GONE) {
				focusImage.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				CustomToast
						.makeIconToast(
								this,
								4,
								getResources().getString(
										R.string.settings_wallpaper_loading),
								125);
				customFiles.clear();
				customNames.clear();
				for (int i = 0; i < loadedBitmaps.size(); i++) {
					if (loadedBitmaps.get(i) != null) {
						((Bitmap) loadedBitmaps.get(i)).recycle();
					}
				}
				loadedBitmaps.clear();
				WallpaperLoadThread loadThread = new WallpaperLoadThread(this);
				loadThread.start();
			}
		}
		if (parent == customerGallery) {
			String background = "/data/data/"
					+ this.getApplicationContext().getPackageName()
					+ "/mywa_tv_background.png";
			// The chosen file is copied in the background to a fixed path in the app's data
			// folder.
			String from = ((File) customFiles.get(position)).getPath();
			String to = background;
			String[] params = { from, to };
			applyTask = new WallPaperCopyTask(this);
			applyTask.execute(params);
			CustomToast.makeIconToast(this, 4, getResources().getString(
					R.string.settings_wallpaper_setting), 125);
		}
	}

	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

		if (parent == localGallery) {
			String name = (String) localNames.get(position);
			imageNameText.setText(name);
		}
		if (parent == customerGallery) {
			// removeMessages with a 250 ms delay means fast scrolling posts only the last
			// selection.
			if (idleCount > 12) {
				Message msg = new Message();
				msg.what = 4100;
				msg.arg1 = position;
				handler.removeMessages(4100);
				handler.sendMessageDelayed(msg, 250);
			}
			String name = (String) customNames.get(position);
			// Strips the extension for display, e.g. "beach.jpg" becomes "beach".
			name = name.substring(0, name.lastIndexOf("."));
			imageNameText.setText(name);
		}
	}

	public void onNothingSelected(AdapterView parent) {

	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	WallPaperCopyTask applyTask = null;

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With loading shown, Back only hides it. With the custom gallery shown, Back recycles its
		// bitmaps and returns to the local gallery on the "add" entry's name. Any other key, or
		// any key in the default state, goes to the default handling.
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				loadingLayout.setVisibility(View.GONE);
				return true;
			}
		} else if (customerGallery.getVisibility() == View.VISIBLE) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				for (int i = 0; i < loadedBitmaps.size(); i++) {
					if (loadedBitmaps.get(i) != null) {
						((Bitmap) loadedBitmaps.get(i)).recycle();
					}
				}
				loadedBitmaps.clear();
				customerGallery.setVisibility(View.GONE);
				localGallery.setVisibility(View.VISIBLE);
				lineText.setVisibility(View.GONE);
				addText.setVisibility(View.GONE);
				int pos = localNames.size() - 1;
				imageNameText.setText((CharSequence) localNames.get(pos));
				return true;
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}
}
