/*
 * Shows a media list as rows of seven covers inside a scroll view, loading pages of 21 items. The
 * first page is requested in onCreate from the "LINK" extra, with replies going to the handler.
 * onMediaAvailable builds the first rows and focuses row 0; onMediaProcessing adds rows for a
 * newly loaded page and moves focus one row down, and onLastRowDown asks for the next page. A
 * FocusMover frame follows the focused cover, and row focus is applied through a delayed
 * msgAppendDone message.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.common.FocusMover;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.common.XScrollView;
import com.solraren.model.MediaItem;
import com.solraren.model.MediaPage;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemListMoreMedia extends Activity implements AdapterView.OnItemSelectedListener {
	private final String logTag = "ActivityItemListMoreMedia";
	
	private final int rowSize = 7;
	/**
	 * Sent as the "ps" parameter and used as the page stride in addMediaRows.
	 */
	private final int pageSize = 21; // media items requested per page
	private final int rowHeight = 134 + 100;

	private final int msgFocusRow = 0x1001;
	private final int msgRowsLoaded = 0x1002;
	private final int msgAppendRow = 0x1003;
	private final int msgNextRow = 0x1004;

	private final int msgScrollDone = 0x1005;
	private final int msgAppendDone = 0x1006;
	private final int msgAppendFail = 0x1007;

	//There are rows of children
	private LinearLayout rowContainer = null;
	XScrollView scrollView = null;
	List<XHorizontalLineView2> rows = new ArrayList<XHorizontalLineView2>();

	private AccountHelper downloader = new AccountHelper();
	
	/**
	 * Item positions used by addMediaRows and openMediaAt are absolute indexes into this page's
	 * item list.
	 */
	MediaPage mediaData = new MediaPage(); //media data displayed
	TextView titleView = null;
	LinearLayout waitLayout=null;//Is loading show info 
	
	String linkUrl=null; //media list URL
	FocusMover focusPopup=null;
	
	private int pageNo=1;

	private int rowIndex = 0; 
	/**
	 * Set when focus moves onto a row added for a newly loaded page.
	 */
	boolean loadingMore = false; 
	// the focused row index
	int rowPos = 0;
	int scrollPos = 0;
	long timeStamp = 0;

	Handler handler = new MoreMediaHandler(this);

	// focus the given row after a short delay
	private void scheduleRowFocus(int row) {
		// Any earlier pending row focus is dropped, so only the latest row is focused, 400 ms
		// later.
		handler.removeMessages(msgAppendDone);
		Message msg = new Message();
		msg.what = msgAppendDone;
		msg.arg1 = row;
		handler.sendMessageDelayed(msg, 400L);
	}

	/**
	 * Frame is the view widened by 80 px and heightened by 80 px, starting 36 px left and 30 px
	 * above it plus offsetY; a 132x177 cover at (100,200) with offsetY 0 gives (64,170) sized
	 * 212x257.
	 */
	final void moveFocusPopup(View view, int offsetY) {
		if (view != null) {
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			int focusWidth = view.getWidth() + 35 + 45;
			int focusHeight = view.getHeight() + 30 + 50;
			int dx = loc[0] - 36;
			int dy = loc[1] - 30 + offsetY;
			View target = focusPopup.getTargetView();
			// If the frame already sits on this view it is only made visible again instead of
			// being moved.
			if (target != null && view == target) {
				focusPopup.setImageVisibility(View.VISIBLE);
			} else {
				focusPopup.moveTo(dx, dy, focusWidth, focusHeight, view);
			}
		}
	}

	final void resetFocusRow(int row) {
		scheduleRowFocus(row);
	}

	final void onMediaAvailable() {
		String title = mediaData.getTitle();
		if (title != null) {
			((TextView) findViewById(R.id.item_topic_list_title)).setText(title);
		}
		String tag = mediaData.getMediaType();
		if (tag != null) {
			int iconId = MediaCategory.getTypeIcon(MediaCategory.toCategoryCode(tag));
			((ImageView) findViewById(R.id.item_topic_list_tag_img)).setImageResource(iconId);
		}
		waitLayout.setVisibility(View.INVISIBLE);
		handler.sendEmptyMessage(msgRowsLoaded);
		// The msgRowsLoaded message is sent before the rows are built; the rows are then built and
		// row 0 gets focus.
		addMediaRows();
		scheduleRowFocus(0);
		rowPos = 0;
		if (rows.size() > 0) {
			rows.get(0).selectItem(0);
			rows.get(0).focusCurrent();
		}
	}

	final void onMediaProcessing() {
		addMediaRows();
		// Only advances when a row exists below the focused one; with 42 items and rowPos 2,
		// remaining is 42 - 21 = 21 and focus moves to row 3.
		if (rowPos < rows.size() - 1) {
			int remaining = mediaData.getItemCount() - (rowPos + 1) * rowSize;
			rowPos++;
			waitLayout.setVisibility(View.INVISIBLE);
			loadingMore = true;
			scheduleRowFocus(rowPos);
			rows.get(rowPos).selectItem(0);
			rows.get(rowPos).focusCurrent();
			Message message = Message.obtain();
			message.arg1 = remaining;
			message.what = msgFocusRow;
			handler.sendMessageDelayed(message, 20L);
		}
	}

	final void refreshAllRows() {
		// Re-places the frame on its current target with the same geometry as moveFocusPopup but
		// no extra offset.
		View view = focusPopup.getTargetView();
		if (view != null) {
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			int focusWidth = view.getWidth() + 35 + 45;
			int focusHeight = view.getHeight() + 30 + 50;
			int dx = loc[0] - 36;
			int dy = loc[1] - 30;
			focusPopup.moveTo(dx, dy, focusWidth, focusHeight, view);
		}
	}

	final void hideFocusPopup() {
		// Cancels the pending row focus and marks every row inactive.
		handler.removeMessages(msgAppendDone);
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setActive(false);
		}
	}

	final void onLastRowDown() {
		try {
			// Page numbers are treated as zero-based: with 3 pages, pages 0 and 1 request the next
			// one and page 2 requests nothing; a non-numeric page number only logs.
			int current = Integer.parseInt(mediaData.getPageNo());
			if (current < mediaData.getPages() - 1) {
				waitLayout.setVisibility(View.VISIBLE);
				String url = linkUrl;
				current++;
				startDownload(AppUtils.setUrlParam(url, "pn", String.valueOf(current)));
			}
		} catch (Exception e) {
			Log.e("ActivityItemListMoreMedia", "startDownloadAppendMedia--->(Exception): " + e.getMessage());
		}
	}

	// create a row component, put the media info on it,
	// and add it to the rowContainer
	final void addMediaRows() {
		int index=0;
		try{
			// Starts at the first item of the current page, e.g. page 1 starts at item 21; if the
			// page number does not parse, building starts at item 0.
			index=Integer.parseInt(mediaData.getPageNo())*21;
		}catch(Exception exp){
			// no valid page number: start from the first item
		}
		for (int i = index; i < mediaData.getItemCount(); ++i) {
			// A row is made only at multiples of seven, and each row takes items i to i+6, fewer
			// at the end of the list.
			if (i % rowSize == 0) {
				// 创建新的横向列表
				XHorizontalLineView2 line = new XHorizontalLineView2(this, 1, 1);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						1280, 134 + 100));
				line.setColumnCount(rowSize);
				line.setItemSize(132, 177);
				line.setFocusListener(new MoreMediaFocusListener(this, (byte) 0));
				line.setTopMargin(30);
				rowContainer.addView(line);
				rows.add(line);
				
				// 填充影片封面相关信息
				for (int j = i; j < i + rowSize && j < mediaData.getItemCount(); ++j) {
					MediaItem info=(MediaItem)mediaData.getItems().get(j);
					line.addItemSwapped(
							info.getPicture(), //pic url
							info.getTitle(), //mediaName
							info.isNew(),
							info.isHot(),
							info.isRecommended()
							);// add media to the line view
				}
				line.refresh();
				// listen key events and item events
				line.setKeyListener(new MoreMediaKeyListener(this, (byte) 0));
				// The row index i/rowSize is given to the item listener so a click can be mapped
				// back through openMediaAt.
				line.setItemListener(new MoreMediaCallback(this), i/rowSize);
			}
		}
	}
	
	public final boolean openMediaAt(int i, int j){
		AppUtils.resolveUrl("http://media-api.example:8080/uvs/mikan/media_detail");
		// Converts row and column back to an item index, e.g. row 2, column 3 gives 17.
		int index=i*rowSize+j;
			
		ActivityLauncher.startApp(this,(((MediaItem)(mediaData.getItems().get(index))).getTemplate()),((MediaItem)(mediaData.getItems().get(index))).getDataLink());
		return false;
	}
	
	@Override
	public void onBackPressed() {
		handler.removeCallbacksAndMessages(null);
		
		finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_list_more_meida_layout);
		
		// 初始化标题
		titleView = (TextView) findViewById(R.id.item_topic_list_time);
		// 闲置图标
		waitLayout = (LinearLayout) findViewById(R.id.item_topic_list_wait_info);
		FrameLayout f = (FrameLayout) findViewById(R.id.item_record_layout);
		focusPopup=new FocusMover(this, f);
		focusPopup.setImageDrawable( getResources().getDrawable(R.drawable.home_page_focus_small_img) );
		
		rowContainer=((LinearLayout) findViewById ( R.id.item_list_more_media_scroll_area ));
		scrollView=(XScrollView) findViewById(R.id.item_list_more_media_scrollview);
		scrollView.setScrollListener(new MoreMediaRefreshListener(this, (byte) 0));
		downloader.start();
		linkUrl=getIntent().getStringExtra("LINK");
		// A missing or empty "LINK" shows a toast and nothing is downloaded.
		if(linkUrl==null||linkUrl.equals("")){
			CustomToast.makeInformationToast(this, "媒体信息错误", 300);
		}else{
			startDownload(linkUrl);
		}
	}
	
	private void startDownload(String url){
		// The URL is resolved first and then gets the page size as "ps".
		String postUrl=AppUtils.setUrlParam(AppUtils.resolveUrl(url), "ps", String.valueOf(pageSize));
		
		downloader.request(handler, postUrl, msgAppendRow, 1);
	}
	
	public static boolean isSupported() {
		return true;
	}
	@Override
	protected void onDestroy() {
		downloader.release();
		// Each row's resources are released and the row list and container emptied before
		// super.onDestroy.
		for (XHorizontalLineView2 line : rows) {
			line.releaseAll();
		}
		rows.clear();
		rowPos = 0;
		if (rowContainer != null) {
			rowContainer.removeAllViews();
		}

		super.onDestroy();
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {

	}

	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}

}
