/*
 * Abstract paged grid screen for history and collection records. onCreate shows a wait layout,
 * then either renders items from loadLocalItems or downloads the first page of LINK. renderContent
 * inflates the record layout once and wires the grid, buttons and focus frame. handleMessage
 * drives paging, retries, thumbnails, the clock and first-item focus. The refreshing flag acts as
 * an edit mode where items can be checked, and deleteSelected removes them through HistoryManager
 * or CollectionManager depending on mode. Menu and Back toggle the menu frame and leave edit mode
 * before the activity finishes.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.AppUtils;
import com.solraren.common.CollectionManager;
import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.common.HistoryManager;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityGridBase extends ActivityBase {
	private final String logTag = "ActivityGridBase";
	private final int MSG_PAGE_LOAD = 0x200;
	private final int MSG_UPDATE_TIME = 0x201;
	private final int MSG_REFRESH_FOCUS = 0x202;
	private final int MSG_FIRST_ITEM = 0x203;
	/**
	 * mode starts as listMode. loadData and deleteSelected treat listMode as history and any other
	 * value as collections.
	 */
	private final int listMode = 1;
	private final int gridMode = 2;
	/**
	 * Filled by loadLocalItems. deleteSelected reads it by the same index as adapter.checkedFlags,
	 * so the two must stay aligned.
	 */
	List items = new ArrayList<Object>();
	String playingLabel = "播放至 ";
	GridView gridView = null;
	FrameLayout menuFrame;
	Button cleanButton, editButton, deleteButton;
	private LinearLayout progressLayout;
	int maxPage = 0;
	int currentPage = 0;
	boolean refreshing = false;
	PageGridAdapter adapter = null;
	private ListView leftList = null;
	private FrameLayout recordLayout;
	private TextView timeView = null;
	private String pageUrl;
	private String link;
	private String title;
	private LinearLayout menuLayout;
	private boolean deleting;
	int mode = listMode;
	private int retryCount;
	private GridItemClickListener itemClickListener = null;
	private boolean viewsInflated = false;
	FocusMover focusHelper = null;

	// Moves the focus frame around the given view
	private void showFocusImage(View view) {

		int[] res = new int[2];
		view.getLocationOnScreen(res);
		int w, h;
		int x, y;
		// The frame grows by 22+27 horizontally and 19+30 vertically around the view's screen
		// position. For example, an 80x60 view at (100,200) gives x=78, y=181, w=129, h=109.
		w = view.getWidth() + 22 + 27;
		h = view.getHeight() + 19 + 30;
		x = res[0] - 22;
		y = res[1] - 19;
		Log.e(logTag, "setFocusImage---> x: " + x + "  y:" + y + "  width:" + w
				+ "  height:" + h);
		if (view == cleanButton || view == editButton || view == deleteButton) {

		} else {
			// Views other than the three menu buttons get a tighter frame, so the same example
			// becomes x=100, y=180, w=85, h=80.
			x = x + 22;
			y = y - 1;
			w = w - 44;
			h = h - 29;
		}
		focusHelper.moveTo(x, y, w, h, view);

	}

	// Flips the checked state of the item at the given position
	static void toggleItemChecked(ActivityGridBase base, int position) {
		// The new state is the opposite of the adapter's current flag, and notifyDataSetChanged
		// redraws the grid so the change shows.
		boolean checked = !base.adapter.isChecked(position);
		base.adapter.setChecked(position, checked);
		base.adapter.notifyDataSetChanged();
	}

	static void moveFocusImage(ActivityGridBase base, View view) {
		base.showFocusImage(view);
	}

	private void setProgressVisible(boolean visible) {
		// progressLayout exists only after renderContent has inflated the record layout, so
		// earlier calls do nothing.
		if (progressLayout == null) {
			return;
		}
		if (visible) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	private void renderContent() {
		// A page count of zero or less is raised to 1.
		if (maxPage <= 1) {
			maxPage = 1;
		}

		// setContentView replaces the wait layout from onCreate and runs only once. The first
		// MSG_UPDATE_TIME starts the one-minute clock loop.
		if (!viewsInflated) {
			setContentView(R.layout.item_record_layout);
			if (title != null) {
				((TextView) this.findViewById(R.id.item_record_title))
						.setText(title);
			}	

			timeView = (TextView) this.findViewById(R.id.item_record_time);
			progressLayout = (LinearLayout) this
					.findViewById(R.id.item_record_progressLayout);
			viewsInflated = true;
			handler.sendEmptyMessage(MSG_UPDATE_TIME);
		}

		// The first render wires the grid, its listeners and the focus helper. Later renders only
		// ask the adapter to redraw.
		if (gridView == null) {

			recordLayout = (FrameLayout) this
					.findViewById(R.id.item_record_layout);
			recordLayout.getViewTreeObserver().addOnTouchModeChangeListener(
					new GridTouchModeListener(this, (byte) 0));
			focusHelper = new FocusMover(this, recordLayout);

			gridView = (GridView) this.findViewById(R.id.item_record_gridView);

			gridView.setOnItemClickListener(itemClickListener);
			gridView.setOnItemSelectedListener(new GridItemSelectedListener(this, (byte) 0));
			gridView.setAdapter(adapter);
			gridView.setOnFocusChangeListener(new GridFocusListener2(this, (byte) 0));
			gridView.setSelection(0);
			gridView.requestFocus();

		} else {
			adapter.notifyDataSetChanged();
		}
		// The menu buttons are looked up once, and each gets its own click and key listener.
		if (cleanButton == null) {
			cleanButton = (Button) this.findViewById(R.id.item_record_clean_bt);

			cleanButton.setOnClickListener(new GridClickListener(this, (byte) 0));
			cleanButton.setOnKeyListener(new GridKeyListener2(this, (byte) 0));
			editButton = (Button) this.findViewById(R.id.item_record_edit_bt);
			editButton.setOnClickListener(new GridClickListener(this, (byte) 0));
			editButton.setOnKeyListener(new GridKeyListener2(this, (byte) 0));
			deleteButton = (Button) this.findViewById(R.id.item_record_del_bt);
			deleteButton.setOnClickListener(new GridClickListener(this, (byte) 0));
			deleteButton.setOnKeyListener(new GridKeyListener2(this, (byte) 0));
			menuFrame = (FrameLayout) this
					.findViewById(R.id.item_record_menu_frameLayout);
			menuLayout = (LinearLayout) this.findViewById(R.id.menuLl);

		}
		setProgressVisible(false);
		// Every render clears the checked flags and calls recycleThumbnails on the adapter, so
		// checks do not survive a reload.
		adapter.checkedFlags.clear();
		adapter.recycleThumbnails();
	}

	// Tells the user that there is nothing to show
	protected final void showEmptyInfo(String info) {
		CustomToast.makeInformationToast(this, info, 300);
	}

	protected final void setMode(int m) {
		this.mode = m;
	}

	@Override
	protected final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// When arg2 is 1, code 36865 ends in showSystemError. Code 36866 re-requests pageUrl
			// while ++retryCount stays below 3. After MSG_PAGE_LOAD resets the count to 0, two
			// re-requests go out and the third 36866 hides the progress and shows a toast.
			if (msg.arg1 == 36865) {
				if (msg.arg2 == 1) {
					showSystemError("数据解析错误！");
				}
			} else if (msg.arg1 == 36866) {
				if (msg.arg2 == 1) {
					if (pageUrl != null && ++retryCount < 3) {
						downloadString2(pageUrl, 1);
					} else {
						setProgressVisible(false);
						Toast.makeText(this, "获取数据失败!", 2000).show();
					}
				}

			}
			break;
		case 0x02:
			if (msg.arg1 == 36865) {
				Bitmap bitmap = (Bitmap) msg.obj;
				// arg2 carries the item index. If setThumbnail returns false the bitmap is
				// recycled here so its memory is freed at once.
				int index = msg.arg2;
				if (adapter != null) {
					if (adapter.setThumbnail(index, bitmap)) {
						adapter.notifyDataSetChanged();
					} else {
						bitmap.recycle();
					}
				}
			}
			break;
		case MSG_PAGE_LOAD:
			setProgressVisible(true);
			// The next page is loaded only while currentPage is below maxPage. The page parameter
			// is set on link, and retryCount restarts for the new URL.
			if (currentPage < maxPage) {
				currentPage++;
				String s = AppUtils.setUrlParam(link, "page",
						Integer.toString(currentPage));
				pageUrl = s;
				retryCount = 0;

				downloadString2(s, 1);
			}
			break;

		case MSG_UPDATE_TIME:
			// Removing pending copies first keeps a single update queued. It then repeats every
			// 60000 ms, one minute.
			handler.removeMessages(MSG_UPDATE_TIME);
			timeView.setText(AppUtils.getTimeText());
			handler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 60000);
			break;
		case MSG_REFRESH_FOCUS:
			if (1 == msg.arg2) {
				Log.e(logTag, "MESSAGE_REFRESH_FOCUS_IMG---> START.........");
				AbsoluteLayout.LayoutParams pa = (AbsoluteLayout.LayoutParams) msg.obj;
				if (50 > SystemClock.currentThreadTimeMillis()
						- focusHelper.getStartTime()) {
					SystemClock.currentThreadTimeMillis();
					focusHelper.getStartTime();
				}
			}
			break;
		case MSG_FIRST_ITEM:
			// Polls every 20 ms until the grid has a selected view at position 0, then moves the
			// focus frame onto it. Nothing happens if another position is selected.
			handler.removeMessages(MSG_FIRST_ITEM);
			Log.e(logTag, "FLAG_GET_FIRST_ITEM---> position: "
					+ gridView.getSelectedItemPosition());
			if (gridView.getSelectedItemPosition() == 0) {
				Log.e(logTag, "FLAG_GET_FIRST_ITEM--->step1");
				if (gridView.getSelectedView() == null) {
					Log.e(logTag, "FLAG_GET_FIRST_ITEM--->step2");
					handler.sendEmptyMessageDelayed(MSG_FIRST_ITEM, 20);
				} else {
					Log.e(logTag, "FLAG_GET_FIRST_ITEM--->step3");
					showFocusImage(gridView.getSelectedView());
				}
			}
			break;
		default:
			break;
		}
	}

	protected abstract boolean loadLocalItems(List items);

	protected abstract boolean openItem(List items, int position);

	protected final void reloadItems() {
		items.clear();
		// Renders only when loadLocalItems reports success. Otherwise the list stays empty and the
		// screen is unchanged.
		if (loadLocalItems(items)) {
			Log.e(logTag, "notifyLocalDataChanged--->mItemIntroLst length: " + items.size());
			renderContent();
		}
	}

	protected final void startRefresh() {
		// Enters edit mode once. onKeyDown then offers only the delete button, and onBackPressed
		// leaves the mode and clears the checks.
		if (refreshing == false) {
			refreshing = true;
			adapter.notifyDataSetChanged();
		}
	}

	protected final void loadData() {
		// Clears every record of the current mode, then reloads the local list only when no user
		// is logged in.
		if (listMode == mode) {
			HistoryManager.clearHistory(this);
		} else {
			CollectionManager.clearCollections(this);
		}
		if (!AppUtils.isUserLoggedIn()) {
			reloadItems();
		}
	}

	protected final void deleteSelected() {
		int size = adapter.checkedFlags.size();
		boolean notSelected = true;
		// Looks for any true entry in checkedFlags before building the id lists.
		for (int i = 0; i < size; i++) {
			if ((Boolean) adapter.checkedFlags.get(i)) {
				notSelected = false;
				break;
			}
		}
		if (notSelected == true) {
			// With nothing checked, only an informational toast is shown and nothing is deleted.
			CustomToast.makeInformationToast(this, getString(R.string.del_error), 300);
		} else {
			deleting = true;
			String id = "";
			String ids = "";
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					if ((Boolean) adapter.checkedFlags.get(i)) {
						MediaItem item = (MediaItem) items.get(i);
						MediaItem pukeMediaItem = item;
						// Each checked item adds its record id to id and its first episode's id to
						// ids. Both are comma-joined, so record ids r1 and r2 give id "r1,r2".
						String pageNos = pukeMediaItem.info.getRecordId();
						String episodeIds = ((Episode) pukeMediaItem.subItems
								.get(0)).getId();
						id = id + pageNos;
						ids = ids + episodeIds;
						id = id + ",";
						ids = ids + ",";
						Log.e(logTag, "delChoosedItems---->record id: " + id);
					}
				}
				// At least one item is checked here, so both strings end in a comma that is cut
				// off.
				id = id.substring(0, id.length() - 1);
				ids = ids.substring(0, ids.length() - 1);
				// Both managers receive the episode id list before the record id list.
				if (mode == listMode) {
				    HistoryManager.deleteHistoryRecord(this, ids, id);
				} else {
					CollectionManager.removeCollections(this, ids, id);
				}
				if (!AppUtils.isUserLoggedIn()) {
					reloadItems();
				}
			}
			deleting = false;
		}
	}

	public final boolean isDeleting() {
		return deleting;
	}

	@Override
	public void onBackPressed() {

		// Back first closes an open menu, then leaves edit mode, and only after that finishes with
		// a slide-out animation.
		if (menuFrame != null && menuFrame.getVisibility() == View.VISIBLE) {
			menuFrame.setVisibility(View.INVISIBLE);
			focusHelper.setImageVisibility(View.INVISIBLE);
		} else if (refreshing == true) {
			refreshing = false;
			adapter.clearChecked();
			adapter.notifyDataSetChanged();
		} else {
			// 清除消息
			handler.removeCallbacksAndMessages(null);
			// Dropping pending messages first stops the repeating clock update from running after
			// the screen closes.
			handler = null;
			finish();
			overridePendingTransition(R.anim.activity_left_in,
					R.anim.activity_right_out);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The thread is raised to display priority before any layout is built.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);
		AppUtils.loadConfig(this);
		// The wait layout stays until renderContent swaps in the record layout.
		setContentView(R.layout.wait);

		itemClickListener = new GridItemClickListener(this, (byte) 0);
		adapter = new PageGridAdapter(this);

		Intent intent = getIntent();
		String link = intent.getStringExtra("LINK");
		String title = intent.getStringExtra("TITLE");
		if (title != null) {
			this.title = title;
		}

		// Without a LINK extra the link field is kept as it is.
		if (link == null) {
			link = this.link;
		} else {
			this.link = link;
		}
		currentPage = 1;
		maxPage = 1;
		// Local items are rendered at once. Otherwise page 1 of link is requested on channel 1.
		if (loadLocalItems(items)) {
			renderContent();
		} else {
			downloadString2(link, 1);
		}
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			// Thumbnails are recycled before super.onDestroy releases the helpers.
			adapter.recycleThumbnails();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		switch (key) {

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (gridView != null) {
				gridView.requestFocus();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (leftList != null) {
				leftList.requestFocus();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// getRepeatCount() == 0 ignores auto-repeat while Menu is held. The key is consumed
			// only once menuFrame exists.
			if (event.getRepeatCount() == 0 && menuFrame != null) {
				if (menuFrame.getVisibility() == View.VISIBLE) {
					focusHelper.setImageVisibility(View.INVISIBLE);
					menuFrame.setVisibility(View.INVISIBLE);

				} else {
					menuFrame.setVisibility(View.VISIBLE);
					// In edit mode the menu shows only the delete button. Otherwise it shows
					// menuLayout with the clean button focused and hides delete.
					if (refreshing) {
						menuLayout.setVisibility(View.GONE);
						deleteButton.setVisibility(View.VISIBLE);
						deleteButton.requestFocus();
						showFocusImage(deleteButton);
					} else {
						deleteButton.setVisibility(View.INVISIBLE);
						menuLayout.setVisibility(View.VISIBLE);
						cleanButton.requestFocus();
						showFocusImage(cleanButton);

					}
				}
				return true;
			}
			break;
		}
		return super.onKeyDown(key, event);
	}
}
