/*
 * Shows a person's media as rows of horizontal line views. Either one row per person-type record,
 * or one type's items cut into rows of seven, with paged media lists appended as more rows arrive.
 * onCommandReceived parses responses into searchResult (status 0) or a new MediaPage in
 * personPages (status dataType). onKeyDownHandled, keyed by the same two codes, turns that stored
 * data into line views. Scrolling near the end posts a page-load message through the handler, and
 * select and scroll messages move the focus frame. lineViews, selectedLine, searchResult and
 * personPages are shared by all these paths, and line indexes passed to listeners are resolved
 * back through them in onItemClick.
 */
package com.solraren.cmedia;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.common.XActivity;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.common.XScrollView;
import com.solraren.live.PlaylistParser;
import com.solraren.model.BaseRecord;
import com.solraren.model.MediaItem;
import com.solraren.model.MediaPage;
import com.solraren.model.PersonRecord;
import com.solraren.model.PersonTypeRecord;
import com.solraren.model.XmlParser;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class ActivityPersonSearch extends XActivity {
	private final String logTag = "ActivityPersonSearch";
	/**
	 * 0x1003 equals 4099, the literal matched first in handleMessage.
	 */
	private final int MSG_LOAD_PAGE_CODE = 0x1003;
	private final int MSG_SELECT_CODE = 0x1004;
	/**
	 * Base row height in pixels: titled rows add 50 and the two-row person line adds 346.
	 */
	private final int LINE_HEIGHT = 234;
	private boolean isFirstLoad = false;
	String linkUrl = "";
	private PersonRecord searchResult = new PersonRecord();
	/**
	 * MediaPage objects in arrival order; onItemClick treats them as one flat list by subtracting
	 * each page's item count in turn.
	 */
	private List personPages = new ArrayList();
	private MediaPage currentPersonPage = null;
	private boolean isPersonMode = false;
	private boolean isLinkMode = false;
	int pageSize = 70;
	private int minPageIndex = 0;
	/**
	 * Overwritten by each parsed media page, and set to Integer.MAX_VALUE when link mode starts so
	 * the first scroll check can pass before any page has reported its real count.
	 */
	private int pageCount = 1;
	/**
	 * Page number reported by the last parsed page; key dataType uses it to pick the page from
	 * personPages.
	 */
	private int pageNo = 0;
	/**
	 * Highest page index requested by onScrolled; it only grows.
	 */
	private int currentPage = 0;
	/**
	 * Shared code: the response status for media pages, the key in onKeyDownHandled and arg2 of
	 * MSG_PAGE_LOAD.
	 */
	private int dataType = 1;
	/**
	 * Set when a page load is posted and cleared once key dataType is handled, so at most one load
	 * is requested at a time.
	 */
	private boolean isPageLoading = false;
	private String lastPageUrl = null;
	private int savedPageCount = 0;
	private int savedPageNo = 0;

	/**
	 * Index in this list is the line index used by selectedLine, computeScrollOffset and onResume.
	 */
	List lineViews = new ArrayList();

	private LinearLayout lineContainer = null;

	int selectedLine = 0;
	ProgressBar loadingBar = null;
	long lastClickTime = 0;

	private String actorCountLabel = null;
	private String directorCountLabel = null;
	private String countSuffix = null;
	FocusMover focusHighlighter = null;
	XScrollView scrollView = null;
	boolean isHeaderShown = false;
	int scrollOffset = 0;
	boolean isScrolling = false;
	/**
	 * The four handler codes run from 0x100 to 0x103 in this order.
	 */
	private final int MSG_PAGE_LOAD = 0x100;
	private final int MSG_SELECT = MSG_PAGE_LOAD + 1;
	private final int MSG_SCROLL = MSG_SELECT + 1;
	private final int MSG_PAUSE = MSG_SCROLL + 1;
	Handler handler = new PersonSearchHandler(this);

	/**
	 * Builds a 1280-pixel-wide, seven-column line, uses the two-argument constructor form only
	 * when searchResult holds exactly one type record, and adds the line both to the layout and to
	 * lineViews.
	 */
	private XHorizontalLineView2 addLineView(int itemWidth, int itemHeight,
			int lineHeight, int numRows) {
		XHorizontalLineView2 newLineView = null;
		if (1 == this.searchResult.items.size()) {
			newLineView = new XHorizontalLineView2(this, numRows, 1);
		} else {
			newLineView = new XHorizontalLineView2(this, numRows);
		}
		LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(
				1280, lineHeight);
		// Only the two-row person line gets the 40-pixel bottom margin.
		if (numRows > 1) {
			lineLayout.setMargins(0, 0, 0, 40);
		}
		newLineView.setLayoutParams(lineLayout);
		newLineView.setColumnCount(7);
		newLineView.setItemSize(itemWidth, itemHeight);
		newLineView.setTopMargin(30);
		this.lineContainer.addView(newLineView);
		this.lineViews.add(newLineView);
		return newLineView;
	}

	// Builds the request url for the given page of the person's media list.
	static String buildPageUrl(ActivityPersonSearch activity, int page) {
		return AppUtils.resolveUrl(AppUtils.setUrlParam(AppUtils.setUrlParam(
				activity.linkUrl, "ps", Integer.toString(activity.pageSize)),
				"pn", Integer.toString(page)));
	}

	static void showLoading(ActivityPersonSearch activity) {
		activity.setLoadingVisible(true);
	}

	/**
	 * If the view is already the target, only the highlight image is shown again. Otherwise the
	 * frame is grown by 80 in each direction and shifted. Example: a 132x177 view at (100,200)
	 * gives l=64, t=170+yOffset, w=212, h=257.
	 */
	static void moveFocusTo(ActivityPersonSearch activity, View view,
			int yOffset) {
		if (view != null) {
			if (view == activity.focusHighlighter.getTargetView()) {
				activity.focusHighlighter.setImageVisibility(View.VISIBLE);
			} else {
				int[] location = new int[2];
				view.getLocationOnScreen(location);
				int w = view.getWidth() + 35 + 45;
				int h = view.getHeight() + 30 + 50;
				int l = location[0] - 36;
				int t = location[1] - 30 + yOffset;
				activity.focusHighlighter.moveTo(l, t, w, h, view);
			}
		}
	}

	/**
	 * Releases every line view and empties both lineViews and searchResult.items; onCreate calls
	 * it before requesting data, and onDestroy calls it before dropping searchResult.
	 */
	private void ensureLoadingHelper() {
		Iterator iterator = this.lineViews.iterator();
		while (iterator.hasNext()) {
			XHorizontalLineView2 lineView = (XHorizontalLineView2) iterator
					.next();
			lineView.releaseAll();
		}
		this.lineViews.clear();
		this.searchResult.items.clear();
	}

	static void prepareNeighbourLines(ActivityPersonSearch activity, int line) {
		if (line - 1 >= 0) {
			((XHorizontalLineView2) activity.lineViews.get(line - 1))
					.refresh();
		}
		if (activity.lineViews.size() - 1 >= line + 1) {
			((XHorizontalLineView2) activity.lineViews.get(line + 1))
					.refresh();
		}
	}

	/**
	 * Adds the row counts of all lines above the selected one to the selected line's current row.
	 * Example: lines of 2 and 1 rows above, current row 1, gives 4. selectedLine must index an
	 * existing line, or the final get throws.
	 */
	private int computeScrollOffset() {
		int numRows = 0;
		for (int i = 0; i < this.selectedLine; ++i) {
			if (i >= this.lineViews.size()) {
				break;
			}
			numRows += ((XHorizontalLineView2) this.lineViews.get(i))
					.getPageCount();
		}
		return numRows
				+ ((XHorizontalLineView2) this.lineViews
						.get(this.selectedLine)).getCurrentRow();
	}

	static void deactivateAllLines(ActivityPersonSearch activity) {
		Iterator iterator = activity.lineViews.iterator();
		while (iterator.hasNext()) {
			XHorizontalLineView2 lineView = (XHorizontalLineView2) iterator
					.next();
			lineView.setActive(false);
			lineView.reset();
		}
	}

	/**
	 * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
	 */
	private void setLoadingVisible(boolean visible) {
		if (visible)
			this.loadingBar.setVisibility(View.VISIBLE);
		else
			this.loadingBar.setVisibility(View.GONE);
	}

	/**
	 * Drops any pending select so only the newest offset is delivered, then posts immediately.
	 */
	private void sendSelectMessage(int scrollOffset) {
		this.handler.removeMessages(MSG_SELECT);
		Message msg = new Message();
		msg.what = MSG_SELECT;
		msg.arg1 = scrollOffset;
		this.handler.sendMessage(msg);
	}

	/**
	 * Cancels a pending delayed scroll before deactivating lines, so it cannot fire against
	 * inactive lines.
	 */
	static void invalidateAllLines(ActivityPersonSearch activity) {
		activity.handler.removeMessages(activity.MSG_SCROLL);
		Log.e(activity.logTag, "invaildAllLines---> horlineviews size: "
				+ activity.lineViews.size());
		for (int i = 0; i < activity.lineViews.size(); ++i) {
			((XHorizontalLineView2) activity.lineViews.get(i)).setActive(false);
		}
	}

	static void scheduleScroll(ActivityPersonSearch activity, int scrollOffset) {
		activity.sendDelayedScroll(scrollOffset);
	}

	/**
	 * The 400 ms delay debounces scrolling: each call within that window replaces the earlier
	 * pending scroll.
	 */
	private void sendDelayedScroll(int scrollOffset) {
		this.handler.removeMessages(MSG_SCROLL);
		Message msg = new Message();
		msg.what = MSG_SCROLL;
		msg.arg1 = scrollOffset;
		this.handler.sendMessageDelayed(msg, 400);
	}

	/**
	 * With one type record, its items are cut into rows of seven and each row's listener gets row
	 * index i/7; 16 items give rows of 7, 7 and 2 with indexes 0, 1 and 2. With several records,
	 * each non-empty record gets its own titled row, and its listener gets the record index i.
	 * Skipped empty records therefore leave gaps between listener index and lineViews position.
	 */
	private void buildLineViews() {
		int lineCount = this.searchResult.items.size();
		if (lineCount == 1) {
			PersonTypeRecord record = (PersonTypeRecord) this.searchResult.items
					.get(0);
			int pageSize = record.items.size();
			for (int i = 0; i < pageSize; ++i) {
				if (i % 7 == 0) {
					int j;
					// Items are drawn 132 by 177 pixels.
					XHorizontalLineView2 lineView = addLineView(136 - 4, 177,
							this.LINE_HEIGHT, 1);
					lineView.setImageVisible(false, false);
					for (j = i; j < i + 7; ++j) {
						if (j >= pageSize) {
							break;
						}
						BaseRecord item = (BaseRecord) record.items.get(j);
						lineView.addItemSwapped(item.getPicture(),
								item.getTitle(), item.isNew(), item.isHot(),
								item.isRecommended());
					}
					lineView.refresh();
					lineView.setKeyListener(new PersonSearchKeyListener(this));
					lineView.setItemListener(new PersonSearchItemListener(this),
							i / 7);
					lineView.setSelectListener(new PersonSearchGridListener(
							this));
					lineView.setFocusListener(new PersonSearchFocusListener(
							this));
				}
			}
		} else {
			for (int i = 0; i < lineCount; ++i) {
				if (((PersonTypeRecord) this.searchResult.items.get(i)).items
						.size() > 0) {
					int mapId;
					XHorizontalLineView2 lineView = addLineView(136 - 4, 177,
							this.LINE_HEIGHT + 50, 1);
					lineView.setTitle(((PersonTypeRecord) this.searchResult.items
							.get(i)).getPersonType());
					lineView.setImageVisible(true, false);
					for (mapId = 0; mapId < ((PersonTypeRecord) this.searchResult.items
							.get(i)).items.size(); ++mapId) {
						BaseRecord item = (BaseRecord) ((PersonTypeRecord) this.searchResult.items
								.get(i)).items.get(mapId);
						lineView.addItemSwapped(item.getPicture(),
								item.getTitle(), item.isNew(), item.isHot(),
								item.isRecommended());
					}
					lineView.refresh();
					lineView.setKeyListener(new PersonSearchKeyListener(this));
					lineView.setItemListener(new PersonSearchItemListener(this),
							i);
					lineView.setSelectListener(new PersonSearchGridListener(
							this));
					lineView.setFocusListener(new PersonSearchFocusListener(
							this));
				}
			}
		}
	}

	/**
	 * The first call creates one two-row line (item 138x192, height 580) and wires its listeners.
	 * Later calls append the page's items to the last line and only reload its adapter, so
	 * listeners are attached once.
	 */
	private void appendPersonLines() {
		if (this.currentPersonPage == null)
			return;

		boolean isFirstLine = true;
		XHorizontalLineView2 lineView = null;
		if (this.lineViews.size() > 0) {
			isFirstLine = false;
			lineView = (XHorizontalLineView2) this.lineViews
					.get(this.lineViews.size() - 1);
		} else {
			lineView = addLineView(138, 192, this.LINE_HEIGHT + 346, 2);
			lineView.setImageVisible(false, false);
		}
		String strTitle = "";
		for (int i = 0; i < this.currentPersonPage.getItemCount(); ++i) {
			boolean bIsNew = false;
			boolean bIsHot = false;
			boolean bIsRecomment = false;
			MediaItem item = this.currentPersonPage.getItem(i);
			String strPicUrl = item.getPicture();
			strTitle = item.getTitle();
			bIsNew = item.isNew();
			bIsHot = item.isHot();
			bIsRecomment = item.isRecommended();
			lineView.addItemSwapped(strPicUrl, strTitle, bIsNew, bIsHot,
					bIsRecomment);
		}

		if (isFirstLine) {
			lineView.refresh();
			lineView.setKeyListener(new PersonSearchKeyListener(this));
			lineView.setItemListener(new PersonSearchItemListener(this), 0);
		} else {
			lineView.reloadAdapter();
		}
	}

	/**
	 * The selected line's title is green and every other title is white.
	 */
	void updateLineTitleColors() {
		int selected = this.selectedLine;
		Log.e(this.logTag, "resetHorLineViewTitleColor-->" + selected);

		for (int index = 0; index < this.lineViews.size(); ++index) {
			if (index == selected) {
				((XHorizontalLineView2) this.lineViews.get(index))
						.setTitleColor(Color.GREEN);
			} else {
				((XHorizontalLineView2) this.lineViews.get(index))
						.setTitleColor(Color.WHITE);
			}
		}
	}

	@Override
	protected final void handleMessage(Message msg) {

		switch (msg.what) {
		case 4099:
			if (1 == msg.arg2) {
				AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) msg.obj;
				long currentTime = SystemClock.currentThreadTimeMillis();
				long offset = currentTime - focusHighlighter.getStartTime();
				if (100l > offset) {
					currentTime = SystemClock.currentThreadTimeMillis();
					offset = currentTime - focusHighlighter.getStartTime();
				}
			}
			break;
		// Repeats the frame geometry of moveFocusTo with no vertical offset, for whatever view the
		// highlighter currently targets.
		case MSG_SELECT_CODE:
			View focusedView = focusHighlighter.getTargetView();
			if (focusedView != null) {
				int[] location = { 0, 0 };
				focusedView.getLocationOnScreen(location);
				int l = location[0];
				int t = location[1];

				int w = focusedView.getWidth();
				int h = focusedView.getHeight();
				w = w + 35 + 45;
				h = h + 30 + 50;
				l = l - 36;
				t = t - 30;

				focusHighlighter.moveTo(l, t, w, h, focusedView);
			}
			break;
		}
	}

	@Override
	protected final boolean cancelLongPress() {
		return false;
	}

	public final boolean onItemClick(int line, int position) {
		boolean bRet = false;
		try {
			MediaItem item;

			if (this.isPersonMode) {
				int totalSize = line * 7 + position;
				for (int j = 0; j < this.personPages.size(); ++j) {
					if (totalSize < ((MediaPage) this.personPages.get(j))
							.getItemCount()) {
						item = ((MediaPage) this.personPages.get(j))
								.getItem(totalSize);
						bRet = true;
						ActivityLauncher.startApp(this, item.getTemplate(),
								item.getDataLink());
						return bRet;
					}
					totalSize -= ((MediaPage) this.personPages.get(j))
							.getItemCount();
				}
			} else if (1 == this.searchResult.items.size()) {
				bRet = true;
				int index = line * 7 + position;
				ActivityLauncher.startApp(
						this,
						((BaseRecord) ((PersonTypeRecord) this.searchResult.items
								.get(0)).items.get(index)).getTemplate(),
						((BaseRecord) ((PersonTypeRecord) this.searchResult.items
								.get(0)).items.get(index)).getDataLink());
			} else {
				bRet = true;
				if (line < this.searchResult.items.size()) {
					if (position >= ((PersonTypeRecord) this.searchResult.items
							.get(line)).items.size()) {
						int totalSize = 0;
						totalSize = position
								- ((PersonTypeRecord) this.searchResult.items
										.get(line)).items.size();

						for (int j = 0; j < this.personPages.size(); ++j) {
							if (totalSize < ((MediaPage) this.personPages
									.get(j)).getItemCount()) {
								item = ((MediaPage) this.personPages.get(j))
										.getItem(totalSize);
								bRet = true;
								ActivityLauncher.startApp(this,
										item.getTemplate(), item.getDataLink());
								return bRet;
							}
							totalSize -= ((MediaPage) this.personPages
									.get(j)).getItemCount();
						}
					} else {
						bRet = true;
						ActivityLauncher.startApp(
								this,
								((BaseRecord) ((PersonTypeRecord) this.searchResult.items
										.get(line)).items.get(position))
										.getTemplate(),
								((BaseRecord) ((PersonTypeRecord) this.searchResult.items
										.get(line)).items.get(position))
										.getDataLink());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Status 0 parses the person XML into searchResult; a non-null result is an error text, shown
	 * while loading is hidden. Status dataType parses a media list into a new page. Only a page
	 * whose page count is above zero updates pageNo and is appended. A non-numeric page number
	 * makes parseInt throw NumberFormatException.
	 */
	@Override
	protected final boolean onCommandReceived(int cmdStatus, String cmdData) {
		if (cmdStatus == 0) {
			Document doc = PlaylistParser.parseXml(cmdData);
			String strMsg = XmlParser.parsePersons(this.searchResult, doc);
			if (strMsg != null) {
				setTitleAndShow(strMsg);
				setLoadingVisible(false);
				return true;
			}
		} else if (cmdStatus == this.dataType) {
			MediaPage newPage = new MediaPage();

			String errorMessage = XmlParser.parseMediaList(cmdData, newPage);
			if (errorMessage != null) {
				setTitleAndHide(errorMessage);
				setLoadingVisible(false);
				return true;
			}
			this.pageCount = newPage.getPages();
			this.minPageIndex = newPage.getTotCount();
			if (this.pageCount > 0) {
				this.pageNo = Integer.parseInt(newPage.getPageNo());
				this.personPages.add(newPage);
			}
		}
		return true;
	}

	/**
	 * Key 0 renders the person result (title, counts and type rows), and key dataType appends the
	 * current media page. Both end by hiding the loading bar.
	 */
	@Override
	protected final boolean onKeyDownHandled(int key) {
		if (key == 0) {
			String strTitle = this.searchResult.getPerson();
			((TextView) findViewById(R.id.person_pageTitle)).setText(strTitle);

			int nActor = 0;
			int nDirector = 0;
			for (int i = 0; i < this.searchResult.items.size(); ++i) {
				String type = ((PersonTypeRecord) this.searchResult.items.get(i))
						.getPersonType();
				int size = ((PersonTypeRecord) this.searchResult.items.get(i)).items
						.size();
				// Counts are assigned, not summed, so a later record matching the same marker
				// replaces the earlier count.
				if (type.contains("演员")) {
					nActor = size;
				} else if (type.contains("导演")) {
					nDirector = size;
				}
			}
			TextView infosTextView = (TextView) findViewById(R.id.person_media);
			String strCount = "";
			// The count text holds only directors, only actors, or both joined by seven spaces;
			// with neither it stays empty.
			if ((nActor == 0) && (nDirector != 0)) {
				strCount = this.directorCountLabel + nDirector
						+ this.countSuffix;
			} else if ((nActor != 0) && (nDirector == 0)) {
				strCount = this.actorCountLabel + nActor + this.countSuffix;
			} else if ((nActor != 0) && (nDirector != 0)) {
				strCount = this.actorCountLabel + nActor + this.countSuffix
						+ "       " + this.directorCountLabel + nDirector
						+ this.countSuffix;
			}
			infosTextView.setText(strCount);

			this.isLinkMode = false;
			this.minPageIndex = 0;
			int nSize = this.searchResult.items.size();
			if (nSize > 0) {
				// Only the last record's data link is checked. An http link switches to link mode,
				// and linkUrl is replaced so later page urls are built from it.
				String link = ((PersonTypeRecord) this.searchResult.items
						.get(nSize - 1)).getDataLink();
				if ((link != null) && (link.length() > 0)
						&& (link.startsWith("http"))) {
					this.lastPageUrl = link;
					this.isLinkMode = true;
					this.linkUrl = this.lastPageUrl;
					this.pageCount = Integer.MAX_VALUE;
					this.minPageIndex = this.savedPageNo;
					this.pageNo = 0;
					this.currentPage = 0;
				}
			}

			nSize = this.searchResult.items.size();
			if (nSize <= 0) {
				Log.e(this.logTag, "Label's size is ZERO!");
			} else {
				buildLineViews();
				sendSelectMessage(0);
				sendDelayedScroll(0);
			}

			this.selectedLine = 0;
			if (this.lineViews.size() > 0) {
				((XHorizontalLineView2) this.lineViews.get(0)).selectItem(0);
				((XHorizontalLineView2) this.lineViews.get(0)).focusCurrent();
			}
			setContentVisible(true);
			updateLineTitleColors();
		} else if (key == this.dataType) {
			Log.i(this.logTag, "----->key==1");
			if ((this.pageNo >= 0) && (this.pageNo < this.pageCount)) {
				MediaPage page = null;
				// Outside person mode pageNo is used one-based into personPages, and 0 only logs.
				// In person mode it is used zero-based and checked against the list size.
				if (!this.isPersonMode) {
					if (this.pageNo > 0) {
						page = (MediaPage) this.personPages
								.get(this.pageNo - 1);
					} else {
						Log.e(this.logTag, "Error mPageNo = " + this.pageNo);
					}

				} else {
					if ((this.pageNo < 0)
							|| (this.pageNo >= this.personPages.size())) {
						Log.e(this.logTag, "Error mPageNo = " + this.pageNo
								+ " size=" + this.personPages.size());
					} else {
						page = (MediaPage) this.personPages
								.get(this.pageNo);
					}
				}
				if (page != null) {
					// Rows are rounded up, (8+6)/7 = 2, so this holds whenever the page has at
					// least one item.
					if ((page.getItemCount() + 6) / 7 > 0) {
						this.currentPersonPage = page;
						appendPersonLines();
					}
					sendSelectMessage(computeScrollOffset());
					sendDelayedScroll(this.selectedLine);
				}
			}

			// Cleared even when no page was found, so the next scroll can request again.
			this.isPageLoading = false;
		}

		setLoadingVisible(false);
		return true;
	}

	/**
	 * lines is the focused row index across all lines.
	 */
	public final boolean onScrolled(int lines) {

		updateLineTitleColors();

		if ((this.isPersonMode) || (this.isLinkMode)) {
			// Total rows counts every line's rows; a row past totalLines - 2 triggers a load. With
			// 10 rows, row 9 triggers and row 8 does not.
			int totalLines = 0;
			for (Iterator iterator = this.lineViews.iterator(); iterator
					.hasNext();) {

				XHorizontalLineView2 lineView = (XHorizontalLineView2) iterator
						.next();
				totalLines += lineView.getPageCount();
			}
			// Request the next page when scrolling near the last loaded rows.
			if ((lines > totalLines - 2) && (this.currentPage < this.pageCount - 1)
					&& (!this.isPageLoading)) {
				++this.currentPage;
				Message msg = new Message();
				msg.what = MSG_PAGE_LOAD;
				msg.arg1 = this.currentPage;
				msg.arg2 = this.dataType;

				// Clearing every pending message, including select, scroll and pause, before the
				// 20 ms load keeps stale moves from running after the request.
				this.handler.removeCallbacksAndMessages(null);
				this.handler.sendMessageDelayed(msg, 20);

				this.isPageLoading = true;
			}

			sendSelectMessage(lines);
		}
		return true;
	}

	/**
	 * The layout must be set before any findViewById. The focus frame is drawn inside the
	 * person_layout frame, and the intent link is resolved before it is used in the request.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityManager2.pushActivity(this);
		Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);// 提高优先级
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);
		setActivityContent(R.layout.person_search);
		this.scrollView = ((XScrollView) findViewById(R.id.person_search_scrollView));
		this.scrollView.setScrollListener(new PersonSearchTickCallback(this));
		this.lineContainer = ((LinearLayout) findViewById(R.id.person_scrollArea));
		this.loadingBar = ((ProgressBar) findViewById(R.id.person_search_progress));
		this.actorCountLabel = getResources().getString(R.string.actor_count);

		this.directorCountLabel = getResources()
				.getString(R.string.direct_count);

		this.countSuffix = getResources().getString(R.string.part);
		this.linkUrl = getIntent().getStringExtra("PERSON_SEARCH_LINK");

		FrameLayout container = (FrameLayout) findViewById(R.id.person_layout);
		this.focusHighlighter = new FocusMover(this, container);
		focusHighlighter.setImageDrawable(getResources().getDrawable(
				R.drawable.home_page_focus_small_img));

		linkUrl = AppUtils.resolveUrl(linkUrl);

		// The request is only sent when isFirstLoad is false, after old lines are cleared and the
		// content is hidden.
		if (!(this.isFirstLoad)) {
			ensureLoadingHelper();
			setContentVisible(false);
			showTitledMessageFor(this.linkUrl, getResources().getString(
					R.string.getting_medias), 10);
		}
	}

	/**
	 * ensureLoadingHelper must run before searchResult is nulled, because it clears
	 * searchResult.items.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		ensureLoadingHelper();
		this.searchResult = null;
		ActivityManager2.finishActivity(this);
	}

	/**
	 * The pause message is delayed 400 ms, and onResume removes it, so a quick pause and resume
	 * cancels it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (this.handler != null) {
			this.handler.removeMessages(MSG_PAUSE);
			this.handler.sendEmptyMessageDelayed(MSG_PAUSE, 400);
		}
	}

	@Override
	protected void onResume() {
		if (this.handler != null)
			this.handler.removeMessages(MSG_PAUSE);
		super.onResume();

		int selected = this.selectedLine;

		if ((selected >= 0) && (selected < this.lineViews.size())) {
			// Lines farther than this from the selected one are released.
			int min = (1 < this.lineViews.size() && (selected == 0 || selected == this.lineViews
					.size() - 1)) ? 2 : 1;
			for (int index = 0; index < this.lineViews.size(); ++index) {
				if (Math.abs(index - selected) > min) {
					((XHorizontalLineView2) this.lineViews.get(index))
							.setActive(false);
					((XHorizontalLineView2) this.lineViews.get(index)).reset();
				} else {
					((XHorizontalLineView2) this.lineViews.get(index))
							.setActive(true);
				}
			}
		}
	}
}
