/*
 * Shows items as a horizontally paged row of GridViews, or as one grid scrolled a block of rows at
 * a time, with a header row (title, icon, page counter, banner) and previous/next arrows. In
 * single-row mode addItem fills pages of columnCount items each; with several rows every item goes
 * into the first page, and scrollOffset picks the block shown. Each page's GridView and adapter
 * are built lazily by ensureGrid when that page becomes current. Image loads go through a queue:
 * addPending stores positions, and dispatchPendingLoads hands visible ones to free loader slots
 * created in initViews and retries through MSG_LOAD messages. Bitmaps come back through
 * setItemBitmap, which passes them to the page's adapter and posts MSG_RESULT; loading only
 * proceeds after setActive(true).
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XHorizontalLineView2 extends LinearLayout
		implements View.OnFocusChangeListener, AdapterView.OnItemSelectedListener {

	/**
	 * Half of this goes on each side of every grid created afterwards; setLineMargin sets it to
	 * 58.
	 */
	private int margin = 0;
	/**
	 * Holds every page's GridView; initViews builds the layout only while this is still null.
	 */
	LinearLayout lineLayout = null;
	private TextView titleView = null;
	private TextView pageCounter = null;
	private ImageView bannerImage = null, shotIcon = null;
	private RelativeLayout bottomLayout = null;
	/**
	 * Grids of the latest page change, stored for the animation listeners, which receive this
	 * view.
	 */
	View leavingView = null;
	View enteringView = null;
	/**
	 * Size defaults; applySizes copies them into columnWidth and itemHeightValue.
	 */
	int defaultColumnWidth = 120;
	int itemHeight = 190;

	/**
	 * Items per page in single-row mode, and grid columns in every mode.
	 */
	int columnCount = 7, rowCount = 1;
	private int itemSpacing = 10;
	private int topMargin = 0;
	/**
	 * First item of the row block shown in multi-row mode; it moves by pageSize and resets to 0
	 * whenever a grid is created.
	 */
	int scrollOffset = 0;
	/**
	 * Computed from the field defaults (7 x 1 = 7); constructors that take a row count recompute
	 * it, and ensureGrid recomputes it for each new grid.
	 */
	int pageSize = columnCount * rowCount;
	int columnWidth = defaultColumnWidth;
	private int itemHeightValue = itemHeight + 20;
	/**
	 * Number of parallel loader slots; slots and slotBusy are parallel arrays of this length,
	 * allocated in every constructor before initViews fills them.
	 */
	private int slotCount = 7;
	private AccountHelper[] slots = null;
	Boolean[] slotBusy = null;

	/**
	 * Loading only dispatches while true; otherwise dispatchPendingLoads keeps rescheduling
	 * itself.
	 */
	boolean active = false;
	private int selectedBackground = R.drawable.lineview_selected_bg;
	boolean hasCustomArrows = false;

	private KeyNavListener keyHandler = new KeyNavListener(this);

	/**
	 * Index into pages of the page on screen.
	 */
	int currentIndex = 0;

	View.OnKeyListener keyListener = null;
	/**
	 * GridPage entries; in single-row mode page k starts at item k * columnCount, in multi-row
	 * mode only the first page is ever used.
	 */
	List pages = new ArrayList();
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;

	LayoutInflater inflater = null;

	/**
	 * Passed to itemListener and packed into every load request id.
	 */
	int groupId = 0;

	OnItemKeyListener itemListener = null;
	OnSelectionListener focusListener = null;
	OnViewSelectedListener selectListener = null;

	private int leftArrowRes = R.drawable.horizontal_line_arrow_left;
	private int rightArrowRes = R.drawable.horizontal_line_arrow_right;

	boolean pending = false;
	/**
	 * When positive it becomes the page counter's denominator in place of the summed item count.
	 */
	private int totalCount = -1;
	/**
	 * Positions waiting for an image load, without duplicates; changed only through the
	 * synchronized methods.
	 */
	private List pendingPositions = new ArrayList();
	private int lastPosition = 0;
	private final int MSG_LOAD = 0x303;
	private final int MSG_RESULT = 0x304;
	private final int MSG_FOCUS = 0x305;
	Handler handler = null;

	public XHorizontalLineView2(Context context) {
		super(context);
		handler = new LineView2Handler(this);
		// The arrays must exist before initViews, which fills each empty slot.
		slots = new AccountHelper[slotCount];
		slotBusy = new Boolean[slotCount];
		initViews();
	}

	public XHorizontalLineView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new LineView2Handler(this);
		slots = new AccountHelper[slotCount];
		slotBusy = new Boolean[slotCount];
		initViews();
	}

	public XHorizontalLineView2(Context context, int rowCount2) {
		super(context);
		handler = new LineView2Handler(this);
		rowCount = rowCount2;
		// The field initializer used rowCount 1, so pageSize has to be recomputed here.
		pageSize = columnCount * rowCount;
		slots = new AccountHelper[slotCount];
		slotBusy = new Boolean[slotCount];
		initViews();
	}

	public XHorizontalLineView2(Context context, int leftArrowRes,
			int rightArrowRes, int selectedBackgroundRes) {
		super(context);
		handler = new LineView2Handler(this);
		selectedBackground = selectedBackgroundRes;
		hasCustomArrows = true;
		// A negative resource id keeps the default arrow image.
		if (leftArrowRes >= 0) {
			this.leftArrowRes = leftArrowRes;
		}
		if (rightArrowRes >= 0) {
			this.rightArrowRes = rightArrowRes;
		}
		slots = new AccountHelper[slotCount];
		slotBusy = new Boolean[slotCount];
		initViews();
	}

	public XHorizontalLineView2(Context context, int rowCount2, int slots2) {
		super(context);
		handler = new LineView2Handler(this);
		// slotCount is set before the arrays are sized from it.
		slotCount = slots2;
		rowCount = rowCount2;
		pageSize = columnCount * rowCount;
		slots = new AccountHelper[slotCount];
		slotBusy = new Boolean[slotCount];
		initViews();
	}

	/**
	 * Both arrows hide with one page or none; otherwise the left hides on the first page and the
	 * right on the last, so with 3 pages and currentIndex 1 both show.
	 */
	final void updateArrows() {
		if (pages.size() <= 1) {
			leftArrow.setVisibility(View.INVISIBLE);
			rightArrow.setVisibility(View.INVISIBLE);
		} else {
			if (currentIndex == 0) {
				leftArrow.setVisibility(View.INVISIBLE);
			} else {
				leftArrow.setVisibility(View.VISIBLE);
			}

			if (currentIndex >= pages.size() - 1) {
				rightArrow.setVisibility(View.INVISIBLE);
			} else {
				rightArrow.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Writes only while the counter is visible; with pageStart 14 and grid selection 3 the text is
	 * "18/total", and in multi-row mode scrollOffset is added on top.
	 */
	final void updatePageText() {
		if (pageCounter.getVisibility() == View.VISIBLE) {
			int index = getCurrentIndex() + 1;
			if (scrollOffset > 0) {
				index += scrollOffset;
			}
			if (totalCount > 0) {
				pageCounter.setText(index + "/" + totalCount);
			} else {
				pageCounter.setText(index + "/" + totalItemCount());
			}
		}
	}

	/**
	 * Counts items over all pages, not just the current one.
	 */
	private int totalItemCount() {
		int total = 0;
		Iterator it = pages.iterator();
		while (it.hasNext()) {
			GridPage page = (GridPage) it.next();
			total += page.pageItems.size();
		}
		return total;
	}

	synchronized void clearPending() {
		pendingPositions.clear();
	}

	/**
	 * Called from addPending and through MSG_LOAD retries; assigns at most one visible pending
	 * position to each free slot per call.
	 */
	final void dispatchPendingLoads() {
		if (!active) {
			handler.removeMessages(MSG_LOAD);
			handler.sendEmptyMessageDelayed(MSG_LOAD, 100);
			return;
		}
		// The inner checks repeat for each free slot, so several loads can start in one pass.
		for (int i = 0; i < slotCount; i++) {
			if (!slotBusy[i]) {
				handler.removeMessages(MSG_LOAD);
				if (pendingPositions.size() <= 0) {
					// An empty queue means nothing is scheduled again from here.
					continue;
				}

				if (!active) {
					handler.removeMessages(MSG_LOAD);
					handler.sendEmptyMessageDelayed(MSG_LOAD, 100);
					return;
				}

				GridPage page = currentPage();
				if (page == null) {
					handler.removeMessages(MSG_LOAD);
					// No current page yet, so the retry waits longer, 3000 ms instead of 200.
					handler.sendEmptyMessageDelayed(MSG_LOAD, 3000);
					return;
				}

				int position = -1;
				int start = 0;
				int end = 0;
				// Takes the first queued position inside the visible window with sortOrder below 3
				// that is not already marked selected.
				for (int j = 0; j < pendingPositions.size(); j++) {
					int candidate = ((Integer) pendingPositions.get(j)).intValue();
					if (rowCount == 1) {
						// Single-row window is the current page's span, e.g. 7..13 for the second
						// page with 7 columns; multi-row uses scrollOffset through scrollOffset +
						// pageSize.
						start = page.page;
						end = start + columnCount - 1;
					} else {
						start = scrollOffset;
						end = scrollOffset + pageSize;
					}
					if ((candidate >= start && candidate <= end)
							&& (getItem(candidate).sortOrder < 0x3)
							&& !getItem(candidate).selected) {
						position = candidate;
						break;
					}
				}
				// Queued positions that are all off screen or already taken end the pass and retry
				// in 200 ms.
				if (position < 0) {
					handler.removeMessages(MSG_LOAD);
					handler.sendEmptyMessageDelayed(MSG_LOAD, 200);
					return;
				}

				// slot index, group id and position packed into the request id, in 4, 16 and 12 bits
				int id = (i << 28 | groupId << 12 | position);
				if (slots[i] == null) {
					continue;
				}
				slotBusy[i] = true;
				// The position stays queued; this flag keeps the next free slot in the same pass
				// from picking it again.
				getItem(position).selected = true;
				slots[i].request(handler, getItem(position).url, id, 2);
			}
		}

	}

	/**
	 * Dropping any MSG_RESULT still queued collapses bursts of bitmaps into one message carrying
	 * the latest adapter.
	 */
	private void sendResult(HorizontalLineAdapter adapter) {
		handler.removeMessages(MSG_RESULT);
		Message msg = new Message();
		msg.what = MSG_RESULT;
		msg.obj = adapter;
		handler.sendMessage(msg);
	}

	// hands a loaded bitmap to the adapter of the page holding the position
	final boolean setItemBitmap(int position, Bitmap bitmap) {
		boolean handled = false;
		// Page index is position / columnCount by repeated subtraction, so position 16 with 7
		// columns lands on page 2; the adapter still receives the absolute position.
		if (rowCount <= 1) {
			int pos = position;
			int pageIndex = 0;
			while (pos >= columnCount) {
				pos -= columnCount;
				pageIndex++;
			}
			if (pageIndex >= 0 && pageIndex < pages.size()) {
				GridPage page = (GridPage) pages.get(pageIndex);
				if (page.task != null && page.task.putBitmap(position, bitmap)) {
					sendResult(page.task);
					return true;
				}
			}
			return handled;
		}
		// Multi-row mode accepts only positions inside the shown block that exist in the first
		// page; true means the adapter took the bitmap.
		if (position >= scrollOffset && position <= scrollOffset + pageSize
				&& pages.size() > 0
				&& position < ((GridPage) pages.get(0)).pageItems.size()) {
			GridPage page = (GridPage) pages.get(0);
			if (page.task != null && page.task.putBitmap(position, bitmap)) {
				sendResult(page.task);
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Same mapping as setItemBitmap: position 16 with 7 columns is item 2 of page 2; a page index
	 * past the end gives null.
	 */
	final ItemData getItem(int position) {
		if (rowCount <= 1) {
			int pageIndex = 0;
			int pos = position;
			while (pos >= columnCount) {
				pos -= columnCount;
				pageIndex++;
			}
			if (pageIndex >= 0 && pageIndex < pages.size()) {
				return (ItemData) ((GridPage) pages.get(pageIndex)).pageItems
						.get(pos);
			}
		} else if (pages.size() > 0
				&& position < ((GridPage) pages.get(0)).pageItems.size()) {
			return (ItemData) ((GridPage) pages.get(0)).pageItems.get(position);
		}
		return null;
	}

	/**
	 * Removes the first match only, which suffices because addPending never stores duplicates.
	 */
	final synchronized void removePending(int position) {
		for (int i = 0; i < pendingPositions.size(); i++) {
			if (position == ((Integer) pendingPositions.get(i)).intValue()) {
				pendingPositions.remove(i);
				break;
			}
		}
	}

	/**
	 * Moves back one page: the index changes first so ensureGrid builds the target grid, the old
	 * grid slides out to the right while the new one slides in from the left, and focus lands on
	 * the last column; returns false on the first page.
	 */
	final boolean showPreviousPage() {
		boolean moved = false;
		if (currentIndex > 0) {
			GridPage oldPage = currentPage();
			currentIndex--;
			ensureGrid();
			GridPage newPage = currentPage();
			if (selectListener != null) {
				GridView oldGrid = oldPage.grid;
				// The listener gets the old grid's last child, the item the user was leaving from.
				selectListener.onViewSelected(oldGrid.getChildAt(columnCount - 1));
			}
			TranslateAnimation outAnimation = new TranslateAnimation(0.0F, 1136.0F, 0.0F, 0.0F);
			outAnimation.setDuration(300L);
			outAnimation.setAnimationListener(new HideAnimationListener(this));
			oldPage.grid.startAnimation(outAnimation);
			leavingView = oldPage.grid;
			oldPage.grid.setVisibility(GONE);
			TranslateAnimation inAnimation = new TranslateAnimation(-1136.0F, 0.0F, 0.0F, 0.0F);
			inAnimation.setDuration(400L);
			inAnimation.setAnimationListener(new FocusAnimationListener(this));
			newPage.grid.startAnimation(inAnimation);
			enteringView = newPage.grid;
			newPage.grid.setVisibility(VISIBLE);
			// An adapter whose slots list is empty gets notified so its views are filled.
			if (newPage.task.slots.size() == 0) {
				newPage.task.notifyDataSetChanged();
			}
			// In touch mode focus and selection stay where they are.
			if (!lineLayout.isInTouchMode()) {
				newPage.grid.requestFocus();
				newPage.grid.setSelection(columnCount - 1);
			}
			updateArrows();
			updatePageText();
			moved = true;
		}
		return moved;
	}

	/**
	 * Mirror of showPreviousPage: the old grid slides out to the left, the new one enters from the
	 * right, selection goes to column 0, and it returns false on the last page or when there are
	 * no pages.
	 */
	final boolean showNextPage() {
		boolean moved = false;
		if (currentIndex >= 0 && currentIndex < pages.size() - 1) {
			GridPage oldPage = currentPage();
			currentIndex++;
			ensureGrid();
			GridPage newPage = currentPage();
			if (selectListener != null) {
				selectListener.onViewSelected(oldPage.grid.getChildAt(0));
			}
			TranslateAnimation outAnimation = new TranslateAnimation(0.0F, -1136.0F, 0.0F, 0.0F);
			outAnimation.setDuration(300L);
			outAnimation.setAnimationListener(new HideAnimationListener(this));
			leavingView = oldPage.grid;
			oldPage.grid.startAnimation(outAnimation);
			if (!lineLayout.isInTouchMode()) {
				newPage.grid.requestFocus();
				newPage.grid.setSelection(0);
			}
			TranslateAnimation inAnimation = new TranslateAnimation(1136.0F, 0.0F, 0.0F, 0.0F);
			inAnimation.setDuration(400L);
			inAnimation.setAnimationListener(new FocusAnimationListener(this));
			enteringView = newPage.grid;
			newPage.grid.startAnimation(inAnimation);
			newPage.grid.setVisibility(VISIBLE);
			if (newPage.task.slots.size() == 0) {
				newPage.task.notifyDataSetChanged();
			}
			oldPage.grid.setVisibility(GONE);
			updateArrows();
			updatePageText();
			moved = true;
		}
		return moved;
	}

	/**
	 * Absolute position of the current page's first item, or 0 without a page.
	 */
	final int currentPageStart() {
		GridPage page = currentPage();
		return page == null ? 0 : page.page;
	}

	final GridPage currentPage() {
		if (currentIndex >= 0 && currentIndex < pages.size()) {
			return (GridPage) pages.get(currentIndex);
		} else {
			return null;
		}
	}

	/**
	 * Start is pages.size() * columnCount, so the third page with 7 columns starts at 14; grid and
	 * adapter stay null until ensureGrid.
	 */
	private GridPage addPage() {
		GridPage page = new GridPage(this);
		page.grid = null;
		page.task = null;
		page.page = pages.size() * columnCount;
		page.pageItems = new ArrayList();
		pages.add(page);
		return page;
	}

	/**
	 * Creates the current page's grid and adapter the first time the page is shown and only
	 * invalidates the adapter on later calls; a missing page does nothing.
	 */
	final void ensureGrid() {
		GridPage page = currentPage();
		if (page == null) {
			return;
		}
		if (page.grid == null) {
			if (page.grid == null) {
				page.grid = new GridView(getContext());
				page.task = new HorizontalLineAdapter(this, page);
				LayoutParams params = new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				params.setMargins(margin / 2, 0, margin / 2, 0);
				page.grid.setStretchMode(GridView.STRETCH_SPACING);
				page.grid.setHorizontalSpacing(itemSpacing);
				page.grid.setVerticalSpacing(10);
				page.grid.setOnItemSelectedListener(this);
				page.grid.setOnFocusChangeListener(this);
				page.grid.setOnKeyListener(keyHandler);
				page.grid.setOnItemClickListener(new ItemClickListener(this));
				page.grid.setSelector(new ColorDrawable(0));
				page.grid.setHorizontalScrollBarEnabled(false);
				page.grid.setVerticalScrollBarEnabled(false);
				// Column count and width are read only here, so later size changes affect new
				// grids only.
				page.grid.setNumColumns(columnCount);
				page.grid.setColumnWidth(columnWidth);

				// Multi-row grids get wider row spacing, a fading edge and a vertical scrollbar.
				if (rowCount > 1) {
					page.grid.setVerticalSpacing(55);
					page.grid.setFadingEdgeLength(20);
					page.grid.setVerticalScrollBarEnabled(true);
				}
				lineLayout.addView(page.grid, params);
				scrollOffset = 0;
				pageSize = columnCount * rowCount;
				// The adapter is attached last, after listeners are set and the grid is in the
				// layout.
				page.grid.setAdapter(page.task);
			}
		} else {
			page.task.notifyDataSetInvalidated();
		}
	}

	private void applySizes() {
		columnWidth = defaultColumnWidth;
		itemHeightValue = itemHeight;
	}

	/**
	 * Call after adding items so the current page's grid exists and the arrows match the page
	 * count.
	 */
	public final void refresh() {
		ensureGrid();
		updateArrows();
	}

	public final void setTopMargin(int topMargin2) {
		topMargin = topMargin2;
		// Replaces the FILL_PARENT height given to bottomLayout in initViews with WRAP_CONTENT.
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, topMargin, 0, 0);
		bottomLayout.setLayoutParams(params);
	}

	public final void setItemSize(int width, int height) {
		defaultColumnWidth = width;
		itemHeight = height;

		applySizes();
	}

	/**
	 * Space between columns, for grids created afterwards.
	 */
	public final void setItemSpacing(int spacing) {
		itemSpacing = spacing;
	}

	public final void setKeyListener(View.OnKeyListener listener) {
		keyListener = listener;
	}

	/**
	 * Sends the event through the same handler the grids use for their keys.
	 */
	public final void dispatchKey(View v, int k, KeyEvent event) {
		keyHandler.onKey(v, k, event);
	}

	public final void setItemListener(OnItemKeyListener listener, int gId) {
		itemListener = listener;
		groupId = gId;
	}

	public final void setSelectListener(OnViewSelectedListener listener) {
		selectListener = listener;
	}

	public final void setFocusListener(OnSelectionListener listener) {
		focusListener = listener;
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
			titleView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Items missing info or url are dropped; in single-row mode a full last page opens a new one,
	 * so the 15th item with 7 columns starts the third page.
	 */
	public final void addItem(String info, String url, boolean isAggr, boolean VT,
			boolean RS) {
		if (info == null || url == null) {
			return;
		}

		ItemData item = new ItemData(this);
		item.url = url;
		item.title = info;
		item.isNew = isAggr;
		item.isHot = VT;
		// VT and RS are stored as given into the item's flags.
		item.isRecommended = RS;

		GridPage page = null;
		if (pages.size() == 0) {
			page = addPage();
		} else {
			page = (GridPage) pages.get(pages.size() - 1);
			if (rowCount == 1 && page.pageItems.size() >= columnCount) {
				page = addPage();
			}
		}

		page.pageItems.add(item);
	}

	/**
	 * Turning on schedules the first load pass 300 ms later; turning off leaves queued messages,
	 * which then reschedule themselves while inactive.
	 */
	public final void setActive(boolean b) {
		if (active != b) {
			active = b;
			if (active) {
				handler.removeMessages(MSG_LOAD);
				handler.sendEmptyMessageDelayed(MSG_LOAD, 300);
			}
		}
	}

	/**
	 * Without img_line the page counter and icon show too, which is what lets updatePageText write
	 * the counter; hiding hides all three.
	 */
	public final void setImageVisible(boolean b, boolean img_line) {
		if (bannerImage != null) {
			if (b) {
				bannerImage.setVisibility(VISIBLE);
				if (img_line) {
					bannerImage.setImageResource(R.drawable.ximg_line);
				} else {
					bannerImage.setImageResource(R.drawable.ximg_line);
					pageCounter.setVisibility(VISIBLE);

					shotIcon.setVisibility(VISIBLE);
				}
			} else {
				bannerImage.setVisibility(GONE);
				pageCounter.setVisibility(GONE);
				shotIcon.setVisibility(GONE);
			}
		}
	}

	/**
	 * Needs a current page with an adapter.
	 */
	public final void reloadAdapter() {
		sendResult(currentPage().task);
		updateArrows();
	}

	/**
	 * addItem and getItem use the new count at once; grids and pageSize follow only when
	 * ensureGrid builds a grid.
	 */
	public final void setColumnCount(int count) {
		columnCount = count;

		applySizes();
	}

	/**
	 * Same as addItem with url and info swapped in the argument order.
	 */
	public final void addItemSwapped(String url, String info, boolean isAggr, boolean VT,
			boolean RS) {
		addItem(info, url, isAggr, VT, RS);
	}

	public final void setTitleSize() {
		titleView.setTextSize(25f);
	}

	public final void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	public final void setImageParams() {
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.setMargins(2, 2, 85, 0);
		bannerImage.setLayoutParams(lp);
	}

	public final void setTitleMargin(int left) {
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.setMargins(left, 0, 0, 0);
		titleView.setLayoutParams(lp1);
	}

	public final void setLineMargin() {
		margin = 58;
	}

	/**
	 * Takes an absolute position and subtracts the page start; selectPosition below takes a
	 * position within the page.
	 */
	public final void selectItem(int position) {
		GridPage page = null;
		page = currentPage();
		if (page == null) {
			return;
		}
		page.grid.setSelection(position - page.page);
	}

	public final int currentPageSize() {
		GridPage page = null;
		page = currentPage();
		return page.pageItems.size();
	}

	public final void selectPosition(int position) {
		GridPage page = null;
		page = currentPage();
		if (page == null) {
			return;
		}
		page.grid.setSelection(position);
	}

	/**
	 * Index among the grid's attached children, which GridView counts from the first visible row.
	 */
	public final View getChildView(int position) {
		GridPage page = null;
		page = currentPage();
		return page != null ? page.grid.getChildAt(position) : null;
	}

	/**
	 * Resets every other page's adapter while keeping pages and items.
	 */
	public final void clearOtherPages() {
		int total = pages.size();
		if (currentIndex < 0 || currentIndex >= total) {
			return;
		}
		for (int i = 0; i < total; i++) {
			if (i != currentIndex) {
				if (((GridPage) pages.get(i)).task != null) {
					((GridPage) pages.get(i)).task.reset();
				}
			}
		}
	}

	/**
	 * Cancels every loader slot and marks it free, drops all handler messages, resets every
	 * adapter, and puts sortOrder back to 0 so items pass the below-3 check in
	 * dispatchPendingLoads again.
	 */
	public final void reset() {
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < slotCount; i++) {
			if (slots[i] != null) {
				slots[i].cancel();
				slotBusy[i] = false;
			}
		}

		Iterator it = pages.iterator();
		while (it.hasNext()) {
			GridPage page = (GridPage) it.next();
			if (page.task != null) {
				page.task.reset();
				page.task.notifyDataSetChanged();
			}
			Iterator it1 = page.pageItems.iterator();
			while (it1.hasNext()) {
				ItemData item = (ItemData) it1.next();
				item.sortOrder = 0;
			}
		}
	}

	protected final void queueLoad(int key) {
		addPending(key);
	}

	/**
	 * Removes every grid from the layout and empties items, pages and the queue; loader slots keep
	 * running.
	 */
	public final void clearAll() {
		Iterator it = pages.iterator();
		while (it.hasNext()) {
			GridPage page = (GridPage) it.next();
			Iterator it1 = page.pageItems.iterator();
			while (it1.hasNext()) {
				ItemData item = (ItemData) it1.next();
				item.clearContent();
			}
			if (page.task != null) {
				page.task.clearViews();
			}
			page.pageItems.clear();
		}
		if (lineLayout != null) {
			lineLayout.removeAllViews();
		}
		pages.clear();
		clearPending();
	}

	/**
	 * Duplicate keys are ignored; only the change from an empty queue to one entry dispatches
	 * directly, while the lock is held.
	 */
	protected final synchronized void addPending(int key) {
		for (int i = 0; i < pendingPositions.size(); i++) {
			if (key == ((Integer) pendingPositions.get(i)).intValue()) {
				return;
			}
		}
		pendingPositions.add(key);
		if (pendingPositions.size() == 1) {
			dispatchPendingLoads();
		}
	}

	/**
	 * Like reset but calls release on the slots and also empties every page and the page list.
	 */
	public final void releaseAll() {
		handler.removeCallbacksAndMessages(null);
		for (int i = 0; i < slotCount; i++) {
			if (slots[i] != null) {
				slots[i].release();
				slotBusy[i] = false;
			}
		}

		Iterator it = pages.iterator();
		while (it.hasNext()) {
			GridPage page = (GridPage) it.next();

			if (page.task != null) {
				page.task.reset();
			}
			Iterator it1 = page.pageItems.iterator();
			while (it1.hasNext()) {
				ItemData item = (ItemData) it1.next();
				item.clearContent();
			}
			page.pageItems.clear();
		}
		pages.clear();
	}

	/**
	 * Absolute index: page start plus the grid's selection, or -1 without a page.
	 */
	public final int getCurrentIndex() {
		GridPage page = null;
		page = currentPage();
		if (page != null) {
			int pos = page.grid.getSelectedItemPosition();
			pos += page.page;

			return pos;
		}
		return -1;
	}

	/**
	 * Row of the selection counted from item 0, e.g. selection 9 with scrollOffset 21 and 7
	 * columns is row 4.
	 */
	public final int getCurrentRow() {
		GridPage page = null;
		page = currentPage();
		if (page != null) {
			int pos = page.grid.getSelectedItemPosition();
			pos += scrollOffset;
			int row = pos / columnCount;

			return row;
		}
		return 0;
	}

	/**
	 * Multi-row mode rounds item count / columnCount up: 15 items with 7 columns gives (6 + 15) /
	 * 7 = 3.
	 */
	public final int getPageCount() {
		if (rowCount == 1) {
			return 1;
		} else {
			int total = currentPage().pageItems.size();
			return (columnCount - 1 + total) / columnCount;
		}
	}

	public final int getSelectedPosition() {
		GridPage page = currentPage();
		return page != null ? page.grid.getSelectedItemPosition() : -1;
	}

	/**
	 * Moves up one block only from the first row of a block: with 3 rows of 7, offset 21 and
	 * selection 0 give row 3, 3 % 3 == 0, and the offset drops to 0.
	 */
	public final boolean scrollPrevPage() {
		if (rowCount <= 1) {
			return false;
		}
		if (scrollOffset > 0 && (getCurrentRow() % rowCount == 0)) {
			scrollOffset -= pageSize;
			updatePageText();

			// Queued positions belong to the old block, so the queue and adapter are cleared and
			// the grid reloads for the new window.
			clearPending();
			currentPage().task.reset();
			currentPage().task.notifyDataSetInvalidated();

			if (itemListener != null) {
				itemListener.onItemKeyView(groupId, getCurrentIndex()
						+ scrollOffset, null);
			}

			return true;
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		GridPage page = currentPage();
		if (page != null && v == page.grid) {
			if (focusListener != null) {
				if (hasFocus) {
					handler.sendEmptyMessage(MSG_FOCUS);
				} else {
					focusListener.onReset();
				}
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View v, int pos, long id) {
		if (itemListener != null) {
			itemListener.onItemKeyView(groupId, getCurrentIndex()
					+ scrollOffset, v);
		}
		updatePageText();
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		if (pageCounter.getVisibility() == VISIBLE) {
			pageCounter.setText("1/" + totalItemCount());
		}
	}

	/**
	 * Moves down one block from the last row of a block when items lie past the window: offset 0,
	 * pageSize 21 and 30 items give offset 21.
	 */
	public final boolean scrollNextPage() {
		if (rowCount <= 1) {
			return false;
		}

		if ((getCurrentRow() % rowCount) == (rowCount - 1)
				&& (scrollOffset + pageSize) < currentPage().pageItems.size()) {
			scrollOffset += pageSize;
			updatePageText();

			clearPending();
			currentPage().task.reset();
			currentPage().task.notifyDataSetInvalidated();

			if (itemListener != null) {
				itemListener.onItemKeyView(groupId, getCurrentIndex()
						+ scrollOffset, null);
			}
			return true;
		}
		return false;
	}

	public final boolean isActive() {
		return active;
	}

	public final int getGroupId() {
		return groupId;
	}

	public final View getSelectedView() {
		View v = currentPage() != null ? currentPage().grid.getSelectedView() : null;
		return v;
	}

	public final GridView getCurrentGrid() {
		GridPage page = currentPage();
		return page != null ? page.grid : null;
	}

	public final void focusCurrent() {
		requestFocus();
		if (currentPage() != null) {
			currentPage().grid.requestFocus();
		}
	}

	/**
	 * The header row and bottom layout are built only while lineLayout is null; loader slots are
	 * created and started for each empty entry; applySizes runs last.
	 */
	private void initViews() {
		if (lineLayout == null) {

			inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout l1;
			LayoutParams lp1, lp2, lp3, lp4, lp5;

			this.setOrientation(VERTICAL);
			l1 = new LinearLayout(getContext());
			lp1 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			l1.setLayoutParams(lp1);
			l1.setOrientation(HORIZONTAL);
			l1.setGravity(Gravity.CENTER_VERTICAL);
			this.addView(l1);

			lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp1.setMargins(55, 0, 0, 0);
			titleView = new TextView(getContext());
			titleView.setLayoutParams(lp1);
			titleView.setTextSize(24);
			titleView.setTextColor(0xFFFFFFFF);
			titleView.setVisibility(GONE);
			l1.addView(titleView);

			lp3 = new LayoutParams(30, LayoutParams.WRAP_CONTENT);
			lp3.setMargins(10, 2, 4, 0);
			lp3.gravity = Gravity.CENTER_VERTICAL;
			shotIcon = new ImageView(getContext());
			shotIcon.setLayoutParams(lp3);
			shotIcon.setImageResource(R.drawable.shot_line1);
			shotIcon.setVisibility(GONE);
			l1.addView(shotIcon);

			lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			lp4.gravity = Gravity.CENTER_VERTICAL;

			pageCounter = new TextView(getContext());
			pageCounter.setLayoutParams(lp4);
			pageCounter.setTextSize(18);
			pageCounter.setVisibility(GONE);
			l1.addView(pageCounter);

			lp2 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			lp2.gravity = Gravity.CENTER_VERTICAL;
			lp2.setMargins(4, 2, 60, 0);
			bannerImage = new ImageView(getContext());
			bannerImage.setLayoutParams(lp2);
			bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
			bannerImage.setVisibility(GONE);
			l1.addView(bannerImage);

			// Inflated without a parent, so lp5 provides its layout params.
			bottomLayout = (RelativeLayout) inflater.inflate(
					R.layout.lineview_bottom, null);
			lp5 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
			lp5.setMargins(0, topMargin, 0, 0);

			bottomLayout.setLayoutParams(lp5);
			lineLayout = (LinearLayout) bottomLayout
					.findViewById(R.id.lineLayout);
			leftArrow = (ImageView) bottomLayout.findViewById(R.id.leftArrow);
			rightArrow = (ImageView) bottomLayout.findViewById(R.id.rightArrow);

			leftArrow.setImageResource(leftArrowRes);
			rightArrow.setImageResource(rightArrowRes);
			leftArrow.setOnClickListener(new PrevClickListener(this));
			rightArrow.setOnClickListener(new NextClickListener(this));
			this.addView(bottomLayout);
		}

		// Each new slot is marked free, so dispatchPendingLoads never unboxes a null busy flag.
		for (int i = 0; i < slotCount; i++) {
			if (slots[i] == null) {
				slots[i] = new AccountHelper();
				slots[i].start();
				slotBusy[i] = false;
			}
		}

		applySizes();
	}

}
