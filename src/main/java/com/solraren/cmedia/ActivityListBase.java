/*
 * Base for two-pane category screens: a class list beside a media grid that loads page by page.
 * onCreate shows a wait layout and downloads the category index named by the "LINK" extra.
 * handleMessage parses it with parseClasses, switches to layout_list and selects the first class.
 * That class's page 1 is then fetched and parsed into mediaList by parseMedia. MSG_LOAD_MORE
 * fetches further pages of the selected class, and failed page downloads are retried from
 * currentUrl. Subclasses supply URL building, parsing, the cache check and the page count.
 */
package com.solraren.cmedia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.model.CategoryItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ActivityListBase extends ActivityBase {
	private final int MSG_LOAD_MORE = 0x200;

	List classList = new ArrayList();
	List mediaList = new ArrayList();

	private ListView classListView = null;
	private GridView gridView = null;
	private TextView titleView = null;
	private String title = "";

	private ListItemClickDispatcher classClickListener = null;
	private ListItemClickHandler gridClickListener = null;

	private GridPageAdapter gridAdapter = null;

	private LinearLayout progressLayout = null;

	int pageCount = 0;
	int currentPage = 0;
	private String currentUrl = null;
	private int retryCount = 0;
	
	private int selectedClass = 0;

	@Override
	protected final void handleMessage(final Message msg) {
		String link = null;

		switch (msg.what) {
		case MSG_LOAD_MORE: {
			// Nothing happens on the last page; otherwise the next page URL becomes currentUrl
			// with a fresh retry budget.
			if (currentPage < pageCount) {
				setProgressVisible(true);
				currentPage++;
				link = buildPageUrl((CategoryItem) classList.get(selectedClass), currentPage);
				link = AppUtils.resolveUrl(link);
				currentUrl = link;
				retryCount = 0;
				downloadString2(link, 1);
			}

			break;
		}

		// bitmap loaded
		case 2: {
			Bitmap bmp = (Bitmap) msg.obj;
			int index = msg.arg2;

			if (null != gridAdapter) {
				if (gridAdapter.setBitmap(index, bmp)) {
					gridAdapter.notifyDataSetChanged();
				} else {
					// The adapter did not take this bitmap, so it is recycled at once instead of
					// being kept.
					bmp.recycle();
				}
			}

			break;
		}

		// download result
		case 1: {
			switch (msg.arg1) {
			case 36866: {
				switch (msg.arg2) {
				case 0:
					showSystemError("下载失败,请重试！");
					break;

				case 1: {
					if (null != currentUrl) {
						// retryCount is reset to 0 for each new request. Failures 1 and 2 download
						// currentUrl again, and the third hides the progress bar and shows a
						// toast, so a page is tried three times.
						if (++retryCount < 3) {
							downloadString2(currentUrl, 1);
							break;
						}
					}

					setProgressVisible(false);
					Toast.makeText(this, "获取数据失败!", 2000).show();

					break;
				}
				}

				break;
			}

			case 36865: {
				switch (msg.arg2) {
				case 0: {
					String str = (String) msg.obj;

					if (parseClasses(classList, str)) {
						// The class index replaces the wait layout; progressLayout is found only
						// here, and setProgressVisible relies on it.
						setContentView(R.layout.layout_list);

						classListView = (ListView) findViewById(R.id.SingerClassList);
						classListView.setOnItemClickListener(classClickListener);
						classListView.setAdapter(new ListPageAdapter(this));
						classListView.requestFocus();

						progressLayout = (LinearLayout) findViewById(R.id.ProgressLayout);

						selectClass(0);
					}

					break;
				}

				case 1: {
					String str = (String) msg.obj;

					if (parseMedia(mediaList, str)) {
						// pageCount is refreshed only when the parsed page produced items.
						if (mediaList.size() > 0)
							pageCount = getPageCount();

						// The first media result wires up the grid; later results only tell the
						// adapter that rows changed.
						if (null == gridView) {
							gridView = (GridView) findViewById(R.id.SingerGrid);
							gridView.setOnItemClickListener(gridClickListener);
							gridView.setAdapter(gridAdapter);
						} else {
							gridAdapter.notifyDataSetChanged();
						}

						setProgressVisible(false);
					}

					break;
				}
				}

				break;
			}
			}

			break;
		}
		}

	}

	protected abstract String buildPageUrl(CategoryItem category, int page);

	protected abstract boolean isCached(CategoryItem category);

	protected abstract boolean hasPage(List mediaList, int page);

	protected abstract boolean parseClasses(List list, String data);

	protected abstract int getPageCount();

	protected abstract boolean parseMedia(List list, String data);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Sets the calling thread, the one running onCreate, to display priority before the
		// activity is set up.
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
		ActivityManager2.pushActivity(this);

		super.onCreate(savedInstanceState);

		AppUtils.initActivity(this);
		
		setContentView(R.layout.wait);

		// Listeners and adapter exist before the first download starts, so the result branch can
		// attach them to the views.
		classClickListener = new ListItemClickDispatcher(this);
		gridClickListener = new ListItemClickHandler(this);
		gridAdapter = new GridPageAdapter(this);

		Intent intent = getIntent();

		String link = intent.getStringExtra("LINK");

		final String tmp = intent.getStringExtra("TITLE");
		if (tmp != null)
			title = tmp;

		downloadString2(AppUtils.resolveUrl(link == null ? null : link), 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the pushActivity call in onCreate.
		ActivityManager2.finishActivity(this);
		
		if (gridAdapter != null) {
			gridAdapter.clearImages();
		}
	}

	private void setProgressVisible(boolean visible) {
		if (visible) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	final void onClassListItemClick(int index) {
		selectClass(index);
	}

	/**
	 * Out-of-range indexes are ignored, and a cached category triggers nothing here, so title,
	 * list and downloads stay as they are. Otherwise pending downloads stop and the list and
	 * images are cleared. Paging restarts at page 1 of 1 until the first result sets pageCount.
	 */
	private void selectClass(int selIndex) {
		String hrefUrl = null;
		final List cList = classList;

		if (selIndex < 0 || selIndex >= cList.size())
			return;

		CategoryItem category = (CategoryItem) cList.get(selIndex);

		if (!isCached(category)) {
			if (null == titleView) {
				// Looked up lazily because GridTitle exists only once layout_list is set.
				titleView = (TextView) findViewById(R.id.GridTitle);
			}

			titleView.setText(title + " - "
					+ ((CategoryItem) classList.get(selIndex)).getTitle());

			// Stops earlier downloads so a late result from the previous class does not land in
			// the cleared mediaList.
			stopDownloads();
			mediaList.clear();

			if (null != gridAdapter) {
				gridAdapter.clearImages();
				gridAdapter.notifyDataSetInvalidated();
			}

			currentPage = 1;
			pageCount = 1;

			selectedClass = selIndex;

			List mlist = mediaList;

			classList.get(selectedClass);
			String link = buildPageUrl((CategoryItem) classList.get(selectedClass), 1);

			link = AppUtils.resolveUrl(link);

			hrefUrl = link;
			Log.d("ActivityBase", "hrefUrl : " + hrefUrl);

			currentUrl = hrefUrl;
			retryCount = 0;

			setProgressVisible(true);

			downloadString2(hrefUrl, 1);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandle = true;
		
		switch (keyCode) {
		// Right and left move focus between the two panes once each view exists; before that the
		// key goes to super.
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			if (gridView != null) {
				gridView.requestFocus();
				return bHandle;
			}
			break;
		}
		
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			if (classListView != null) {
				classListView.requestFocus();
				return bHandle;
			}
			break;
		}
		default: {
			break;
		}
		}

		bHandle = super.onKeyDown(keyCode, event);
		
		return bHandle;
	}
}
