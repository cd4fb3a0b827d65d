/*
 * Lets the user page vertically through the media of up to nine topics parsed from the "topic"
 * intent extra. onCreate gives each topic its own AccountHelper loader and download counter,
 * starts a media download per topic and builds a tab strip with one label per topic. The up and
 * down keys change topicSelection and call showMediaList. That method hides the visible page with
 * an out animation, then either inflates the target page on its first visit or shows it again,
 * after which selectTab restyles the tabs. Loader results arrive on the shared TopicMediaHandler.
 * mediaGroups, which this class reads but never adds to, supplies page titles, items and the
 * expanded and loading flags.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.model.AccountInfo;
import com.solraren.model.JsonParser;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityItemTopicMediaList extends Activity implements AdapterView.OnItemClickListener {
	private final String tag = "ActivityItemTopicMediaList";
	private final int MSG_EXIT_DELAY = 0x1001;
	private final int MSG_LOAD_DONE = MSG_EXIT_DELAY + 1;
	private final int MSG_TAB_CHANGE = MSG_LOAD_DONE + 1;
	private final int MSG_SHOW_LIST = MSG_TAB_CHANGE + 1;
	private final int MSG_HIDE_LIST = MSG_SHOW_LIST + 1;
	/**
	 * The message codes run from 0x1001 to 0x1006; this class itself posts only MSG_HIDE_WAIT.
	 */
	private final int MSG_HIDE_WAIT = MSG_HIDE_LIST + 1;

	private AccountHelper loaders[] = null;
	/**
	 * Per-topic request counter checked by startMediaDownload; its index matches both the loader
	 * index and the topic index.
	 */
	private int downloadCounts[] = null;
	private List tempList = new ArrayList();

	FrameLayout contentLayout = null;
	private LinearLayout waitLayout = null;
	FocusMover focusHelper = null;
	
	private LinearLayout errorLayout = null;
	private TextView errorMessage = null;
	
	boolean isLoaded = false;
	int topicSelection = 0;
	int topicCount = 0;
	
	TopicMediaItem currentHolder = null;
	View removedView = null;
	
	List<AccountInfo> topics = new ArrayList<AccountInfo>();
	List<TopicMediaItem> mediaGroups = new ArrayList<TopicMediaItem>();

	private Animation pushTopIn = null;
	private Animation pushTopOut = null;
	private Animation pushBottomIn = null;
	private Animation pushBottomOut = null;

	/**
	 * Nine icons match the nine-topic cap in onCreate, so i % length in buildTabs gives every tab
	 * its own icon.
	 */
	private final Integer tabIcons[] = {
			R.drawable.media_topic_1, R.drawable.media_topic_2,
			R.drawable.media_topic_3, R.drawable.media_topic_4,
			R.drawable.media_topic_5, R.drawable.media_topic_6,
			R.drawable.media_topic_7, R.drawable.media_topic_8,
			R.drawable.media_topic_9
	};
	
	/**
	 * Each entry is a TopicMediaViewHolder, so selectTab can reach a tab's label and icon by topic
	 * index.
	 */
	private List tabHolders = new ArrayList(); //all the same size as topics
	LinearLayout rankArea = null;
	private int tabSelection = -1; //negative means no tab is selected

	private void buildTabs() {
		// 32 px is also the height selectTab restores on deselection, so a new tab looks like a
		// deselected one.
		final int tabHeight = 32;
		final int margin = 1;
		final int bottomMargin = 0;
		
		for (int i=0; i<topics.size(); i++) {
			AccountInfo info = (AccountInfo)(topics.get(i));
			TextView tv = new TextView(this);
			tv.setText(info.getNickname());
			tv.setTextSize(20.0f);
			tv.setTextColor(0xFFB9B9B9);
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(10, 0, 10, 0);

			Drawable drawable = getResources().getDrawable(tabIcons[i%tabIcons.length]);
			drawable.setBounds(0, 0, 26, 26);
			// Half alpha and 26x26 bounds are the same values selectTab uses for an unselected
			// tab.
			drawable.setAlpha(128);
			
			// setCompoundDrawables draws the drawable at its current bounds, so setBounds must
			// come first; selectTab resizes the icon by changing the bounds and passing the same
			// drawable again.
			tv.setCompoundDrawables(drawable, null, null, null);
			tv.setCompoundDrawablePadding(10);
			
			tv.setBackgroundResource(R.drawable.media_topic_selector);
			
			TopicMediaViewHolder holder = new TopicMediaViewHolder(this);
			holder.icon = drawable;
			holder.label = tv;
			tabHolders.add(holder);
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, tabHeight);
			lp.topMargin = margin;
			lp.bottomMargin = bottomMargin;
			
			rankArea.addView(tv, lp);
		}
	}

	/**
	 * Out-of-range indexes and the already selected tab are ignored. The old tab goes back to the
	 * buildTabs look (alpha 128, 26 px icon, 32 px high, grey 20sp text). The new tab gets alpha
	 * 255, a 32 px icon, 40 px height and white 24sp text. On the first call from onCreate,
	 * tabSelection is -1, so only the new tab is styled.
	 */
	private void selectTab(int tabIndex) {
		//negative means no tab is selected
		if (tabIndex < 0 || tabIndex >= topics.size() || tabIndex==tabSelection)
			return;
		
		//cancel last-selection
		if (tabSelection >= 0) {
			Drawable drawable = ((TopicMediaViewHolder)(tabHolders.get(tabSelection))).icon;
			drawable.setAlpha(128);
			drawable.setBounds(0, 0, 26, 26);
			// Height changes are made on the label's LayoutParams and take effect when they are
			// passed back through setLayoutParams.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.getLayoutParams();
			lp.height = 32;
			((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setLayoutParams(lp);
			((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setTextColor(0xFFB9B9B9);
			((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setTextSize(20.0f);
			((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setCompoundDrawables(drawable, null, null, null);
			((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setSelected(false);
		}

		tabSelection = tabIndex;

		//current-selection
		Drawable drawable = ((TopicMediaViewHolder)(tabHolders.get(tabSelection))).icon;
		drawable.setAlpha(255);
		drawable.setBounds(0, 0, 32, 32);
		((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setCompoundDrawables(drawable, null, null, null);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.getLayoutParams();
		lp.height = 40;
		((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setLayoutParams(lp);
		((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setTextColor(Color.WHITE);
		((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setTextSize(24.0f);
		((TopicMediaViewHolder)(tabHolders.get(tabSelection))).label.setSelected(true);
	}

	// moves the focus frame around the given view, enlarged beyond its bounds
	void setHorizontalViewFocusImage(View view) {
		if (view == null)
			return;

		// The frame already surrounds this view, so it only needs to be shown again.
		if (view == focusHelper.getTargetView()) {
			focusHelper.setImageVisibility(View.VISIBLE);
		} else {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The frame starts 36 px left of the view and 30 px above it, and is 80 px larger in
			// each direction. Example: a 133x177 view at (100, 200) gets a frame at (64, 170)
			// sized 213x257.
			int width = view.getWidth() + 35 + 45;
			int height = view.getHeight() + 30 + 50;
			int x = location[0] - 36;
			int y = location[1] - 30 + 0;
			Log.e(tag,"setHorizontalViewFocusImage-->x: " + x + " y:" + y);
			Log.e(tag,"setHorizontalViewFocusImage-->width: " + width + " height:" + height);
			focusHelper.moveTo(x, y, width, height, view);
		}
	}

	/**
	 * Queues a media-list request for topic requestType, with token as the "tid" URL parameter. It
	 * returns false without requesting once the counter exceeds 5, so six requests are accepted
	 * per topic (counts 0 to 5). The first goes out at once and later ones are delayed by 1000 ms.
	 */
	final boolean startMediaDownload(String token, int requestType) {
		boolean ret = true;

		if (5 < downloadCounts[requestType]) {
			ret = false;
		} else {
			String url = AppUtils.resolveUrl("http://api.tvportal.example:8080/uvs/mikan/topic_media");

			url = AppUtils.setUrlParam(url, "tid", token);
			Log.e(tag,"startDownloadMediaList---> download url: " + url);

			if (downloadCounts[requestType]==0) {
				loaders[requestType].request(handler, url, requestType, 1);
			} else {
				loaders[requestType].requestDelayed(handler, url, requestType, 1, 1000);
			}

			downloadCounts[requestType]++;
		}

		return ret;
	}

	final void showMediaList() {
		// With no groups there is nothing to page through, so the error layout replaces the wait
		// layout.
		if (mediaGroups.size() <= 0) {
			errorLayout.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.INVISIBLE);
			AppUtils.scaleLayout(ActivityItemTopicMediaList.this, waitLayout);

			return;
		}

		// topic pages are added in front of the layout's three fixed children
		if (3 < contentLayout.getChildCount()) {
			Log.e(tag,"showMediaList---> set gone");
			// Each page is inserted at index 0 on its first visit, and up/down moves one step from
			// topic 0. Pages are therefore created in topic order, and topic k sits at child index
			// childCount - 3 - k - 1. Example: after topics 0, 1 and 2 have been visited,
			// childCount is 6, topic 0 is child 2 and topic 2 is child 0.
			int i = 0;
			do {
				if (contentLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
					// Moving to a higher topic than the one shown pushes the old page out at the
					// bottom; otherwise it leaves at the top.
					if (topicSelection > (contentLayout.getChildCount() - 3 - i - 1)) {
						contentLayout.getChildAt(i).startAnimation(pushBottomOut);
					} else {
						contentLayout.getChildAt(i).startAnimation(pushTopOut);
					}
					
					((XHorizontalLineView2)contentLayout.getChildAt(i).findViewById(R.id.topic_child_view_horizontal_lineView)).clearOtherPages();
					
					contentLayout.getChildAt(i).setVisibility(View.GONE);
					// Records the page just hidden and its group; clearRemovedView and
					// clearCurrentHolder reset these references.
					removedView = contentLayout.getChildAt(i);
					currentHolder = mediaGroups.get((contentLayout.getChildCount() - 3 - i - 1));
				}
			} while (++i < (contentLayout.getChildCount() - 3));
		}

		XHorizontalLineView2 xhlv = null;
		// First visit to a topic inflates a new page at index 0 and fills it from the group's
		// items. expanded is set at the end, so later visits only show the existing page.
		if (!mediaGroups.get(topicSelection).expanded) {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
			FrameLayout child = (FrameLayout)getLayoutInflater().inflate(R.layout.topic_child_view, null);
			child.setLayoutParams(params);
			contentLayout.addView(child, 0);

			xhlv = (XHorizontalLineView2)child.findViewById(R.id.topic_child_view_horizontal_lineView);
			xhlv.setFocusListener(new TopicMediaFocusListener(this));
			xhlv.setSelectListener(new TopicMediaNextListener(this, (byte) 0));
			waitLayout.setVisibility(View.INVISIBLE);

			xhlv.setItemSize(133, 177);
			xhlv.setTopMargin(25);
			xhlv.setImageParams();

			xhlv.setTitleMargin(55);
			xhlv.setColumnCount(7);
			xhlv.setTitleSize();
			xhlv.setTitle(mediaGroups.get(topicSelection).title);
			xhlv.setTitleColor(Color.WHITE);

			List items = mediaGroups.get(topicSelection).items;
			for (int i = 0 ; i < items.size() ; i++) {
				xhlv.addItem(((MediaItem)items.get(i)).getTitle(), ((MediaItem)items.get(i)).getPicture(),
						((MediaItem)items.get(i)).isNew(), ((MediaItem)items.get(i)).isHot(),
						((MediaItem)items.get(i)).isRecommended());
			}

			xhlv.setItemListener(new TopicMediaItemListener(this), 0);
			xhlv.setActive(true);
			xhlv.refresh();

			mediaGroups.get(topicSelection).expanded = true;
		} else {
			// Child index of the selected topic's page, using the same mapping as the hiding loop
			// above.
			int showSelection = (contentLayout.getChildCount() - 3 - topicSelection - 1);

			Log.e(tag,"showMediaList--->child counts: " + contentLayout.getChildCount()
					+ "  mTopicSelection:" + topicSelection + "  showSelection:" + showSelection);

			FrameLayout flayout = (FrameLayout)contentLayout.getChildAt(showSelection);
			flayout.setVisibility(View.VISIBLE);
			if (topicSelection > showSelection) {
				flayout.startAnimation(pushTopIn);
			} else {
				flayout.startAnimation(pushBottomIn);
			}
			
			xhlv = (XHorizontalLineView2)flayout.findViewById(R.id.topic_child_view_horizontal_lineView);
		}

		// Both branches leave xhlv set, so focus moves onto the page now shown.
		xhlv.focusCurrent();

		// The loading flag limits this request to once per topic. It passes the topic's getToken
		// value to that topic's loader, with the topic index as request type.
		if (!mediaGroups.get(topicSelection).loading) {
			String token = topics.get(topicSelection).getToken();

			loaders[topicSelection].request(handler, token, topicSelection, 2);

			mediaGroups.get(topicSelection).loading = true;
		}

		// While the tab strip is hidden, MSG_HIDE_WAIT is rescheduled 500 ms ahead. Removing the
		// pending one first keeps quick key presses from stacking messages.
		boolean isTabShow = (rankArea.getVisibility() == View.VISIBLE) ? true : false;
		if (!isTabShow) {
			handler.removeMessages(MSG_HIDE_WAIT);
			handler.sendEmptyMessageDelayed(MSG_HIDE_WAIT, 500);
		}
	}

	void showRankArea() {
		rankArea.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.activity_top_in);
		rankArea.startAnimation(animation);
	}

	void clearRemovedView() {
		removedView = null;
	}

	void clearCurrentHolder() {
		currentHolder = null;
	}
	
	@Override
	public void onBackPressed() {
		// Drops pending messages, such as a queued MSG_HIDE_WAIT, so none are handled after
		// finish.
		handler.removeCallbacksAndMessages(null);

		ActivityItemTopicMediaList.this.finish();
		ActivityItemTopicMediaList.this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_topic_media_list_layout);
		AppUtils.scaleLayout(this, findViewById(R.id.itemTopicMediaListLayout));
		
		final String jsontopic = getIntent().getStringExtra("topic");

		// A parse failure or an empty list leaves loaders, views and tabs unset; only the
		// animations below are still loaded.
		if (jsontopic != null && JsonParser.parseTopicList(jsontopic, topics)) {
			int count = topics.size();
			Log.e(tag,"onCreate---> topic size: " + count);
			if (0 < count) {
				if (9 < count) {
					// Removes from the end down to index 9, keeping the first nine topics.
					// Example: 12 topics lose indexes 11, 10 and 9.
					for (int i = (count - 1) ; 9 <= i ; i--) {
						topics.remove(i);
					}
				}

				topicCount = count;
				loaders = new AccountHelper[count];
				downloadCounts = new int[count];

				int i = 0;
				// Each loader is started before its first request; the request uses the topic's
				// getAvatar value as the tid token.
				do {
					String token = topics.get(i).getAvatar();
					if (loaders[i]==null) {
						loaders[i] = new AccountHelper();
						downloadCounts[i] = 0;
					}

					loaders[i].start();
					startMediaDownload(token, i);
					Log.e(tag,"onCreate--> download times: " + i);

				} while (++i < topics.size());

				waitLayout = (LinearLayout)findViewById(R.id.item_topic_media_list_wait_info);

				errorLayout = (LinearLayout)findViewById(R.id.item_topic_media_list_error_layout);
				errorMessage = (TextView)findViewById(R.id.item_topic_media_list_error_message);

				contentLayout = (FrameLayout)findViewById(R.id.item_topic_media_list_layout);

				// FocusMover draws the focus frame inside contentLayout;
				// setHorizontalViewFocusImage moves it.
				focusHelper = new FocusMover(this, contentLayout);
				focusHelper.setImageDrawable(getResources().getDrawable(R.drawable.home_page_focus_small_img));

				rankArea = (LinearLayout)findViewById(R.id.item_topic_rank_area);
				// Tabs exist and tab 0 is selected before any page is shown, matching the initial
				// topicSelection of 0.
				buildTabs();
				selectTab(0);
			}
		}
		
		pushTopIn = AnimationUtils.loadAnimation(this, R.anim.viewathome_push_top_in);
		pushTopOut = AnimationUtils.loadAnimation(this, R.anim.viewathome_push_top_out);
		// Only the two out animations get a TopicMediaAnimationListener; the in animations have
		// none.
		pushTopOut.setAnimationListener(new TopicMediaAnimationListener(this));
		pushBottomIn = AnimationUtils.loadAnimation(this, R.anim.viewathome_push_bottom_in);
		pushBottomOut = AnimationUtils.loadAnimation(this, R.anim.viewathome_push_bottom_out);
		pushBottomOut.setAnimationListener(new TopicMediaAnimationListener(this));
	}
	
	/**
	 * Created at construction, before onCreate, so the downloads started in onCreate already have
	 * a handler to report to.
	 */
	Handler handler = new TopicMediaHandler(this);

	@Override
	protected void onDestroy() {
		// Teardown order: loaders are released first, then every topic page's line view (all
		// children before the three fixed ones), then thumbnails and item lists. Pending messages
		// are cleared and handler dropped before super.onDestroy.
		if (loaders != null) {
			for (int i = 0 ; i < loaders.length ; i++) {
				if (loaders[i] != null) {
					loaders[i].release();
					loaders[i] = null;
				}
			}

			loaders = null;
		}

		if (contentLayout != null) {
			for (int i = 0 ; i < (contentLayout.getChildCount() - 3) ; i++) {
				((XHorizontalLineView2)((FrameLayout)contentLayout.getChildAt(i)).
						findViewById(R.id.topic_child_view_horizontal_lineView)).releaseAll();
			}
		}
		
		Iterator it = mediaGroups.iterator();
		while (it.hasNext()) {
			TopicMediaItem topicMediaItem = (TopicMediaItem)it.next();
			if (topicMediaItem.thumbnail!=null) {
				topicMediaItem.thumbnail.recycle();
				topicMediaItem.thumbnail = null;
			}
			
			topicMediaItem.items.clear();
		}
		
		mediaGroups.clear();
		
		handler.removeCallbacksAndMessages(null);
		handler = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bHandle = true;

		// Only the first event of a key press counts; held-key repeats and other keys fall through
		// to super.
		if (0 == event.getRepeatCount() && KeyEvent.ACTION_DOWN == event.getAction()) {
			if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				// Down stops at the last group and up stops at topic 0. showMediaList swaps the
				// page first, then selectTab moves the highlight to the same index.
				if (topicSelection < (mediaGroups.size() - 1)) {
					topicSelection++;
					showMediaList();
					selectTab(topicSelection);
					return bHandle;
				}
			} else if (KeyEvent.KEYCODE_DPAD_UP == keyCode && topicSelection > 0) {
				topicSelection--;
				showMediaList();
				selectTab(topicSelection);
				return bHandle;
			}
		}

		bHandle = super.onKeyDown(keyCode, event);

		return bHandle;
	}

	/**
	 * Does nothing; media items are chosen through the listeners set on each XHorizontalLineView2
	 * in showMediaList.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
	}
}
