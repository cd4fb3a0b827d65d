/*
 * A single horizontally scrolling row of picture items, built as a GridView inside a
 * HorizontalScrollView, with a hidden title and logo row above it. pictureItems feed
 * LineViewAdapter; items in pendingItems are moved across one at a time as the selection nears the
 * end of the row. Selection changes scroll the view by whole columns, keeping a window of
 * visibleCount columns that starts at firstVisible. Pictures load through downloadQueue, a list of
 * positions. enqueue starts processQueue when the queue goes from empty to one entry. processQueue
 * hands one item's smallPic, position and handler to imageLoader.request, or posts MSG_LOAD_NEXT
 * to retry later.
 */
package com.solraren.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class XHorizontalLineView extends LinearLayout implements
		android.widget.AdapterView.OnItemSelectedListener {
	private final int gridPadding = 50;

	private GridView gridView = null;
	LineViewAdapter pictureAdapter = null;
	private HorizontalScrollView scrollView = null;
	private TextView titleView = null;
	private ImageView logoView = null;

	int itemBaseWidth = 120;
	int itemHeight = 190;

	private int visibleCount = 7;

	/**
	 * Width of one grid column in pixels, 120 + 50 = 170, used to turn column counts into scroll
	 * offsets.
	 */
	int columnWidth = itemBaseWidth + gridPadding;

	private AccountHelper imageLoader = null;

	private LayoutInflater inflater = null;

	List pictureItems = new ArrayList();
	/**
	 * Index of the first column inside the scroll window.
	 */
	private int firstVisible = 0;
	private List pendingItems = new ArrayList();
	private boolean debug = false;
	/**
	 * Positions in pictureItems waiting for a picture; enqueue keeps them free of duplicates.
	 */
	private List downloadQueue = new ArrayList();
	private final int MSG_LOAD_NEXT = 0x303;

	private Handler handler = new LineViewHandler(this);

	public XHorizontalLineView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	private void initialize() {

		// The view tree is built only once; imageLoader and inflater are likewise created only
		// when missing.
		if (null == gridView) {
			setOrientation(LinearLayout.VERTICAL);

			LinearLayout tableWrap = new LinearLayout(getContext());
			tableWrap.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			tableWrap.setOrientation(LinearLayout.HORIZONTAL);
			tableWrap.setGravity(Gravity.CENTER_VERTICAL);
			addView(tableWrap);
			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 0, 20, 0);

				titleView = new TextView(getContext());
				titleView.setLayoutParams(params);
				titleView.setTextSize(24);
				titleView.setTextColor(0xFFFFFFFF);
				titleView.setVisibility(View.GONE);
				tableWrap.addView(titleView);
			}

			{
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(0, 2, 40, 0);

				logoView = new ImageView(getContext());
				logoView.setLayoutParams(params);
				logoView.setScaleType(ImageView.ScaleType.FIT_XY);
				logoView.setVisibility(View.GONE);
				tableWrap.addView(logoView);
			}

			{
				scrollView = new HorizontalScrollView(getContext());
				scrollView
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				addView(scrollView);

				LinearLayout horizontalWrap = new LinearLayout(getContext());
				horizontalWrap.setLayoutParams(new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT));
				scrollView.addView(horizontalWrap);
				scrollView.setSmoothScrollingEnabled(true);
				scrollView.setHorizontalFadingEdgeEnabled(true);
				scrollView.setFadingEdgeLength(200);
				scrollView.setHorizontalScrollBarEnabled(false);
				scrollView.setScrollbarFadingEnabled(false);

				gridView = new GridView(getContext());
				gridView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT));
				gridView.setStretchMode(GridView.STRETCH_SPACING);
				gridView.setHorizontalSpacing(10);
				gridView.setVerticalSpacing(10);
				gridView.setGravity(Gravity.CENTER);
				gridView.setOnItemSelectedListener(this);
				gridView.setSelector(R.drawable.lineview_selected_bg);
				gridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				pictureAdapter = new LineViewAdapter(this);
				gridView.setAdapter(pictureAdapter);
				horizontalWrap.addView(gridView);
			}

		}
		if (null == imageLoader) {
			imageLoader = new AccountHelper();
			imageLoader.start();
		}
		if (null == inflater) {
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}
		columnWidth = itemBaseWidth + gridPadding;
		gridView.setColumnWidth(columnWidth);

	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		// Near the end (last 3 positions), one pending item is appended. For example, with 10
		// items, selecting position 7 moves one item across.
		if (position >= pictureItems.size() - 3 && pendingItems.size() > 0) {
			pictureItems.add((LineItem) pendingItems.get(0));
			pendingItems.remove(0);
			pictureAdapter.notifyDataSetChanged();
		}
		if (pictureItems.size() > visibleCount) {
			// Keeps the selection as the last visible column. For example, firstVisible 0 and
			// position 7 give firstVisible 1 and scrollTo(170).
			if ((position - firstVisible) >= visibleCount) {
				firstVisible = position - visibleCount + 1;
				scrollView.scrollTo(firstVisible * columnWidth, 0);
			} else if (position < firstVisible) {
				if (firstVisible > 0) {
					firstVisible--;
					scrollView.scrollTo(firstVisible * columnWidth, 0);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	// Loads the next queued picture, preferring visible positions with fewer than 3 tries
	final void processQueue() {
		// Drops any scheduled retry so that at most one MSG_LOAD_NEXT is pending.
		handler.removeMessages(MSG_LOAD_NEXT);
		if (downloadQueue.size() > 0) {
			if (imageLoader != null) {
				int thisPosition = -1;
				for (int i = 0; i < downloadQueue.size(); i++) {
					int q = (Integer) downloadQueue.get(i);
					if (q >= firstVisible && q < firstVisible + visibleCount) {
						LineItem litem = (LineItem) pictureItems.get(q);
						if (litem.count < 3) {
							thisPosition = q;
							break;
						}
					}
				}
				if (thisPosition < 0) {
					for (int i = 0; i < downloadQueue.size(); i++) {
						int q = (Integer) downloadQueue.get(i);
						LineItem lit = (LineItem) pictureItems.get(q);
						if (lit.count < 3) {
							thisPosition = q;
							break;
						}
					}
					// No queued item has a count below 3, so the queue is checked again after 2000
					// ms.
					if (thisPosition < 0) {
						handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, 2000);
						return;
					}
				}
				if (imageLoader != null) {
					imageLoader.request(handler,
							((LineItem) pictureItems.get(thisPosition)).smallPic,
							thisPosition, 2);
				}
			} else {
				// No loader yet, so the queue is checked again after 300 ms.
				handler.sendEmptyMessageDelayed(MSG_LOAD_NEXT, 300);
			}
		}
	}

	/**
	 * Removes only the first matching position; synchronized together with enqueue on this view.
	 */
	final synchronized void removeFromQueue(int req) {
		for (int i = 0; i < downloadQueue.size(); i++) {
			int tmp = (Integer) downloadQueue.get(i);
			if (req == tmp) {
				downloadQueue.remove(i);
				break;
			}
		}
	}

	protected final synchronized void enqueue(int position) {
		for (int i = 0; i < downloadQueue.size(); i++) {
			int tmp = (Integer) downloadQueue.get(i);
			if (position == tmp) {
				return;
			}
		}
		downloadQueue.add(position);
		// A queue that already had entries is not restarted here, so the new position waits for
		// the next processQueue run.
		if (downloadQueue.size() == 1) {
			processQueue();
		}
	}

	protected final void downloadPicture3(String url, int position) {
		// Queueing is by position only; the url appears only in the debug log, and processQueue
		// reads smallPic from the item.
		enqueue(position);
		if (debug) {
			Log.d("XHorizontalLineView",
					"downloadPicture(" + url + ", " + position + ")");
		}
	}
}
