/*
 * Runs the network speed test screen. On creation it binds a SearchUrlClient, builds a SpeedTester
 * around it and schedules a message that starts loading the site list. The tester reports through
 * the SpeedListener callbacks, and each callback wraps its arguments in a Message for
 * NetSpeedHandler, which makes the view changes and drives the SiteListAdapter rows. A
 * self-renewing 30-second message keeps the clock text current, and updateListPosition moves a
 * scroll indicator when the selection changes. onDestroy halts the tester, unbinds the client and
 * drops the handler, so later callbacks are ignored.
 */
package com.solraren.netspeed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.tv.R;

import java.util.HashMap;
import java.util.Map;

public class ActivityNetSpeed extends Activity implements OnItemSelectedListener, SpeedListener {
	/**
	 * Maps site icon names from the list to drawable ids. The "other" entry is the fallback that
	 * logoFor relies on.
	 */
	private static Map logoResources = new HashMap();
	static
	{
		logoResources.put("cntv", R.drawable.logo_cntv);
		logoResources.put("fengxing", R.drawable.logo_fengxing);
		logoResources.put("ifeng", R.drawable.logo_ifeng);
		logoResources.put("letv", R.drawable.logo_letv);
		logoResources.put("m1905", R.drawable.logo_m1905);
		logoResources.put("other", R.drawable.logo_default);
		logoResources.put("pps", R.drawable.logo_pps);
		logoResources.put("pptv", R.drawable.logo_pptv);
		logoResources.put("qiyi", R.drawable.logo_qiyi);
		logoResources.put("qq", R.drawable.logo_qq);
		logoResources.put("sina", R.drawable.logo_sina);
		logoResources.put("sohu", R.drawable.logo_sohu);
		logoResources.put("tudou", R.drawable.logo_tudou);
		logoResources.put("wasu", R.drawable.logo_wasu);
		logoResources.put("youku", R.drawable.logo_youku);
	}
	/**
	 * Returns the drawable id for a site icon name, or the "other" logo when the name has no
	 * entry. A null name also misses in the HashMap and gets the fallback.
	 */
	public static Integer logoFor(String s)
	{
		Integer i = null;
		try
		{
			i = (Integer)logoResources.get(s);
		}
		catch(Exception e)
		{
			i = (Integer) logoResources.get("other");
		}
		// Unknown site names fall back to the default logo
		if (i == null)
			i = (Integer) logoResources.get("other");
		return i;
	}
	
	private SearchUrlClient searchClient=null;	
	SpeedTester speedTester=null;
	ListView siteList=null;
	SiteListAdapter siteAdapter=null;
	private View listScrollView=null;
    ProgressBar progressBar=null;
    TextView progressText=null;
    private TextView timeText=null;
    private RelativeLayout mainLayout=null;
    ImageView errorImage = null;
    
    /**
     * Message codes. NetSpeedHandler switches on the same numbers written as literals, so a change
     * here must be matched there.
     */
    final private int msgRetryList = 1;
    final private int msgListLoaded = 2;
    final private int msgSpare = 3;
    final private int msgSiteStart = 4;
    final private int msgSiteProgress = 5;
    final private int msgSiteSpeed = 6;
    final private int msgSiteResult = 7;
    final private int msgTestFinished = 8;
    final private int msgTimeTick = 9;
    
    Handler handler = new NetSpeedHandler(this);
    
    /**
     * Shows the current time and reposts msgTimeTick for 30 seconds later. Case 9 of
     * NetSpeedHandler calls back here, so the tick repeats until the queue is cleared. Removing
     * pending ticks first keeps a single tick queued, however often this is called.
     */
    final void refreshTime()
    {
		timeText.setText(AppUtils.getTimeText());	

		handler.removeMessages(msgTimeTick);
		handler.sendEmptyMessageDelayed(msgTimeTick, 30000);
    }
    
    /**
     * Places the indicator on a 400-pixel track by selection percentage. Example: 10 rows with
     * index 4 selected gives nSel 5, nPos 50, height max(60, 40) = 60 and top 50*340/100 = 170,
     * while the last row gives top 340. With no selection nPos stays 0 and the indicator sits at
     * the top; with fewer than 6 rows it is hidden.
     */
    final void updateListPosition()
    {
    	int nSel = siteList.getSelectedItemPosition();
    	int nCount = siteList.getCount();
    	if (nCount < 6) {
    		listScrollView.setVisibility(View.INVISIBLE);
    	} else {
	    	int nPos = 0;
	    	if (nSel >= 0 && nSel < nCount) {
	    		nSel ++;
	    		nPos = nSel * 100 / nCount;
	    	}
	    	
	    	final int nH = 400;
	    	
	    	int nHt = Math.max(60, nH/nCount);
	    	
	    	int nTop = nPos*(nH-nHt)/100;
	    	
	    	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) listScrollView.getLayoutParams();
	    	lp.topMargin = nTop;
	    	lp.height = nHt;
	    	listScrollView.setLayoutParams(lp);
	    	listScrollView.setVisibility(View.VISIBLE);
    	}
    }
    
	@Override
	public boolean onAllDone() {
		// handler is null after onDestroy, so results that arrive later are dropped. Every
		// callback has the same check.
		if (handler != null)
			handler.sendEmptyMessage(msgTestFinished);
		
		return true;
	}

	@Override
	public boolean onSiteStart(int siteIndex) {
		Log.d("NetSpeed", "onSiteTestStart(" + siteIndex + ")");
		try{
			if (handler != null)
			{
				Message m = new Message();
				m.what = msgSiteStart;
				m.arg1 = siteIndex;
				handler.sendMessage(m);// Not postMessage
			}
		}catch (Exception e) {
		}
		
		return true;
	}
	@Override
	public boolean onSiteResult(int nIdx, boolean bOk) {
		try{
			if (handler != null){
				Message m = new Message();
				m.what = msgSiteResult;
				m.arg1 = nIdx;
				m.arg2 = bOk?1:0;
				handler.sendMessage(m);
			}
		}catch (Exception e) {
		}
		
		return true;
	}
	@Override
	public boolean onListLoaded(boolean bOk) {
		try{
			if (handler != null)
			{
				Message m = new Message();
				m.what = msgListLoaded;
				m.arg1 = bOk?1:0;
				handler.sendMessage(m);
			}
		}catch (Exception e) {
		}
		
		return true;
	}
	@Override
	public boolean onProgress(int nSpeed) {
		try{
			if (handler != null)
			{
				Message m = new Message();
				m.what = msgSiteSpeed;
				m.arg1 = nSpeed;
				handler.sendMessage(m);
			}
		}catch (Exception e) {
		}
		
		return true;
	}
	@Override
	public boolean onDownloadPhase(int nPhase) {
		try{
			if (handler != null)
			{
				Message m = new Message();
				m.what = msgSiteProgress;
				m.arg1 = nPhase;
				handler.sendMessage(m);
			}
		}catch (Exception e) {
		}
		
		return true;
	}

	@Override
	public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
		updateListPosition();
	}
	@Override
	public void onNothingSelected(AdapterView arg0) {
		
	}
	
	@Override
	public void onBackPressed() {
		// overridePendingTransition must follow finish so the slide animation applies to this
		// exit.
		ActivityNetSpeed.this.finish();
		overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.netspeed_layout);
        
        siteList = (ListView)findViewById(R.id.netspeedListView);
        siteList.setOnItemSelectedListener(this);
        progressBar = (ProgressBar)findViewById(R.id.netspeedProgressBar);
        progressText = (TextView)findViewById(R.id.netspeedProgresstext);
        timeText = (TextView)this.findViewById(R.id.netspeedTime);
        errorImage = (ImageView)findViewById(R.id.netspeedErrorImage);
        mainLayout = (RelativeLayout)this.findViewById(R.id.netspeed_main);
        AppUtils.scaleLayout(this, mainLayout);
        
        listScrollView = findViewById(R.id.netspeedListScrollView);
    	// No adapter is set yet, so the list count is 0 and this hides the indicator until rows
    	// arrive.
    	updateListPosition();
        
		searchClient = new SearchUrlClient(this);
		searchClient.bindService();
        
        // The tester takes the client, so the client is built and bound first. Loading waits until
        // the tester reports ready.
        speedTester = new SpeedTester(this, searchClient);
        speedTester.setListener(this);
        
        refreshTime();
        // Starts the list load 20 ms later. NetSpeedHandler reposts this message until the tester
        // is ready.
        handler.sendEmptyMessageDelayed(msgRetryList, 20);
    }
    
	@Override
	protected void onDestroy() {
		// The tester is halted before the client it uses is unbound. Queued messages are then
		// cleared and handler is nulled, so delayed ticks and callbacks don't touch views after
		// the activity is gone.
		if (speedTester != null) {
			speedTester.halt();
			speedTester = null;
		}
		if (searchClient != null) {
			searchClient.unbindService();
			searchClient = null;
		}
		
		handler.removeCallbacksAndMessages(null);
		handler = null;

		super.onDestroy();
	}
}
