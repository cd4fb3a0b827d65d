/*
 * Search screen with a virtual keyboard on one side and a result list on the other. sendSearch
 * passes the query to showMessageWithStyle; onCommandReceived parses the XML reply into a fresh
 * MediaPage and posts msgHasResult or msgNoResult to SearchHandler, and refreshResults refills the
 * list from that page. Clicking a result moves selectedWord to the front of a recent-search
 * history of at most 20 entries, saves it through PreferenceStore and opens the item. Arrow images
 * show whether the list can scroll up or down.
 */
package com.solraren.cmedia;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.PreferenceStore;
import com.solraren.common.XActivity;
import com.solraren.common.XKeyboardView;
import com.solraren.common.XListView;
import com.solraren.model.MediaItem;
import com.solraren.model.MediaPage;
import com.solraren.model.XmlParser;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityItemSearch extends XActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener
{
	private final String logTag = "ActivityItemSearch";
	
	private final int msgSearchOk = 0x111;
	private final int msgNoResult = 0x112;
	private final int msgHasResult = 0x113;
	
	
	XListView 	resultList = null;       //查询结果显示列表
	String linkUrl="";                   //搜索link
	private XKeyboardView keyboard;      //键盘对象
	TextView wordsView;                  //查询关键字
	String query = "";                   //查询关键字
	String selectedWord = null;	         //关键字
	
	//Data
	MediaPage results = null;	//电影查询结果
	String pendingJson = null;         //pending search result data
	
	//-------------------------------------------------------------------------
	// view and data
	//-------------------------------------------------------------------------
	/*
	 * UI 显示：箭头
	 * */	
	private ImageView upArrow = null;
	private ImageView downArrow = null;
	
	//Search History
	List searchHistory=null;
	/**
	 * Source and store of searchHistory; the list is written back whenever a clicked result
	 * updates it.
	 */
	PreferenceStore historyStore=null;
	
	
	Handler handler = new SearchHandler(this);

	// Sends the search; the reply comes back through onCommandReceived.
	final void sendSearch(String s) {
		showMessageWithStyle(s, 0, 1);
	}

	final void refreshResults() {
		if (results != null) {
			// The list is cleared first, so it holds only the current page's titles and pictures.
			resultList.clear();
			for (int i = 0; i < results.getItemCount(); i++) {
				MediaItem item = results.getItem(i);
				resultList.addItem(item.getTitle(), item.getPicture());
			}
		}
	}

	final String buildQuery(String s) {
		// Returns null without a link; s must be non-null, since it is lowercased and added as the
		// "hzpy" parameter before the URL is resolved.
		return linkUrl == null ? null : AppUtils.resolveUrl(AppUtils.setUrlParam(linkUrl, "hzpy", s.toLowerCase()));
	}

	@Override
	protected final boolean onKeyDownHandled( int keyCode )
	{
		// Reports every key as handled.
		return ( true );
	}

	@Override
	public void onBackPressed() {
		finish();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Pushed before super.onCreate and removed in onDestroy through
		// ActivityManager2.finishActivity.
		ActivityManager2.pushActivity( this );
		
		super.onCreate( savedInstanceState );
		
		AppUtils.initActivity(ActivityItemSearch.this);
		
		setActivityContent(R.layout.item_search);			
		linkUrl = this.getIntent().getStringExtra( "LINK" );
		//find virtual keyboard
		keyboard = ((XKeyboardView)findViewById(R.id.myItemSearchKeyboard));
		wordsView = ( ( TextView ) findViewById( R.id.myItemSearchWords ) );
		
		// listener to process history and input
		keyboard.setKeyboardListener(new SearchInputListener(this, (byte) 0));
		keyboard.resetFocusFlagsForHistory();
		
		historyStore=new PreferenceStore(this);
		if(historyStore!=null){
			searchHistory=historyStore.getRecentList();
		}
		// Falls back to an empty list so the history code can always call size and add.
		if(searchHistory==null){
			searchHistory=new ArrayList();
		}
		keyboard.setHistory(searchHistory);
		
		selectedWord = null;
				
		upArrow = ( ( ImageView ) findViewById( R.id.item_search_list_up_arrow_img ) );
		downArrow = ( ( ImageView ) findViewById( R.id.item_search_list_down_arrow_img ) );			
			
		resultList = (XListView)findViewById( R.id.MediaList ); 
			
		resultList.setOnItemSelectedListener( this );	
		resultList.setOnItemClickListener(this);	
		resultList.setHeaderHeight();
		resultList.setColumnCount();
	}
		
	@Override
	protected final boolean onCommandReceived( int code, String data )
	{
	
		Log.i(logTag,"Search Result["+data+"]");
		// Each result replaces the previous page. A non-null parse error is shown as a failed
		// search; on success the list is refilled.
		results = new MediaPage();
		String pageTitle=XmlParser.parseMediaList(data, results);
		// A non-null result of parseMediaList is kept in pendingJson and leads to msgHasResult;
		// null leads to msgNoResult.
		if(pageTitle!=null){
			pendingJson=pageTitle;
			//Refresh the media items
			handler.sendEmptyMessage(msgHasResult);
		}else{
			handler.sendEmptyMessage(msgNoResult);	
		}
		return ( true );
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
		if ( resultList != null )
		{
		  	resultList.release();
		}
		ActivityManager2.finishActivity( this );
    }

	//--------------------------------------------------------------------------<移动箭头
	@Override
	public void onItemSelected( AdapterView arg0, View arg1, int arg2, long arg3 )
	{
		// Arrows are hidden for fewer than six items; with 10 items, position 5 shows both arrows,
		// position 9 shows only the up arrow, and positions 0 to 4 show only the down arrow.
		if ( 6 > arg0.getCount() )
		{
			upArrow.setVisibility( View.INVISIBLE );
			downArrow.setVisibility( View.INVISIBLE );
		}
		else
		if ( 4 < arg2 )
		{
			upArrow.setVisibility( View.VISIBLE );
			if ( 1 > ( arg0.getCount() - 1 - arg2 ) )
			{
				downArrow.setVisibility( View.INVISIBLE );
			}
			else
			{
				downArrow.setVisibility( View.VISIBLE );
			}
		}
		else
		if ( 4 >= arg2 )
		{
			downArrow.setVisibility( View.VISIBLE );
			upArrow.setVisibility( View.INVISIBLE );
		}
	}

	@Override
	public void onNothingSelected( AdapterView arg0 )
	{
		
	}
	
	//--------------------------------------------------------------------------<进图片页面
	@Override
	public void onItemClick( AdapterView arg0, View arg1, int arg2, long arg3 )
	{
		if(results!=null){
			// Positions outside the current page are ignored.
			if(arg2>=0&&arg2<results.getItemCount()){ 
				// save the selected keyword to the search history
				String keyword ="";
				if(selectedWord!=null){
					if(selectedWord.length()>0){
					   keyword=selectedWord;
					   if(null != keyword )
					   {
						int j=-1;
						if ( 0 != searchHistory.size() )
						{
							// find the keyword in the history
							for( int k=0; k<searchHistory.size();k++)
							{
								if ( keyword.equals( (String)searchHistory.get(k) ) )
								{
									j = k;
									break;
								}
							}
							if ( -1 == j )
							{
								//at most 20 entries: when full, the last one is dropped
								int vcapacity=searchHistory.size()<20?searchHistory.size():20;
								if( vcapacity < 20 && vcapacity > 0 )
								{
									searchHistory.add(searchHistory.get(vcapacity-1));	
								}
								for ( int k = vcapacity-1; k > 0; k-- )
								{
									searchHistory.set(k,(String)searchHistory.get(k-1));
								}
								searchHistory.set(0, keyword);
							}
							else
							{
								// move the existing keyword to the front
								for ( int k = j; k > 0; k-- )
								{
									
									searchHistory.set(k,(String)searchHistory.get(k-1));
								}
								searchHistory.set(0, keyword);
								
							}
							if( historyStore!=null)
							{
								historyStore.setRecentList( searchHistory );
							}
						}
						else
						{
							// An empty history just gets the keyword as its only entry.
							searchHistory.add(keyword);
							if( historyStore!=null)
							{
								historyStore.setRecentList( searchHistory );
							}
						}
						// The keyboard gets the updated list and redraws it, whichever branch ran.
						keyboard.setHistory(searchHistory);
						keyboard.refreshHistoryAdapter();
					 }					
					
				   }
				}
				ActivityLauncher.startApp(this, results.getItem(arg2).getTemplate(), results.getItem(arg2).getDataLink());
			}
		}		
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		boolean handled = false;
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if ( resultList != null )
			{
				// Right moves focus into the result list only when the keyboard reports that focus
				// may leave it.
				if ( keyboard.isSwitchFocusOut() )
				{
					resultList.requestFocus();
					handled = true;
					break;
				}
			}
			// otherwise falls through to the default handling
		default:
			handled = super.onKeyDown( keyCode, event );
			break;
		}
		return ( handled );
	}


	
}
