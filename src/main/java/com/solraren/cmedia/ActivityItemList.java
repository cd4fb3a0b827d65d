/*
 * Runs a screen that fetches an XML page of labeled sections and filter selectors, shows each
 * section as a horizontal row of cells under a moving focus overlay, and can switch to a paged
 * media list built from filter choices in a slide-up menu. Replies are routed by request id. Id 0
 * carries sections and selectors: onCommandReceived parses them into pageTree and subPageList, and
 * onKeyDownHandled turns them into rows and menu grids. The current requestId carries media pages,
 * which are appended to pageSegments and split into rows of seven. loadUrl bumps requestId, so a
 * reply with an older id matches neither branch. Row focus changes post page-numbered messages to
 * the handler, and openItem maps a row and column back to a record to launch.
 */
package com.solraren.cmedia;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.common.XActivity;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.live.PlaylistParser;
import com.solraren.model.BaseRecord;
import com.solraren.model.Column;
import com.solraren.model.MediaItem;
import com.solraren.model.MediaPage;
import com.solraren.model.ProgramInfo2;
import com.solraren.model.Section;
import com.solraren.model.XmlParser;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class ActivityItemList extends XActivity implements View.OnFocusChangeListener, View.OnKeyListener, Animation.AnimationListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
	private final String logTag = "ActivityItemList";
	private final String defaultUrl = "http://media.example:8080/uvs/mikan/media_subpage?mt=1&ps=140&force=false&token=YOUR_TOKEN";
	private final int defaultColumns = 7;
	private final int maxRowWidth = 240;
	private final int itemHeightSmall = 134;
	private final int itemHeightLarge = 202;
	private final int selectorMaxHeight = 270;
	private final int selectorBottomMargin = 40;
	private final int itemWidthMedium = 146;
	/**
	 * What codes for the handler messages; schedulePage, onLineChanged, appendSegments,
	 * onItemSelected, onPause and onCreate post them.
	 */
	private final int msgLoadPage = 256;
	private final int msgSelectPage = 257;
	private final int msgLoadMore = 258;
	private final int msgShowError = 259;
	private final int msgRefreshLine = 260;
	private final int msgFocusLine = 261;
	private final int msgScrollLine = 262;
	private final int msgPause = 263;
	private final int msgLineEnd = 264;
	private final int touchModeFlag = 8193;
	private boolean urlChanged = false;
	String pageUrl = "";
	private Column pageTree = new Column(); // labels parsed from the first response
	private List<ProgramInfo2> subPageList = new ArrayList<ProgramInfo2>(); // selectors parsed from the first response
	private List<MediaPage> pageSegments = new ArrayList<MediaPage>(); // media pages loaded later
	private MediaPage currentPage = null;
	/**
	 * True once loadUrl has started a media list. openItem, onLineChanged, isKeyIntercepted and
	 * onKeyDownHandled use it to choose between label-page and media-list behaviour.
	 */
	boolean loadingPage = false;
	boolean backPageFlag = false;        // need load back page when back
	private int pageSize = 21;
	/**
	 * pageTotal and pageCount are overwritten from each parsed media page; restoreLabelPage can
	 * put saved values back.
	 */
	int pageCount = 0;
	int pageTotal = 1;
	/**
	 * currentPageNo is the page number of the last parsed reply; notifiedPageNo is the highest
	 * page already requested by onLineChanged, and it falls back to currentPageNo in
	 * isKeyIntercepted.
	 */
	int currentPageNo = 0;
	int notifiedPageNo = 0;
	/**
	 * Raised by loadUrl before each media request, so only the newest request's replies pass the
	 * reqId == requestId checks.
	 */
	private int requestId = 1;
	private boolean loadingMore = false;
	private String selectorTip = null;
	private String selectorLine = null;
	private String lastUrl = null;
	String savedUrl = null;
	int savedPageNo = 0;
	int savedPageCount = 0;

	private boolean hasSubPages = false;
	/**
	 * Every line view made by createLineView is kept here so clearLines can release it; rows holds
	 * the matching data.
	 */
	List<XHorizontalLineView2> selectorViews = new ArrayList<XHorizontalLineView2>();
	List<RowData> rows = new ArrayList<RowData>();
	/**
	 * Index of the row treated as current; appendSegments moves it forward and hideSelectorMenu
	 * refocuses it.
	 */
	int selectedLine = 0;
	ProgressBar progressBar2 = null;
	private AbsoluteLayout selectorArea = null;
	private AbsoluteLayout selectorLayout = null;
	private LinearLayout menuLayout = null;
	ImageButton clearButton = null;
	LinearLayout selectorInfo = null;
	Button searchButton = null;
	Button lastFocusedButton = null;
	TextView timeView = null;
	LinearLayout errorLayout = null;
	private TextView errorView = null;
	ListView listView = null;
	RowAdapter lineAdapter = null;
	private boolean menuShown = false;
	private boolean animating = false;
	/**
	 * One grid per shown selector, in menu order; each grid's tag is its index here, and
	 * buildSelectedUrl relies on that order.
	 */
	List<GridView> gridViews = new ArrayList<GridView>();
	private int menuSelectedIndex = 0;
	long sessionTime = 0;
	FocusMover focusOverlay = null;
	boolean hasLoaded = false;
	private int lineCursor = 0;
	private int categoryIconRes = 1;
	/**
	 * Posts and removes messages by the what codes above; onDestroy sets it to null, which onPause
	 * and onResume check for.
	 */
	Handler handler = new ItemListHandler(this);

	/**
	 * Builds one horizontal line view and registers it in selectorViews. A height above 270 is
	 * capped at 270 with a 40-pixel bottom margin, so a 540-high two-row section is drawn at 270.
	 */
	XHorizontalLineView2 createLineView(int lineId, int itemWidth, int itemHeight, int width, int height, int contentHeight, int rowCount) {
		XHorizontalLineView2 view = new XHorizontalLineView2(this, contentHeight, rowCount);
		LinearLayout.LayoutParams params;
		// cap the height of tall lines and leave a bottom margin
		if (270 < height) {
			params = new LinearLayout.LayoutParams(width, 270);
			params.setMargins(0, 0, 0, 40);
		} else {
			params = new LinearLayout.LayoutParams(width, height);
		}
		view.setLayoutParams(params);
		view.setItemListener(new ItemListSelectListener(this), lineId);
		view.setItemSize(itemWidth, itemHeight);
		view.setSelectListener(new ItemListFocusListener(this, (byte) 0));
		view.setItemSpacing(13);
		selectorViews.add(view);
		return view;
	}

	/**
	 * An adapter index of -1 means nothing is chosen, so the fixed prefix is shown. Otherwise the
	 * chosen entry's text is shown, but only when it differs from the current text, ignoring case.
	 */
	private void setSelectorText(int viewIndex, TextView textView, String prefix) {
		MenuAdapter adapter = (MenuAdapter) gridViews.get(viewIndex).getAdapter();
		if (-1 == adapter.getSelectedIndex()) {
			textView.setText(prefix);
		} else {
			String selected = (String) adapter.items.get(adapter.getSelectedIndex());
			if (!selected.equalsIgnoreCase(textView.getText().toString())) {
				textView.setText(selected);
			}
		}
	}

	void moveOverlayTo(View targetView) {
		// In touch mode the overlay is not moved at all.
		if (targetView != null && !listView.isInTouchMode()) {
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			// The overlay is the view's box padded by 80 horizontally and 80 vertically, shifted
			// 36 left and 30 up. For example, a 200x100 view at (100,200) gives a 280x180 box at
			// (64,170).
			int width = targetView.getWidth() + 35 + 45;
			int height = targetView.getHeight() + 30 + 50;
			int offLeft = -36;
			int offTop = 0;
			int x = (int) (location[0] + offLeft);
			int y = (int) (location[1] + (offTop - 30));
			View targetView2 = focusOverlay.getTargetView();
			// If the overlay already frames this view, it is only made visible again rather than
			// moved.
			if (targetView2 != null && targetView == targetView2) {
				focusOverlay.setImageVisibility(View.VISIBLE);
			} else {
				focusOverlay.moveTo(x, y, width, height, targetView);
			}
		}
	}

	/**
	 * Records gridHeight and columns on a new RowData and appends it to rows, so row order follows
	 * call order.
	 */
	private RowData createLine(int gridHeight, int columns) {
		RowData rowData = new RowData(this);
		rowData.posX = 7;
		rowData.posY = itemHeightSmall;
		rowData.itemWidth = itemHeightLarge;
		rowData.itemHeight = 1280;
		rowData.itemPadding = gridHeight;
		rowData.itemMargin = columns;
		rowData.itemGravity = defaultColumns;
		rows.add(rowData);
		return rowData;
	}

	/**
	 * Same framing as moveOverlayTo, but it runs even in touch mode and uses 35 left and a 75
	 * width pad. The clear button gets a box 8 further left, 10 higher and 20 larger each way: a
	 * 40x40 button at (500,50) gives a 135x140 box at (457,10).
	 */
	void showOverlayOn(View targetView) {
		if (targetView != null) {
			int[] location = new int[2];
			targetView.getLocationOnScreen(location);
			int width = targetView.getWidth() + 35 + 40;
			int height = targetView.getHeight() + 30 + 50;
			int x = location[0] - 35;
			int y = location[1] - 30;

			if (targetView == clearButton) {
				x -= 8;
				y -= 10;
				width += 20;
				height += 20;
			}
			focusOverlay.moveTo(x, y, width, height, targetView);
		}
	}

	void setProgressVisible(boolean visible) {
		if (visible) {
			progressBar2.setVisibility(View.VISIBLE);
		} else {
			progressBar2.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets ps to the current pageSize and pn to the page number on pageUrl, then resolves the
	 * result. For example, with pageSize 21 and page 2 the URL carries ps=21 and pn=2.
	 */
	String buildPageUrl(int pageNo) {
		String result = AppUtils.setUrlParam(pageUrl, "ps", Integer.toString(pageSize));
		result = AppUtils.setUrlParam(result, "pn", Integer.toString(pageNo));
		result = AppUtils.resolveUrl(result);
		return result;
	}

	/**
	 * Re-measures the view the overlay already frames, for use after that view has moved on
	 * screen.
	 */
	void refreshOverlay() {
		View view = focusOverlay.getTargetView();
		if (view != null) {
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int width = view.getWidth() + 35 + 45;
			int height = view.getHeight() + 30 + 50;
			int x = location[0] - 36;
			int y = location[1] - 30;
			focusOverlay.moveTo(x, y, width, height, view);
		}
	}

	private void schedulePage(int lineIndex) {
		// Dropping any queued select message first means rapid calls leave only the latest line
		// index pending.
		handler.removeMessages(msgSelectPage);
		Message msg = new Message();
		msg.what = msgSelectPage;
		msg.arg1 = lineIndex;
		handler.sendMessage(msg);
	}

	/**
	 * Starts a fresh media list and discards all row and page state from before, then requests
	 * page 0 under the new requestId.
	 */
	private void loadUrl(String url) {
		loadingPage = true;
		requestId++;
		// Clears pending page and scroll messages so none made for the old list act on the new
		// one.
		handler.removeCallbacksAndMessages(null);
		clearLines();
		pageUrl = url;
		currentPageNo = 0;
		notifiedPageNo = 0;
		pageSegments.clear();
		setProgressVisible(true);
		String url2 = buildPageUrl(0);
		getResources().getString(R.string.getting_medias);
		showMessage(url2, requestId);
	}

	/**
	 * Deactivates every line view and returns each to position 0.
	 */
	void resetLineViews() {
		for (XHorizontalLineView2 view : selectorViews) {
			view.setActive(false);
			view.selectPosition(0);
		}
	}

	/**
	 * Marks every menu grid as having no choice (-1), which setSelectorText shows as the fixed
	 * prefix.
	 */
	void clearMenuSelections() {
		for (GridView gridView : gridViews) {
			MenuAdapter adapter = (MenuAdapter) gridView.getAdapter();
			adapter.setSelectedIndex(-1);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * menuShown guards against a second slide. The panel slides up from 720 pixels below over 300
	 * ms, and fillAfter keeps it in place. onAnimationEnd then gives focus to the clear button.
	 */
	final void showSelectorMenu() {
		if (!menuShown) {
			focusOverlay.setImageVisibility(View.INVISIBLE);
			selectorArea.setVisibility(View.VISIBLE);
			menuShown = true;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 720, 0);
			ta.setFillAfter(true);
			ta.setDuration(300);
			ta.setAnimationListener(this);
			selectorLayout.startAnimation(ta);

			if (gridViews.size() > 0) {
				menuSelectedIndex = 0;
				android.util.Log.e(logTag, "showSelectorMenu---> show menu selector");
			}
		}
	}

	/**
	 * Rebuilds the label rows from pageTree and leaves media-list mode. When backPageFlag is set,
	 * it also puts back the saved URL and counters, with savedPageNo going into pageTotal.
	 */
	void restoreLabelPage() {
		loadingPage = false;
		handler.removeCallbacksAndMessages(null);
		clearLines();
		updateSelectorTitles();
		buildLines();
		if (backPageFlag) {
			pageUrl = savedUrl;
			pageTotal = savedPageNo;
			pageCount = savedPageCount;
			currentPageNo = 0;
			notifiedPageNo = 0;
		}
	}

	/**
	 * Slides the panel 720 pixels down. Since menuShown is false by then, onAnimationEnd hides
	 * selectorArea.
	 */
	private void hideSelectorMenu() {
		focusOverlay.setImageVisibility(View.INVISIBLE);
		for (GridView gridView : gridViews) {
			gridView.setSelection(0);
		}
		selectorInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.item_list_select_info_unfocus_bg));
		menuShown = false;
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 720);
		ta.setFillAfter(true);
		ta.setDuration(300);
		ta.setAnimationListener(this);
		selectorLayout.startAnimation(ta);

		// Focus is given back to the current row only while no load is in progress and
		// selectedLine is a valid row index.
		if (progressBar2.getVisibility() != View.VISIBLE) {
			if (rows.size() > 0 && selectedLine >= 0 && selectedLine < rows.size()) {
				XHorizontalLineView2 row = lineAdapter.findRowByIndex(selectedLine);
				if (row != null) {
					row.focusCurrent();
					moveOverlayTo(row.getSelectedView());
				}
			}
		}
	}

	private void resetState() {
		clearLines();
		pageTree.items.clear();
	}

	/**
	 * Only the first three grids have a title view; any further grid is ignored here.
	 */
	final void updateSelectorTitles() {
		TextView typeTitle = (TextView) findViewById(R.id.item_list_page_subTypeTitle);
		TextView areaTitle = (TextView) findViewById(R.id.item_list_page_subAreaTitle);
		TextView yearTitle = (TextView) findViewById(R.id.item_list_page_subYearTitle);

		if (gridViews == null || gridViews.size() <= 0) {
			return;
		}
		for (int i = 0; i < gridViews.size(); i++) {
			if (i == 0) {
				setSelectorText(i, typeTitle, "类型");
			} else if (1 == i) {
				setSelectorText(i, areaTitle, "地区");
			} else if (2 == i) {
				setSelectorText(i, yearTitle, "年份");
			}
		}
	}

	/**
	 * Each line view is released before the lists are cleared. The adapter is told its data is
	 * invalid so the list stops showing the old rows; it is null-checked because resetState runs
	 * this from onCreate before any adapter exists.
	 */
	final void clearLines() {
		for (XHorizontalLineView2 view : selectorViews) {
			view.releaseAll();
		}
		selectorViews.clear();
		rows.clear();
		lineCursor = 0;
		selectedLine = 0;
		if (lineAdapter != null) {
			lineAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * Makes one row per non-empty section: 270 high with 1 column for a single-line section,
	 * otherwise 540 with 2. Each record becomes a cell carrying its picture, title and hot, new
	 * and recommended flags. With an empty pageTree it logs and returns without touching the
	 * adapter.
	 */
	final void buildLines() {
		RowData rowData;
		if (pageTree.items.size() > 0) {
			for (int i = 0; i < pageTree.items.size(); i++) {
				if (((Section) pageTree.items.get(i)).items.size() > 0) {
					if (((Section) pageTree.items.get(i)).isSingleLine()) {
						rowData = createLine(270, 1);
						rowData.title = ((Section) pageTree.items.get(i)).getTitle();
					} else {
						rowData = createLine(540, 2);
						rowData.title = ((Section) pageTree.items.get(i)).getTitle();
					}
					for (int j = 0; j < ((Section) pageTree.items.get(i)).items.size(); j++) {
						BaseRecord record = (BaseRecord) ((Section) pageTree.items.get(i)).items.get(j);
						CellData cellData = new CellData(this);
						cellData.label = record.getPicture();
						cellData.value = record.getTitle();
						cellData.extra = null;
						cellData.selectable = record.isHot();
						cellData.focusable = record.isNew();
						cellData.visible = record.isRecommended();
						rowData.cells.add(cellData);
					}
				}
			}
			lineAdapter = new RowAdapter(this);
			listView.setAdapter(lineAdapter);
			schedulePage(0);
		} else {
			android.util.Log.e(logTag, "Label's size is ZERO!");
			return;
		}
	}

	/**
	 * load append media
	 */
	private void appendSegments() {
		// Requires currentPage; with a null page nothing happens.
		int totalItems = 0;
		RowData rowData;
		if (currentPage != null) {
			if (currentPage.getItemCount() > 0) {
				for (int i = 0; i < currentPage.getItemCount(); i++) {
					// A new row starts at every seventh item, and the inner loop fills it with up
					// to seven items. For example, 16 items give rows of 7, 7 and 2.
					if (i % 7 == 0) {
						rowData = createLine(maxRowWidth, 1);
						for (int j = i; j < i + 7 && j < currentPage.getItemCount(); j++) {
							MediaItem item = (MediaItem) currentPage.getItems().get(j);
							CellData cellData = new CellData(this);
							cellData.label = item.getPicture();
							cellData.value = item.getTitle();
							cellData.extra = null;
							cellData.selectable = item.isHot();
							cellData.focusable = item.isNew();
							cellData.visible = item.isRecommended();
							rowData.cells.add(cellData);
						}
					}
				}
			}
			android.util.Log.e(logTag, "loadAppendMediaSegs-->step1,after create lines,size: " + rows.size());
			// The remaining steps run only when there are at most one row or the current row is
			// not the last one.
			if (1 >= rows.size() || selectedLine < rows.size() - 1) {
				for (MediaPage page : pageSegments) {
					totalItems += page.getItemCount();
				}
				// allCount is the item total over all loaded pages minus the items in rows up to
				// and including the current one. With 42 items loaded and selectedLine 2, that is
				// 42 - 3*7 = 21.
				int diff = selectedLine + 1;
				int allCount = totalItems - (diff * 7);
				// With several rows and a row past the first selected, selection moves one row
				// down and the adapter is refreshed. Otherwise a new adapter replaces it, which
				// reloads every row.
				if (1 < rows.size() && selectedLine > 0) {
					selectedLine++;
					lineAdapter.notifyDataSetChanged();
				} else {
					lineAdapter = new RowAdapter(this);
					listView.setAdapter(lineAdapter);
				}
				int scrollLine = selectedLine;
				// The scroll message carries allCount and is posted 20 ms later, only when the
				// selection is past the first row.
				if (selectedLine > 0) {
					Message msg = Message.obtain();
					msg.arg1 = allCount;
					msg.what = msgScrollLine;
					handler.sendMessageDelayed(msg, 20);
					return;
				}
				return;
			}
			return;
		}
	}

	@Override
	protected final void showSystemError(String title) {
		// Uses getCurrentTitle as the error text when it is non-null; otherwise the error view
		// keeps its earlier text.
		String title2 = getCurrentTitle();
		if (title2 != null) {
			errorView.setText(title2);
		}
		errorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	protected final boolean cancelLongPress() {
		return false;
	}

	@Override
	protected final boolean isKeyIntercepted(int reqId) {
		// Acts only for the newest request while a media list is active: it hides progress, allows
		// another page request, and rolls notifiedPageNo back to the last page actually received,
		// so onLineChanged can ask for it again.
		if (loadingPage && reqId == requestId) {
			setProgressVisible(false);
			loadingMore = false;
			notifiedPageNo = currentPageNo;
			return true;
		}
		return super.isKeyIntercepted(reqId);
	}

	/**
	 * Exceptions are printed and swallowed, and the result is always true.
	 */
	public final boolean openItem(int row, int column) {
		int selectedIndex = 0;
		try {
			int i;
			// On the label page, row is a section index. This matches rows only because
			// onKeyDownHandled drops empty sections before buildLines.
			if (!loadingPage) {
				if (row < pageTree.items.size()) {
					// A column past the section's own records indexes into the loaded media pages.
					// With 5 records, column 8 gives 3; with page sizes 2 and 4 that is item 1 of
					// the second page.
					if (column >= ((Section) pageTree.items.get(row)).items.size()) {
						selectedIndex = column - ((Section) pageTree.items.get(row)).items.size();
						i = 0;
						while (i < pageSegments.size()) {
							if (selectedIndex < pageSegments.get(i).getItemCount()) {
								MediaItem item = pageSegments.get(i).getItem(selectedIndex);
								ActivityLauncher.startApp(this, item.getTemplate(), item.getDataLink());
								overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
								break;
							}
							selectedIndex -= pageSegments.get(i).getItemCount();
							i++;
						}
					} else if (((BaseRecord) ((Section) pageTree.items.get(row)).items.get(column)).getTemplate().equals("com.uniview.media.grid")) {
						// For this template string, the row first clears its other pages before
						// the launch.
						XHorizontalLineView2 selectedRow = lineAdapter.findRowByIndex(row);
						if (selectedRow != null) {
							selectedRow.clearOtherPages();
						}
						ActivityLauncher.startApp(this, ((BaseRecord) ((Section) pageTree.items.get(row)).items.get(column)).getTemplate(),
								((BaseRecord) ((Section) pageTree.items.get(row)).items.get(column)).getDataLink());
						overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
					} else {
						ActivityLauncher.startApp(this, ((BaseRecord) ((Section) pageTree.items.get(row)).items.get(column)).getTemplate(),
								((BaseRecord) ((Section) pageTree.items.get(row)).items.get(column)).getDataLink());
						overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
					}
				}
			} else {
				android.util.Log.e(logTag, "onItemClick---> line: " + row + "  index:" + column);
				// In media-list mode rows hold seven items each, so row 2 column 3 is item 17;
				// with pages of 14 items it becomes item 3 of the second page.
				selectedIndex = (row * 7) + column;
				i = 0;
				while (i < pageSegments.size()) {
					if (selectedIndex < pageSegments.get(i).getItemCount()) {
						MediaItem item2 = pageSegments.get(i).getItem(selectedIndex);
						ActivityLauncher.startApp(this, item2.getTemplate(), item2.getDataLink());
						overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
						break;
					}
					selectedIndex -= pageSegments.get(i).getItemCount();
					i++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected final boolean onCommandReceived(int reqId, String selectors) {
		Document doc;
		String message;
		// Id 0 fills pageTree and subPageList from one parsed document; a returned message is
		// shown and progress is hidden, while selectors are still parsed.
		if (reqId == 0) {
			doc = PlaylistParser.parseXml(selectors);
			message = XmlParser.parseLabels(pageTree, doc);
			if (message != null) {
				setTitleAndShow(message);
				setProgressVisible(false);
			}
			XmlParser.parseSelectors(subPageList, doc);
		} else if (reqId == requestId) {
			// A reply for the current request is parsed into a new MediaPage. It is kept only when
			// its page count is positive, so an empty result adds no segment but still resets
			// pageTotal and pageCount.
			MediaPage pageSegment = new MediaPage();
			message = XmlParser.parseMediaList(selectors, pageSegment);
			if (message != null) {
				setTitleAndHide(message);
				setProgressVisible(false);
			} else {
				pageTotal = pageSegment.getPages();
				pageCount = pageSegment.getTotCount();
				if (pageTotal > 0) {
					currentPageNo = Integer.parseInt(pageSegment.getPageNo());
					pageSegments.add(pageSegment);
				}
			}
		}
		return true;
	}

	/**
	 * Builds a filtered list URL from the first selector's link plus the link of each chosen
	 * entry, then starts loading it. Errors are swallowed and the result is always false.
	 */
	public final boolean buildSelectedUrl(List<Integer> indexes) {
		int size = this.subPageList.size();
		try {
			if (size > 0) {
				String url = this.subPageList.get(0).getDataLink();
				// With a base of "x" and indexes [-1, 2], the URL becomes "x?", index -1 adds
				// nothing, and entry 2 with link "a=1" gives "x?&a=1".
				if (!url.contains("?")) {
					url = new StringBuilder(String.valueOf(url)).append("?").toString();
				}
				int i = 0;
				while (i < indexes.size()) {
					String newValue = "";
					if (indexes.get(i).intValue() >= 0) {
						// When fewer grids than selectors exist, grid i is read from selector i +
						// 1.
						if (this.gridViews.size() == this.subPageList.size()) {
							newValue = ((BaseRecord) this.subPageList.get(i).items
									.get(indexes.get(i).intValue())).getDataLink();
						} else {
							newValue = ((BaseRecord) this.subPageList.get(i + 1).items
									.get(indexes.get(i).intValue())).getDataLink();
						}
					}
					if (newValue != null && newValue.length() > 0) {
						if (!url.endsWith("&")) {
							url = new StringBuilder(String.valueOf(url)).append("&").toString();
						}
						url = new StringBuilder(String.valueOf(url)).append(newValue).toString();
					}
					i++;
				}
				// lastUrl is set only after loadUrl has returned without an exception.
				loadUrl(url);
				this.lastUrl = url;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@SuppressWarnings("unused")
	@Override
	protected final boolean onKeyDownHandled(int reqId) {
		// Id 0 builds the label page from parsed data: title, icon, rows, then menu grids, and
		// finally focus on the first row's first item.
		if (reqId == 0) {
			List<String> items;
			if (this.subPageList.size() > 0) {
				this.hasSubPages = true;
			}
			String pageTitle = this.pageTree.getTitle();
			((TextView) findViewById(R.id.item_list_pageTitle)).setText(pageTitle);
			this.pageTree.getTitle();
			ImageView headerIcon = (ImageView) findViewById(R.id.item_list_page_icon_img);
			int iconRes = MediaCategory.getTypeIcon(this.categoryIconRes);
			headerIcon.setImageDrawable(getResources().getDrawable(iconRes));
			this.backPageFlag = false;
			this.pageCount = 0;
			if (this.pageTree.items.size() > 0) {
				// A final section whose data link starts with "http" is removed and gets no row.
				String pageId = ((Section) this.pageTree.items.get(this.pageTree.items.size() - 1)).getDataLink();
				if (pageId != null && pageId.length() > 0 && pageId.startsWith("http")) {
					this.pageTree.items.remove(this.pageTree.items.size() - 1);
				}
				// Sections without items get no row, and openItem takes a row as the section index.
				for (int i = this.pageTree.items.size() - 1; i >= 0; i--) {
					if (((Section) this.pageTree.items.get(i)).items.size() == 0) {
						this.pageTree.items.remove(i);
					}
				}
			}
			buildLines();

			// Selectors without entries are removed before grids are built, so the
			// grid-to-selector mapping in buildSelectedUrl counts only non-empty ones.
			if (this.subPageList.size() > 0) {
				int i = this.subPageList.size() - 1;
				while (i >= 0) {
					if (this.subPageList.get(i).items.size() == 0) {
						this.subPageList.remove(i);
					}
					i--;
				}
			}
			if (this.subPageList.size() > 0) {
				for (int i = 0; i < this.subPageList.size(); i++) {
					ProgramInfo2 accList = this.subPageList.get(i);
					items = new ArrayList<String>();
					for (BaseRecord xxx : (List<BaseRecord>) accList.items) {
						items.add(xxx.getTitle());
					}
					// A selector with this exact title gets no grid, which is what makes gridViews
					// shorter than subPageList.
					if (!this.subPageList.get(i).getTitle().equals("排序")) {
						String title = accList.getTitle();
						LinearLayout menuItem = (LinearLayout) getLayoutInflater().inflate(R.layout.item_list_selector_item, null);
						menuItem.setLayoutParams(new LinearLayout.LayoutParams(355, 305));
						TextView titleView = (TextView) menuItem.findViewById(R.id.item_list_selector_item_title);
						titleView.setText(title);
						GridView gridview = (GridView) menuItem.findViewById(R.id.item_list_selector_item_gridview);
						MenuAdapter adapter = new MenuAdapter(this, items);
						gridview.setAdapter(adapter);
						// The tag stores this grid's position in gridViews before it is added.
						gridview.setTag(Integer.valueOf(this.gridViews.size()));
						gridview.setOnKeyListener(new GridKeyListener(this));
						gridview.setOnItemClickListener(new MenuItemClickListener(this));
						gridview.setOnItemSelectedListener(new SelectionListener(this, (byte) 0));
						gridview.setOnFocusChangeListener(this);
						this.gridViews.add(gridview);
						this.menuLayout.addView(menuItem);
					}
				}
			}
			this.selectedLine = 0;
			if (this.rows.size() > 0) {
				XHorizontalLineView2 selectorView = lineAdapter.findRowByIndex(selectedLine);
				if (selectorView != null) {
					selectorView.selectItem(0);
					selectorView.focusCurrent();
				}
			}
			setContentVisible(true);
		} else if (reqId == requestId) {
			loadPage:
			if (this.currentPageNo >= 0 && this.currentPageNo < this.pageTotal) {
				MediaPage segment;
				// This branch reads the segment before currentPageNo and needs a positive page
				// number. The media-list branch reads segment currentPageNo, which matches because
				// segments are appended in page order starting at 0.
				if (!this.loadingPage) {
					if (this.currentPageNo <= 0) {
						android.util.Log.e(logTag, "Error mPageNo = " + currentPageNo);
						break loadPage;
					}
					segment = this.pageSegments.get(this.currentPageNo - 1);
				} else if (this.currentPageNo < 0 || this.currentPageNo >= this.pageSegments.size()) {
					android.util.Log.e(logTag, "Error mPageNo = " + currentPageNo + " size=" + pageSegments.size());
					break loadPage;
				} else {
					segment = this.pageSegments.get(this.currentPageNo);
				}
				// (count + 6) / 7 is the number of seven-wide rows the page fills, so this is
				// false only for an empty page: 1 item gives 1, 0 gives 0.
				if ((segment.getItemCount() + 6) / 7 > 0) {
					this.currentPage = segment;
					appendSegments();
				}
				schedulePage(0);
				int line = this.selectedLine;
			}
			// Clearing loadingMore here, whether or not a segment was appended, lets onLineChanged
			// request the next page.
			loadingMore = false;
		}
		// Progress is hidden for every request id, not only the two handled above.
		setProgressVisible(false);

		return true;
	}

	public final boolean onLineChanged(int row) {
		if (loadingPage || backPageFlag) {
			// The next page is requested only from the last row, only while pages remain, and only
			// when no request is outstanding. With pageTotal 3 the requests are for pages 1 and 2,
			// and then they stop.
			if (row >= rows.size() - 1 && notifiedPageNo < pageTotal - 1 && !loadingMore) {
				android.util.Log.e(logTag, "onLineChanged--> mPageNo: " + currentPageNo + "   mPageNotify:" + notifiedPageNo);
				notifiedPageNo++;
				Message msg = new Message();
				msg.what = msgLoadPage;
				msg.arg1 = notifiedPageNo;
				msg.arg2 = requestId;
				// All other pending messages are dropped so the page request is the only one
				// queued. The select message is then queued after it.
				handler.removeCallbacksAndMessages(null);
				handler.sendMessageDelayed(msg, 20);
				loadingMore = true;
			}
			schedulePage(row);
		}
		return true;
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		animating = false;
		// Shown means the panel has just slid in, so focus moves into it. Hidden means the
		// slide-out has ended, so the area is removed from layout.
		if (menuShown) {
			clearButton.requestFocus();
		} else {
			selectorArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		animating = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Raises this thread's priority to the display level before any layout work.
		ActivityManager2.pushActivity(this);
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DISPLAY);
		super.onCreate(savedInstanceState);
		setActivityContent(R.layout.item_list_layout);

		FrameLayout layout = (FrameLayout) findViewById(R.id.item_list_content_frame_layout);
		Handler h = handler;
		focusOverlay = new FocusMover(this, layout);
		Resources rs = getResources();
		Drawable drawable = rs.getDrawable(R.drawable.home_page_focus_small_img);
		focusOverlay.setImageDrawable(drawable);

		errorLayout = (LinearLayout) findViewById(R.id.item_list_error_layout);
		errorView = (TextView) findViewById(R.id.item_list_error_message);
		listView = (ListView) findViewById(R.id.item_list_listView);
		listView.setOnItemSelectedListener(this);
		listView.setOnKeyListener(this);
		listView.setOnItemClickListener(this);
		listView.getViewTreeObserver().addOnTouchModeChangeListener(new TouchModeListener2(this, (byte) 0));
		progressBar2 = (ProgressBar) findViewById(R.id.item_list_progress_wait);
		selectorArea = (AbsoluteLayout) findViewById(R.id.item_list_selector_area);
		selectorLayout = (AbsoluteLayout) findViewById(R.id.item_list_selector_abs_layout);
		menuLayout = (LinearLayout) findViewById(R.id.item_list_menu_ll);
		clearButton = (ImageButton) findViewById(R.id.item_list_selector_clear_imgbt);
		clearButton.setOnFocusChangeListener(this);
		clearButton.setOnClickListener(new RefreshClickListener(this, (byte) 0));
		clearButton.setOnKeyListener(new GridKeyListener(this));
		selectorInfo = (LinearLayout) findViewById(R.id.item_list_selector_info_ll);
		selectorInfo.setOnFocusChangeListener(this);
		selectorInfo.setOnClickListener(new InfoClickListener(this, (byte) 0));
		selectorInfo.setOnKeyListener(new HeaderKeyListener(this, (byte) 0));
		searchButton = (Button) findViewById(R.id.item_list_search_bt);
		searchButton.setOnClickListener(new SearchClickListener(this, (byte) 0));
		searchButton.setOnFocusChangeListener(this);
		searchButton.setOnKeyListener(new HeaderKeyListener(this, (byte) 0));
		timeView = (TextView) findViewById(R.id.item_list_time_tv);
		selectorTip = getResources().getString(R.string.selector_tip);
		selectorLine = getResources().getString(R.string.selector_line);
		String url = getIntent().getStringExtra("LINK");
		if (url == null) {
			pageUrl = defaultUrl;
			url = defaultUrl;
		}
		// When no LINK extra is given, both variables already hold the same default string, so
		// this branch is skipped.
		if (pageUrl != url) {
			pageUrl = url;
			urlChanged = false;
		}
		pageUrl = AppUtils.resolveUrl(pageUrl);
		// The mt parameter picks the header icon through MediaCategory. A positive ps parameter
		// replaces the default page size of 21, and a bad value keeps 21.
		categoryIconRes = Integer.parseInt(AppUtils.getUrlParam(pageUrl, "mt"));
		String pageSizeText = AppUtils.getUrlParam(pageUrl, "ps");
		if (pageSizeText != null) {
			try {
				int ps = Integer.parseInt(pageSizeText);
				if (ps > 0) {
					pageSize = ps;
				}
			} catch (Exception e) {
			}
		}
		// urlChanged is only ever assigned false, so this startup path runs on each create. It
		// clears state, hides the content, starts the request for pageUrl and posts the
		// error-check message.
		if (!urlChanged) {
			resetState();
			setContentVisible(false);
			showTitledMessageFor(pageUrl, getResources().getString(R.string.getting_medias), 10);
			handler.sendEmptyMessage(msgShowError);
		}
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed before the handler is dropped, so none reach it after this
		// point.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		resetState();
		pageTree = null;
		super.onDestroy();
		ActivityManager2.finishActivity(this);
	}

	@Override
	public void onFocusChange(View view, boolean focused) {
		if (focused) {
			if (view == searchButton || view == selectorInfo) {
				showOverlayOn(view);
			} else if (view == clearButton) {
				if (focusOverlay.getTargetView() == clearButton) {
					focusOverlay.setImageVisibility(View.VISIBLE);
				} else {
					showOverlayOn(view);
				}
			} else if (gridViews.contains(view)) {
				// The previously whitened button goes back to its normal color. The grid's
				// selected button turns white unless it is the entry already chosen.
				if (lastFocusedButton != null) {
					lastFocusedButton.setTextColor(-5263441);
				}
				if (((GridView) view).getSelectedView() != null) {
					MenuAdapter adapter = (MenuAdapter) ((GridView) view).getAdapter();
					if (((GridView) view).getSelectedItemPosition() != adapter.getSelectedIndex()) {
						Button focusedButton = (Button) ((GridView) view).getSelectedView().findViewById(R.id.item_name);
						focusedButton.setTextColor(Color.WHITE);
						lastFocusedButton = focusedButton;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
		android.util.Log.e(logTag, "onItemClick--> START.....  " + position);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int index, long arg3) {
		// Acts only while the list itself holds focus and the index is a valid row.
		if (listView.hasFocus() && index >= 0 && index < rows.size()) {
			// Neighbouring rows above and below drop their other pages, and the selected row takes
			// focus and the overlay.
			if (index - 1 >= 0) { // 如果上一行，要清除不必要的数据
				XHorizontalLineView2 row = lineAdapter.findRowByIndex(index - 1);
				if (row != null) {
					row.clearOtherPages();
				}
			}
			if (rows.size() - 1 >= index + 1) {
				XHorizontalLineView2 row = lineAdapter.findRowByIndex(index + 1);
				if (row != null) {
					row.clearOtherPages();
				}
			}
			XHorizontalLineView2 row = lineAdapter.findRowByIndex(index);
			if (row != null) {
				row.focusCurrent();
				moveOverlayTo(row.getSelectedView());
				// Reaching the last row posts the line-end message after 50 ms.
				if (index == rows.size() - 1) {
					handler.sendEmptyMessageDelayed(msgLineEnd, 50);
				}
			}
		}
	}

	@Override
	public boolean onKey(View view, int Keycode, KeyEvent event) {
		// In touch mode only the five D-pad keys (up 19, down 20, left 21, right 22, center 23)
		// are handled; others pass through.
		if (((ListView) view).isInTouchMode()
				&& (22 != Keycode && 21 != Keycode && 23 != Keycode && 19 != Keycode && 20 != Keycode)) {
			return false;
		}
		// With no selected row view, the list asks for focus and the key is consumed.
		LinearLayout emptyView = (LinearLayout) ((ListView) view).getSelectedView();
		if (emptyView == null) {
			android.util.Log.e(logTag, "onKey--->(listView) layout is null");
			((ListView) view).requestFocus();
			return true;
		}
		XHorizontalLineView2 xxx = (XHorizontalLineView2) emptyView.getChildAt(0);
		if (22 == Keycode || 21 == Keycode || 23 == Keycode) {
			xxx.dispatchKey(xxx.getCurrentGrid(), Keycode, event);
			return true;
		}
		// Up on the first row returns false on key down so focus can leave the list; otherwise it
		// goes to the row's current grid. Down on the first row returns false on key up.
		if (19 == Keycode) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && listView.getSelectedItemPosition() == 0) {
				android.util.Log.e(logTag, "KEYCODE_DPAD_UP---> to request search bt");
				return false;
			}
			xxx.dispatchKey(xxx.getCurrentGrid(), Keycode, event);
			return true;
		} else if (20 == Keycode) {
			if (KeyEvent.ACTION_UP == event.getAction() && listView.getSelectedItemPosition() == 0) {
				return false;
			}
			xxx.dispatchKey(xxx.getCurrentGrid(), Keycode, event);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back is consumed but ignored during a slide. It closes an open menu first, and
				// otherwise finishes with the reverse transition.
				if (!animating) {
					if (selectorArea.getVisibility() == View.VISIBLE) {
						hideSelectorMenu();
					} else {
						finish();
						overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
					}
				}
				return true;
			case KeyEvent.KEYCODE_MENU:
				// Menu toggles the panel unless a slide is running or the list is in touch mode;
				// in those cases the key goes to the superclass.
				if (!animating && !listView.isInTouchMode()) {
					if (selectorArea.getVisibility() == View.VISIBLE) {
						hideSelectorMenu();
					} else {
						showSelectorMenu();
					}
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.removeMessages(msgPause);
			// The pause message is posted 400 ms late, and onResume removes it, so a resume within
			// 400 ms cancels it.
			handler.sendEmptyMessageDelayed(msgPause, 400);
		}
	}

	@Override
	protected void onResume() {
		if (handler != null) {
			handler.removeMessages(msgPause);
		}
		// On return, rows are redrawn if the current row index is still valid and an adapter
		// exists.
		if (selectedLine >= 0 && selectedLine < rows.size()
				&& lineAdapter != null) {
			lineAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}
}
