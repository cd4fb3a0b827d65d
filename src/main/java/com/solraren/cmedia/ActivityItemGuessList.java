/*
 * Shows a grid of guessed media items and opens the detail page of the one clicked. If the launch
 * intent carries a "guess" JSON string, onCreate parses it at once; otherwise it asks for the
 * related list through the downloader, which answers through the handler. applyGuessResult fills
 * items, rebroadcasts the JSON, hides the wait info and attaches the adapter. Grid selection and
 * focus changes move a FocusMover frame over the selected cell. onBackPressed clears the handler
 * queue and onDestroy releases the downloader and the adapter's bitmaps.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.model.JsonParser;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemGuessList extends Activity implements
		View.OnFocusChangeListener,
		AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener
{
	private final String logTag="ActivityItemGuessList";
	
	/**
	 * Message codes used with the handler; msgRelatedLoaded is the code the related-list download
	 * replies with, and msgFocusEmpty is posted when the grid gains focus without a selected cell.
	 */
	private final int msgRelated = 0x1001;
	private final int msgGuessDone=0x1002;
	
	private final int msgRelatedLoaded = 0x1003;
	private final int msgNoRelated = 0x1004;

	private final int msgFocusEmpty = 0x1005;
	
	//Action broadcast when the guess media have been parsed
	private final String guessAction = "com.solraren.cmedia.guessMedia";
	
	/**
	 * Started in onCreate before any request is queued and released in onDestroy.
	 */
	private AccountHelper downloader = new AccountHelper();
	
	/**
	 * Raw list filled by JsonParser in applyGuessResult; onItemClick indexes it by grid position,
	 * so its order must match the grid's.
	 */
	List items=new ArrayList();
	TextView titleView = null;
	GridView gridView=null;
	
	GuessGridAdapter adapter = null;
	//Page Error
	LinearLayout errorLayout=null;
	//Wait info
	LinearLayout waitLayout=null;
	private Intent launchIntent=null;
	
	FocusMover focusPopup = null;

	/**
	 * Counts related-list requests so that requestRelatedList can stop retrying after the sixth.
	 */
	private int requestCount = 0;
	Handler handler = new GuessListHandler(this);
	
	/**
	 * Grows the frame 22 px left, 27 px right, 19 px up and 30 px down; a 200x100 cell at
	 * (300,150) gives a frame at (278,131) sized 249x149.
	 */
	private void showFocusPopup(View view) {
		int dx, dy;
		int focusWidth, focusHeight;
		// draw bounds
		int[] vLoc = new int[2];
		view.getLocationOnScreen(vLoc);

		focusWidth = view.getWidth() + 22 + 27;
		focusHeight = view.getHeight() + 19 + 30;

		dx = vLoc[0] - 22;
		dy = vLoc[1] - 19;
		focusPopup.moveTo(dx, dy, focusWidth, focusHeight, view);
	}

	/**
	 * Lets code outside this class reach the private showFocusPopup.
	 */
	static void access$100(ActivityItemGuessList list, View view) {
		list.showFocusPopup(view);
	}

	/**
	 * Lets code outside this class reach the private applyGuessResult.
	 */
	static void access$200(ActivityItemGuessList list, String s) {
		list.applyGuessResult(s);
	}
	
	private void applyGuessResult(String jsonInfo) {
		JsonParser.parseTopicMediaInfo(jsonInfo, items);

		// With no parsed items the wait info stays visible and no adapter is attached.
		if (items.size() > 0) {
			try {
				// The broadcast carries the raw JSON under "guess", the same extra key onCreate
				// reads from its launch intent.
				Intent intent = new Intent(guessAction);
				intent.putExtra("guess", jsonInfo);
				sendBroadcast(intent);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
			waitLayout.setVisibility(View.INVISIBLE);
			gridView.setAdapter(adapter);
		}
	}
	//Need refresh the related list items
	final boolean requestRelatedList(){
		// Returns false once more than five requests have been made, so at most six go out; the
		// first (requestCount 0) is sent at once and each later one is delayed 1000 ms.
		boolean bProcess=true;
		if(5<requestCount){
			bProcess=false;
		}else{
			String initUrl=AppUtils.resolveUrl("http://media-api.example:8080/uvs/uvvInterface/getRelateL");
			String postUrl= AppUtils.setUrlParam(initUrl, "dType", "simple");
			if(requestCount>0){
				downloader.requestDelayed(handler, postUrl, msgRelatedLoaded, 1, 1000);
			}else{
				downloader.request(handler, postUrl, msgRelatedLoaded, 1);
			}
			requestCount++;
		}
		return bProcess;
	}
	/**
	 * The caller's method value is used as the reply message code for the handler.
	 */
	protected final void loadPage(String pageUrl, int method){
		downloader.request(handler, pageUrl, method, 2);
	}

	
	@Override
	public void onBackPressed() {
		// Drops pending handler messages so none of them runs after the activity finishes.
		handler.removeCallbacksAndMessages(null);
		
		finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_topic_list_layout);
	
		launchIntent=this.getIntent();
		
		String parseJsonInfo = launchIntent.getStringExtra("guess");
				
		// The downloader must be started before requestRelatedList queues its first request.
		downloader.start();
		// init the title bar
        TextView titleText = ( TextView )  (TextView)findViewById(R.id.item_topic_list_title);
        ImageView tagImage = ( ImageView ) (ImageView)findViewById(R.id.item_topic_list_tag_img);
        titleText.setText(getString(R.string.common_guess_title));
        tagImage.setImageResource(R.drawable.item_record_history_icon);
        
        // find other widgets on the activity
        titleView = ( TextView ) findViewById(R.id.item_topic_list_time);
               
        // set wait view
        waitLayout=(LinearLayout)findViewById(R.id.item_topic_list_wait_info);
     
        // set error view
        errorLayout=(LinearLayout)findViewById(R.id.item_topic_list_error_layout);
    		
        FrameLayout f = (FrameLayout) findViewById(R.id.item_record_layout); 
        focusPopup = new FocusMover(this, f );
        
        gridView = (GridView)findViewById(R.id.item_topic_list_gridView);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemSelectedListener(this);
		gridView.setOnFocusChangeListener(this);
		// Created before either branch below, because applyGuessResult attaches it to the grid.
		adapter=new GuessGridAdapter(this, (byte) 0);
        
        // A missing or empty "guess" extra leads to a download; otherwise the passed JSON is
        // parsed with no network request.
        if(parseJsonInfo==null||parseJsonInfo.equals("")){
        	requestRelatedList();
        }else{
        	Log.e(logTag, "onCreate---> start parse json ,no download");
        	applyGuessResult(parseJsonInfo);
        }
        // Posted on both paths, after the parse or the first request.
        handler.sendEmptyMessage(msgGuessDone);
	}
	
	@Override
	protected void onDestroy() {
		downloader.release();
		
		super.onDestroy();
		// The adapter's bitmaps are recycled only after super.onDestroy has run.
		if(adapter!=null){
			adapter.recycleBitmaps();
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if ((hasFocus)&&(view==gridView)) {
			Log.e(logTag, "onFocusChange--> step1");
			// When the grid gains focus with nothing selected, any pending msgFocusEmpty is
			// removed first so only one stays queued.
			if(null==gridView.getSelectedView()){
				Log.e(logTag, "onFocusChange--> step2");
				//Set the focus
				handler.removeMessages(msgFocusEmpty);
				handler.sendEmptyMessage(msgFocusEmpty);
			}else{
				Log.e(logTag, "onFocusChange--> step3");
				showFocusPopup(gridView.getSelectedView());
			} 
		}		
	}
	

	@Override
	public void onItemClick(AdapterView avp, View view, int position, long id) {
		String url=AppUtils.resolveUrl("http://media-api.example:8080/uvs/mikan/media_detail");
		// The clicked position picks the MediaItem whose id goes into the "mid" parameter of the
		// detail URL.
		String postUrl = AppUtils.setUrlParam(url, "mid",
				((MediaItem) items.get(position)).getMediaId());
		
		Log.e(logTag, "onItemClick---> URL: "+postUrl);
		ActivityLauncher.startApp(this,"com.uniview.media.detail",postUrl);
	}
	@Override
	public void onItemSelected(AdapterView parent, View view, int position,
			long id) {
		// Selection events with no view leave the frame where it is.
		if (null != view) {
			showFocusPopup(view);
		}
	}
	@Override
	public void onNothingSelected(AdapterView parent) {
		
	}
}
