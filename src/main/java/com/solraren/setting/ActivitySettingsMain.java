/*
 * Builds the settings home screen inside a caller's view group and drives it from focus, click and
 * list events. initLayout inflates a hidden layout, wires the tiles and the new-user button to
 * launch other screens, draws reflection images, and loads the login history from a JSON file in
 * the app's data folder into userList, which the list adapter shares. When an account is logged
 * in, addCurrentUser moves or adds it to the top and writeJsonFile saves the list again. Focus
 * changes scale the tiles and move the shared focus frame, so setFocusFrame must be called before
 * any view can gain focus.
 */
package com.solraren.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solraren.accountsys.AccountManager;
import com.solraren.accountsys.ActivityAccountLogin;
import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.CommAlertDialog;
import com.solraren.common.FocusMover;
import com.solraren.model.JsonParser;
import com.solraren.model.UserInfo;
import com.solraren.netspeed.ActivityNetSpeed;
import com.solraren.tv.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置系统主界面
 */
public class ActivitySettingsMain implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	ImageView commonSetView; // 通用设置
	private ImageView weatherCityView;

	ImageView speedTestView; // 速度测试
	private ImageView wallPaperView; // 系统背景
	private Button newUserButton; // 增加用户
	private ImageView speedReflectView;
	private ImageView wallPaperReflectView;

	private ImageView loginReflectView;
	ListView loginHistoryList; // 登录历史列表
	/**
	 * Request codes passed to startActivityForResult for the login and wallpaper screens; the
	 * results reach the hosting Activity with these codes.
	 */
	private int loginRequestCode = 289;
	private int wallPaperRequestCode = 291;

	/**
	 * Stays null unless isStorageReady returns true; picPath follows the same rule.
	 */
	private String userInfoPath = null;
	String picPath = null;
	UserHistoryAdapter userAdapter = null;
	private File userFile = null;
	/**
	 * Holds UserInfo entries, most recent first; addCurrentUser caps it at three; the adapter
	 * reads this same list.
	 */
	List userList = new ArrayList();
	private String pendingText = "";
	/**
	 * Scratch value used only inside addCurrentUser to carry a user's saved password to the new
	 * top entry; it is reset to empty afterwards.
	 */
	private String password = "";

	AccountHelper accountHelper = null;
	PictureDownloadHandler settingsHandler;

	/**
	 * The first time newUserButton gains focus, the frame goes to a fixed rectangle rather than
	 * one computed from the view.
	 */
	private boolean firstFocus = true;
	List pendingItems = new ArrayList();
	Context context = null;
	private RelativeLayout rootLayout = null;
	/**
	 * Set only through setFocusFrame; setFocusImage and onFocusChange dereference it without a
	 * null check.
	 */
	private FocusMover focusFrame = null;

	/**
	 * The context is later cast to Activity for startActivityForResult, and initLayout casts
	 * rootView to ViewGroup.
	 */
	public ActivitySettingsMain(Context context, View rootView) {

		this.context = context;
		initLayout(rootView);

	}

	// 生成去色后的灰度图
	static Drawable toGrayDrawable(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		// mutate gives this drawable its own state, so the color filter does not spread to other
		// drawables that share the same state.
		drawable.mutate();
		ColorMatrix matrix = new ColorMatrix();
		// Saturation 0 removes all color and leaves only brightness, which gives the gray image.
		matrix.setSaturation(0.0F);
		drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
		return drawable;
	}

	private void initLayout(View anchorView) {
		if (context == null) {
			return;
		}
		rootLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.settings_main_layout, null);
		if (rootLayout == null) {
			return;
		}
		((ViewGroup) anchorView).addView(rootLayout); // 生成界面布局
		// The screen starts hidden; showWithAnimation makes it visible.
		rootLayout.setVisibility(View.GONE);
		AppUtils.ensureDirectories(context);
		settingsHandler = new PictureDownloadHandler(this);

		commonSetView = (ImageView) rootLayout
				.findViewById(R.id.settings_main_commonSet); // 通用设置
		this.weatherCityView = (ImageView) rootLayout
				.findViewById(R.id.settings_main_weatherCity);
		speedTestView = (ImageView) rootLayout
				.findViewById(R.id.settings_main_speedTest); // 速度测试
		wallPaperView = (ImageView) rootLayout
				.findViewById(R.id.settings_main_wallPaper); // 系统背景

		// 设置焦点变化监听器
		commonSetView.setOnFocusChangeListener(this);
		commonSetView.setOnClickListener(this);
		weatherCityView.setOnFocusChangeListener(this);
		weatherCityView.setOnClickListener(this);
		speedTestView.setOnFocusChangeListener(this);
		speedTestView.setOnClickListener(this);
		wallPaperView.setOnFocusChangeListener(this);
		wallPaperView.setOnClickListener(this);

		speedReflectView = (ImageView) rootLayout
				.findViewById(R.id.settings_speedReflect);
		wallPaperReflectView = (ImageView) rootLayout
				.findViewById(R.id.settings_wallpaperReflect);
		loginReflectView = (ImageView) rootLayout
				.findViewById(R.id.settings_loginReflect);
		LinearLayout loginLayout = (LinearLayout) rootLayout.findViewById(R.id.settings_main_login);
		// The login block is a layout rather than an image, so its drawing cache is enabled here
		// before setReflectionImage captures it.
		loginLayout.setDrawingCacheEnabled(true);
		
		// 倒影
		setReflectionImage(speedTestView, speedReflectView);
		setReflectionImage(wallPaperView, wallPaperReflectView);
		setReflectionImage(loginLayout, loginReflectView);

		newUserButton = (Button) rootLayout
				.findViewById(R.id.setting_main_new_user_bt);
		newUserButton.setOnKeyListener(new LoginButtonKeyListener(this, (byte) 0));
		newUserButton.setOnClickListener(this);
		newUserButton.setOnFocusChangeListener(this);

		accountHelper = new AccountHelper();
		// Started here and released in release().
		accountHelper.start();

		// 初始化用户信息文件
		boolean isSquncardExist = AppUtils
				.isStorageReady(context);
		if (isSquncardExist) {
			userInfoPath = "/data/data/"
					+ context.getApplicationContext().getPackageName()
					+ "/userInfo";
			picPath = userInfoPath + "/pic";
		}
		// Saved login history is parsed into userList before the adapter is built, so the first
		// display already shows it.
		JSONArray mArray = AppUtils.readJsonArray(userInfoPath);
		if (mArray != null && mArray.length() > 0) {
			JsonParser.parseCacheJsonFile(mArray, userList);
		}
		// 判断本地是否已有用户登录信息
		if (AppUtils.isUserLoggedIn()) {
			Log.e("ActivitySettingsMain", "initLayout---> step1");
			addCurrentUser();
			writeJsonFile();

		}

		// 设置登录历史列表
		loginHistoryList = (ListView) rootLayout
				.findViewById(R.id.setting_main_login_history_listView);
		userAdapter = new UserHistoryAdapter(this, userList);
		loginHistoryList.setAdapter(userAdapter);
		loginHistoryList.setOnItemClickListener(this);
		loginHistoryList.setOnItemSelectedListener(this);
		loginHistoryList.setOnKeyListener(new ListViewKeyListener(this, (byte) 0));
		loginHistoryList.setOnFocusChangeListener(this);
	}

	/**
	 * 根据给定的ImageView设置一个倒影图
	 */
	private static void setReflectionImage(View view, ImageView reflectImage) {
		// The view is measured with UNSPECIFIED specs and laid out by hand at its own wanted size,
		// because the screen is GONE and has had no layout pass; without this the drawing cache
		// would have no size.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();// 建立对象的缓存
		Bitmap bitmap = view.getDrawingCache();// 得到对象的缓存绘图
		if (bitmap != null) {
			// The reflection is made from the cached bitmap before destroyDrawingCache frees it.
			Bitmap reflection = AppUtils.createReflection(bitmap, 95);// 得到原图的倒影
			if (reflection != null) {
				reflectImage.setImageBitmap(reflection);
			}
			view.destroyDrawingCache();// 释放cache
		}
	}

	void startLoginActivity(String userName, String password) {
		Intent intent = new Intent(context, ActivityAccountLogin.class);
		// The password is passed only when a non-empty name is passed as well; null or empty
		// values start a blank login.
		if (userName != null && !userName.equals("")) {
			intent.putExtra("name", userName);
			if (password != null && !password.equals("")) {
				intent.putExtra("passwd", password);
			}
		}
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, loginRequestCode);
	}

	private void setFocusImage(View view) {
		if (view == null) {
			return;
		}
		int[] viewLocation = new int[2];
		view.getLocationInWindow(viewLocation);
		int realWidth = view.getWidth();
		int realHeight = view.getHeight();
		int realX = viewLocation[0];
		int realY = viewLocation[1];
		int rightValue = 27; // 焦点框右边
		int bottomValue = 30; // 焦点框底部
		int xOffset = 0;
		int yOffset = 0;
		int topValue = 19; // 焦点框顶部
		int leftValue = 22; // 焦点框左边
		// The frame is grown by fixed margins of 22 left, 27 right, 19 top and 30 bottom. Example:
		// a 300x150 view at (100, 200) gives a 349x199 frame at (78, 181); for a settings tile,
		// the extra step makes it 357x203 at (72, 178).
		realWidth += (leftValue + rightValue);
		realHeight += (topValue + bottomValue);
		realX -= (leftValue - xOffset);
		realY -= (topValue - yOffset);
		// Settings tiles get a slightly larger frame because onFocusChange enlarges them by 10%.
		if (isSettingsItem(view)) {
			realWidth += 8;
			realHeight += 4;
			realX -= 6;
			realY -= 3;
		}

		Log.e("ActivitySettingsMain", "setFocusImage-->X:" + realX + "  y:"
				+ realY + "  width:" + realWidth + "  height:" + realHeight);
		focusFrame.moveTo(realX, realY, realWidth, realHeight, view);
	}

	private boolean isSettingsItem(View view) {
		return view == this.commonSetView || view == speedTestView
				|| view == this.wallPaperView || view == this.weatherCityView;
	}

	private void writeJsonFile() {
		// Each user is written with four fields; a user whose fields throw JSONException is left
		// out rather than ending the write.
		JSONArray userlistArray = new JSONArray();
		for (Iterator iter = userList.iterator(); iter.hasNext();) {
			UserInfo userInfo = (UserInfo) iter.next();
			JSONObject object = new JSONObject();
			try {
				object.put("userId", userInfo.getUserId());
				object.put("userName", userInfo.getUserName());
				object.put("userPwd", userInfo.getUserPwd());
				object.put("userHead", userInfo.getUserHead());
			} catch (JSONException e) {
				Log.e("ActivitySettingsMain", "writeJsonFile Exception[1]: "
						+ e.getMessage());
				object = null;
			}
			if (object != null) {
				userlistArray.put(object);
			}
		}

		try {
			// The path is fixed under the package's data folder whether or not isStorageReady
			// passed, and FileWriter replaces any earlier content.
			this.userFile = new File("/data/data/"
					+ this.context.getApplicationContext().getPackageName()
					+ "/userInfo" + "/" + "user.json");
			if (userFile != null) {
				// 只记录条数，不把账户信息写进日志
				Log.e("ActivitySettingsMain",
						"writeJsonFile---> write json data to file, users: "
								+ userlistArray.length());
				FileWriter writer = new FileWriter(userFile);
				try {
					writer.write(userlistArray.toString());
				} finally {
					// Closed in finally, so a failed write still releases the file; the
					// IOException is only printed.
					writer.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void addCurrentUser() {
		// currentUserPwd holds the value from getHeadUrl and is stored as userHead below.
		String currentUserName = AccountManager.getInstance().getUserName();
		String currentUserPwd = AccountManager.getInstance().getHeadUrl();
		AccountManager.getInstance().getPassword();
		String currentUserId = AccountManager.getInstance().getUserId();
		if (this.userList != null) {
			int i = 0;
			// If the current user is already listed, the entry is removed so it can be put back at
			// the top. When its head URL has changed, the cached picture at picPath/userId is
			// deleted, and the entry keeps its saved password.
			while (i < userList.size()) {
				String userId = ((UserInfo) userList.get(i)).getUserId();
				if (currentUserId.equals(userId)) {
					if (!currentUserPwd.equals(((UserInfo) userList.get(i))
							.getUserHead())) {
						String picUrl = picPath + "/" + currentUserId;
						File file = new File(picUrl);
						if (file.exists()) {
							file.delete();
						}
					}
					// the remembered password stays with the user moved to the top
					password = ((UserInfo) userList.get(i)).getUserPwd();
					userList.remove(i);
					break;
				}
				i += 1;
			}

			// Trims from the end until at most two remain, deleting each dropped user's picture,
			// so the insert below leaves at most three. Example: with [A, B, C] and new user D, C
			// is dropped and the list becomes [D, A, B]; if B logs in again, the list becomes [B,
			// A, C] with nothing dropped.
			while (userList.size() >= 3) {
				String userId = ((UserInfo) userList.get(userList.size() - 1))
						.getUserId();
				String picUrl = picPath + "/" + userId;
				File file = new File(picUrl);
				if (file.exists()) {
					file.delete();
				}
				userList.remove(userList.size() - 1);
			}

			UserInfo userInfo = new UserInfo();
			userInfo.setUserHead(currentUserPwd);
			userInfo.setUserId(currentUserId);
			userInfo.setUserName(currentUserName);
			userInfo.setUserPwd(password);
			userList.add(0, userInfo);
			// Reset so a later call for a user not in the list does not inherit this password.
			password = "";
			return;
		}
	}

	/**
	 * 显示设置系统主界面
	 * 
	 * @param animation
	 *            动画效果
	 */
	public final void showWithAnimation(Animation animation) {
		rootLayout.setVisibility(View.VISIBLE);
		rootLayout.startAnimation(animation);
		// Requesting focus fires onFocusChange, which on the first call places the frame at its
		// fixed start position.
		newUserButton.requestFocus();
		userAdapter.notifyDataSetChanged();
	}

	public final void setFocusFrame(FocusMover focusFrame) {
		this.focusFrame = focusFrame;
	}

	/**
	 * 设置系统主界面是否显示
	 */
	public final boolean isShowing() {
		return rootLayout.getVisibility() == View.VISIBLE;
	}

	public final void notifyUserListChanged() {
		userAdapter.notifyDataSetChanged();
	}

	/**
	 * 隐藏显示的设置系统主界面
	 * 
	 * @param animation
	 *            动画效果
	 */
	public final void hideWithAnimation(Animation animation) {
		rootLayout.setVisibility(View.GONE);
		rootLayout.startAnimation(animation);
	}

	/**
	 * Only these three views are checked; focus on the speed test tile, the wallpaper tile or the
	 * history list returns false.
	 */
	public final boolean hasFocusInside() {
		return commonSetView.hasFocus() || weatherCityView.hasFocus()
				|| newUserButton.hasFocus();
	}

	public final void release() {
		if (userAdapter != null) {
			userAdapter.recycleSlots();
		}
		accountHelper.release();
		// Removes pending messages so the handler does not act on this screen after release.
		settingsHandler.removeCallbacksAndMessages(null);
	}

	public final void refreshUserInfo() {
		boolean isSquncardExist = AppUtils
				.isStorageReady(context);
		if (isSquncardExist) {
			userInfoPath = "/data/data/" + context.getPackageName()
					+ "/userInfo";
			picPath = userInfoPath + "/pic";
		}

		JSONArray mArray = AppUtils.readJsonArray(userInfoPath);
		// When the file reads as null, nothing changes and the adapter is not reset. An empty
		// array with a logged-in user seeds the history with that user.
		if (mArray != null) {
			if (mArray.length() > 0) {
				JsonParser.parseCacheJsonFile(mArray, userList);
			} else {
				if (AppUtils.isUserLoggedIn()) {
					Log.e("ActivitySettingsMain",
							"refreshUserInfo---> no user history,add it");
					addCurrentUser();
					writeJsonFile();
				}
			}
			// Slots are recycled and the data invalidated so the list rebuilds its rows from the
			// updated userList.
			userAdapter.recycleSlots();
			userAdapter.notifyDataSetInvalidated();
		}
	}

	public void onClick(View view) {
		if (view == this.newUserButton) {
			startLoginActivity((String) null, (String) null);
		} else {
			if (view == this.commonSetView) {
				Intent intent = new Intent(context,
						ActivitySettingsCommon.class);
				context.startActivity(intent);
			} else if (view == this.weatherCityView) {
				Intent intent = new Intent(context,
						ActivitySettingsWeather.class);
				context.startActivity(intent);
			} else {
				if (view == this.wallPaperView) {
					Intent intent = new Intent(context,
							ActivitySettingsWallPaper.class);
					Activity activity = (Activity) context;
					// Only the wallpaper screen is started for a result; the other tiles use plain
					// startActivity.
					activity.startActivityForResult(intent,
							wallPaperRequestCode);
				} else {
					if (view == this.speedTestView) {
						Intent intent = new Intent(context, ActivityNetSpeed.class);
						context.startActivity(intent);
					}
				}
			}
		}
	}

	public void onFocusChange(View view, boolean hasFocus) {

		if (hasFocus) {

			if (view == loginHistoryList) {
				setFocusImage(loginHistoryList.getSelectedView());
			} else {

				if (isSettingsItem(view)) {
					// Scales to 110% around the tile's center over 100 ms. setFillAfter keeps it
					// enlarged, and bringToFront draws it over its neighbors.
					ScaleAnimation animation = new ScaleAnimation(1.0f, 1.1f,
							1.0f, 1.1f, view.getWidth() / 2,
							view.getHeight() / 2);
					animation
							.setAnimationListener(new FocusScaleAnimationListener(
									this, view, (byte) 0));
					animation.setFillAfter(true);
					animation.setDuration(100);
					view.clearAnimation();
					view.startAnimation(animation);
					view.bringToFront();
					setFocusImage(view);
				} else {
					if (view == newUserButton) {
						if (firstFocus) {
							firstFocus = false;
							// First focus uses a fixed rectangle at (97, 299), 347 by 99, instead
							// of measuring the button.
							focusFrame.moveTo(68 + 29, 264 + 35, 347, 99, view);
						} else {
							setFocusImage(view);
						}
					}
				}

			}

		} else {

			// Clearing the animation and resetting the scale undoes the fill-after enlargement
			// when focus leaves.
			view.clearAnimation();
			view.setScaleX(1.0F);
			view.setScaleY(1.0F);
		}
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		UserInfo userInfo = (UserInfo) adapter.getItem(position);
		String selectUserName = userInfo.getUserName();
		String selectUserPwd = userInfo.getUserPwd();
		String currentUserName = AccountManager.getInstance().getUserName();
		// Matches on user name, not id. The chosen user being the current one asks to log out;
		// another logged-in name asks to switch with the chosen name and password; with no one
		// logged in, the login screen opens with those values filled in.
		if (selectUserName.equals(currentUserName)) {
			final CommAlertDialog dialog = new CommAlertDialog(context, true);
			dialog.setMessage("是否退出当前用户(" + selectUserName + ")？");
			dialog.setConfirmClickListener(new HomeReturnClickListener(this,
					dialog));
			dialog.show();
		} else if (!AccountManager.getInstance().getUserName().equals("")) {
			final CommAlertDialog dialog = new CommAlertDialog(context, true);
			dialog.setMessage("是否使用(" + selectUserName + ")切换账户，当前用户:"
					+ AccountManager.getInstance().getUserName());
			dialog
					.setConfirmClickListener(new DialogConfirmClickListener(
							this, dialog, selectUserName, selectUserPwd));
			dialog.show();
		} else {
			startLoginActivity(selectUserName, selectUserPwd);
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// The frame follows the selection only while the list holds focus, so selection changes
		// made elsewhere do not move it.
		if (parent.hasFocus()) {
			setFocusImage(parent.getSelectedView());
		}
		
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
	
}
