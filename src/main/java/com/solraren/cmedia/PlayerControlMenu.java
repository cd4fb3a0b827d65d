/*
 * Shows a full-screen popup of option groups over the video. The groups are episode, quality,
 * source line and screen mode, plus collect for media that have an id. A single ListView moves
 * under the selected group and lists that group's choices. show rebuilds the groups from the
 * shared PlayState, selects the group matching groupId and starts the hide and clock timers.
 * handleKey then cycles groups with left/right, passes up/down to the list, and applies the
 * focused choice on enter through onItemClick. ControlMenuHandler runs the delayed callbacks, and
 * hide cancels them all.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.Category;
import com.solraren.common.MkVideoView;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.model.Episode;
import com.solraren.model.PlayState;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

// 左 / 右键弹出的菜单，可切换线路清晰度、剧集或缩放等。
public final class PlayerControlMenu implements AdapterView.OnItemClickListener{
	private final String logTag = "ViewMediaPlaybackControlMenu";
	
	Context context = null;
	/**
	 * Shared with CollectItem, which toggles it and reports each change through listener.
	 */
	boolean isCollected = false;
	private MkVideoView videoView = null;
	private View menuView = null;
	private PopupWindow popupWindow = null;
	
	SearchUrlClient playSource = null;
	
	/**
	 * Set by show so the first placement after opening skips the slide animation.
	 */
	private boolean suppressAnimation = false;
	LayoutInflater inflater = null;

	private final int menuWidth = 1280;
	private final int menuHeight = 720;
	private final int menuX = 0;
	private final int menuY = 0;
	
	int groupIndex = 0, rowIndex = 1;
	private final int itemWidth = 150, itemHeight = 240;

	int selectionIndex = 0;
	RelativeLayout itemContainer = null;
	List menuItems = new ArrayList();
	/**
	 * Index into menuItems of the group whose choices the list shows.
	 */
	int selectedIndex = 0;
	private TextView titleText = null;		// 视频名称
	private TextView timeText = null;		// 当前时间

	ListView menuListView = null;
	private MenuAdapter2 menuAdapter = null;

	/**
	 * Codes handled by ControlMenuHandler: hide, clock refresh and list scroll.
	 */
	private final int msgHideMenu = 256, msgUpdateTime = 257, msgScrollList = 258, hideDelayMs = 15000;
	PlayerMenuListener listener = null;
	private Handler handler = new ControlMenuHandler(this);
	
	// 左 / 右键控制菜单逻辑
	public PlayerControlMenu(Context context, MkVideoView videoView, boolean isCollected) {
		this.context = context;
		this.videoView = videoView;
		this.isCollected = isCollected;
		
		inflater = ((Activity) this.context).getLayoutInflater();
		// 设置菜单区域
		menuView = inflater.inflate(R.layout.media_playback_control_menu, null);

		itemContainer = (RelativeLayout)menuView.findViewById(R.id.mediaControlMenuArea);
		titleText = (TextView)menuView.findViewById(R.id.mediaControlMenuTitle);
		timeText = (TextView)menuView.findViewById(R.id.mediaControlMenuTime);
		menuListView = (ListView)menuView.findViewById(R.id.mediaControMenuListView);
		menuAdapter = new MenuAdapter2(this, (byte) 0);
		menuListView.setOnItemClickListener(this);
		
		popupWindow = new PopupWindow(menuView, menuWidth, menuHeight, false);
	}
	
	/**
	 * Moves and resizes the list to sit under the selected group, then slides it in from the old
	 * x. Going from x 300 to 150 starts the animation at +150 and ends at 0. Fewer than 12 entries
	 * wrap the height; more fill the parent. Message 258 restores the list's selection 200 ms
	 * later, after the adapter redraws.
	 */
	private void scrollToSelected() {
		// force adapter to update
		menuAdapter.notifyDataSetInvalidated();

		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) menuListView.getLayoutParams();
		int oldX = params.x;
		params.x = ((MenuItem)menuItems.get(selectedIndex)).leftOffset;
		params.width = ((MenuItem)menuItems.get(selectedIndex)).width;
		if (menuAdapter.getCount() < 12)
			params.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
		else
			params.height = AbsoluteLayout.LayoutParams.MATCH_PARENT;
		menuListView.setLayoutParams(params);

		if (suppressAnimation)
			suppressAnimation = false;
		else {
			TranslateAnimation animation = new TranslateAnimation(oldX - params.x, 0, 0, 0);
			animation.setDuration(200);
			menuListView.startAnimation(animation);
		}
		
		menuListView.requestFocus();
		
		handler.sendEmptyMessageDelayed(msgScrollList, 200);
	}
	
	private void resetHideTimer() {
		handler.removeMessages(msgHideMenu);
		handler.sendEmptyMessageDelayed(msgHideMenu, hideDelayMs);
	}
	
	/**
	 * Re-posts itself every 60 s so the clock stays current until hide clears the handler.
	 */
	final void refreshTime() {
		timeText.setText(AppUtils.getTimeText());
		
		handler.removeMessages(msgUpdateTime);
		handler.sendEmptyMessageDelayed(msgUpdateTime, 60000L);
	}
	
	
	// 构建当前菜单项。
	private void buildMenuItems() {
		// Detaches the old group views from the container before the list is cleared.
		for (MenuItem item : (List<MenuItem>) menuItems)
			itemContainer.removeView(item.view);
		menuItems.clear();

		// count is the largest item count over all cached categories; the episode group appears
		// only when some category has more than one entry.
		int count = 0;
		if (PlayState.cache != null)
			for (String key : (Set<String>) PlayState.cache.keySet()) {
				count = Math.max(count, ((Category) PlayState.cache.get(key)).items.size());
			}
		
		// episode选择菜单
		if (count > 1) {
			MenuItem episodeItem = new EpisodeMenuItem(this, menuItems.size());
			episodeItem.refreshSubtitle();
			menuItems.add(episodeItem);
		}
		
		// Each item receives its list position as its index, so the order of the adds fixes the
		// indices.
		MenuItem qualityChooseItem = new QualityMenuItem(this, menuItems.size());
		qualityChooseItem.refreshSubtitle();
		menuItems.add(qualityChooseItem);
		
		// 线路选择菜单
		if (PlayState.cache != null) {
			MenuItem resourceMenuItem = new ResourceMenuItem(this, menuItems.size());
			resourceMenuItem.refreshSubtitle();
			menuItems.add(resourceMenuItem);
		}

		MenuItem screenModeItem = new ScreenModeMenuItem (this, menuItems.size());
		screenModeItem.refreshSubtitle();
		menuItems.add(screenModeItem);

		String mediaId = PlayState.player.getMediaId();
		final boolean show_collent_menu;
		// Collect is offered only when the current media has a non-empty id.
		if(mediaId != null &&  mediaId.length() > 0) {
			show_collent_menu = true;
		} else {
			show_collent_menu = false;
		}
		if(show_collent_menu) {
			MenuItem mCollect = new CollectItem(this, menuItems.size());
			mCollect.refreshSubtitle();
			menuItems.add(mCollect);
		}
	}

	public final void setListener(PlayerMenuListener listener) {
		this.listener = listener;
	}

	public final void show(SearchUrlClient playSource, int groupId) {
		this.playSource = playSource;
		this.suppressAnimation = true;
		selectionIndex = 0;
		resetHideTimer();

		// For multi-episode media, the current episode's title is appended. If reading the cache
		// fails, for example because it is null, the plain title set just before stays.
		try {
			String playingVideoName = PlayState.player.getTitle();
			titleText.setText(playingVideoName);
			if(((Category) PlayState.cache.get(PlayState.currentUrl)).items.size() >1) {
				playingVideoName += " " + ((Episode) ((Category) PlayState.cache.get(PlayState.currentUrl)).items.get(PlayState.currentIndex)).getTitle();
			}
			titleText.setText(playingVideoName);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		refreshTime();

		buildMenuItems();

		// Selects the group whose typeCode equals groupId. With no match, or a negative groupId,
		// the first group is selected.
		if (groupId >= 0) {
			for (int i = 0; i < menuItems.size(); i++) {
				if (((MenuItem)menuItems.get(i)).typeCode == groupId) {
					selectedIndex = i;
					break;
				}
				selectedIndex = 0;
			}
		} else
			selectedIndex = 0;

		// The adapter is set before scrollToSelected so the invalidate and the placement apply to
		// the rebuilt groups.
		menuListView.setAdapter(menuAdapter);
		scrollToSelected();

		popupWindow.setAnimationStyle(R.style.PlayerControlMenuPopupAnimation);
		popupWindow.showAtLocation(videoView, Gravity.NO_GRAVITY, menuX, menuY);
		popupWindow.update();
	}
	
	public final boolean isShowing() { return popupWindow.isShowing(); }
	
	/**
	 * Every key restarts the hide timer. Back reports handled only while showing and does not hide
	 * the popup here; unlisted keys return false.
	 */
	public final boolean handleKey(int keyCode, KeyEvent event) {
		boolean result = false;

		resetHideTimer();

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if(popupWindow.isShowing()) {
					result = true;
				}
	            break;
	            
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				menuListView.dispatchKeyEvent(event);
				result = true;
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT: // move to next item
				// Left moves to the next group and right to the previous one, both wrapping: with
				// 4 groups, right from 0 gives (0 - 1 + 4) % 4 = 3.
				selectedIndex = (selectedIndex + 1) % menuItems.size();
				scrollToSelected();
				result = true;
				break;
				
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: // choose selected item
				// Enter applies the list's focused row as if it had been clicked.
				onItemClick(null, null, menuListView.getSelectedItemPosition(), 0);
				result = true;
				break;
				
			case KeyEvent.KEYCODE_DPAD_RIGHT: // move to previous item
				selectedIndex = (selectedIndex - 1 + menuItems.size()) % menuItems.size();
				scrollToSelected();
				result = true;
				break;
		}

		return result;
	}

	public final void hide() {
		handler.removeCallbacksAndMessages(null);
		popupWindow.dismiss();
	}
	

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		
		// Applies the choice to the selected group, redraws the list and updates the group's
		// subtitle; an exception in any step is ignored.
		try {
			((MenuItem)menuItems.get(selectedIndex)).onItemSelected(position);
			menuAdapter.notifyDataSetChanged();
			((MenuItem)menuItems.get(selectedIndex)).refreshSubtitle();
		} catch (Exception e) {}
	}
}
