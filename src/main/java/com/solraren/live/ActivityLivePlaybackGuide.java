/*
 * Shows a guide for replaying past TV programs, with a channel list, a date list of today and the
 * 30 days before it, and a list of the playable programs for the chosen channel and day. onCreate
 * builds the date entries and registers with WasuEpgLoader. It then either shows the channels
 * already held by SortedResultStore or requests them through AccountHelper, which reports back to
 * the handler. Selection changes and loader callbacks post delayed handler messages, and each post
 * first removes the pending message of the same kind, so a quick burst ends in one message. A
 * "more" panel lists one channel's month of schedules, and choosing a past program fills the
 * static PlayState fields and starts ActivityPlayback.
 */
package com.solraren.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.cmedia.ActivityPlayback;
import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;
import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.common.Category;
import com.solraren.common.CustomToast;
import com.solraren.model.Episode;
import com.solraren.model.MediaDetail;
import com.solraren.model.PlayState;
import com.solraren.tv.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityLivePlaybackGuide extends Activity implements
		Animation.AnimationListener, WasuEpgListener {
	private final String logTag = "PlaybackGuide";
	
	AccountHelper accountHelper = null;

	ChannelGroup channelList = null;
	
	ListView channelListView = null;
	ListView epgListView = null;
	ListView dateListView = null;
	
	EpgDateAdapter dateAdapter = null;
	
	View selectedDateView = null;
	
	String version = null;
	String cacheFilePath = null;
	
	/**
	 * GuideProgram entries shown in epgListView; loadEpgForDay and onDayEpgSearched refill it with
	 * only the programs that have a link.
	 */
	List epgItems = new ArrayList();
	
	/**
	 * todayIndex is today's position in dateAdapter, showIndex is the day to load next and
	 * selectedDay is the day loadEpgForDay last accepted, which onDayEpgSearched reads back; -1
	 * means not set.
	 */
	int todayIndex = -1;
	int showIndex = -1;
	int selectedDay = -1;
	
	int channelIndex = 0;
	/**
	 * Never set in this class; when true, LEFT from anywhere except the date list moves focus to
	 * the EPG list.
	 */
	private boolean preferEpgFocus = false;
	
	private TextView timeView = null;
	
	private ProgramGuideAdapter channelAdapter = null;
	
	View selectedChannelView = null;
	
	Channel currentChannel = null;
	
	ProgramGuideAdapter2 epgAdapter = null;
	
	View selectedEpgView = null;
	
	View focusedEpgView = null;
	View epgScrollImage = null;
	
	/**
	 * Row that the EPG list scrolls to for today, taken from DaySchedule.lastPlayableIndex and
	 * clamped to at least 0.
	 */
	int epgScrollPosition = -1;
	
	/**
	 * Cleared on every channel change and set once onDayEpgSearched has filled epgItems, so later
	 * search results for that channel are ignored.
	 */
	boolean epgLoaded = false;
	
	/**
	 * Message codes are consecutive values starting at 256, one per kind of delayed work on the
	 * handler.
	 */
	private final int MSG_TIME_TICK = 256;
	private final int MSG_SHOW_EPG = MSG_TIME_TICK+1;
	private final int MSG_ANIM_END = MSG_SHOW_EPG+1;
	private final int MSG_DAY_EPG_READY=MSG_ANIM_END+1;
	private final int MSG_HIDE_DAY = MSG_DAY_EPG_READY+1;
	private final int MSG_UNUSED = MSG_HIDE_DAY+1;
	private final int MSG_SCROLL_EPG = MSG_UNUSED + 1;
	
	View waitingView = null;
	View errorView = null;
	FrameLayout channelsLayout = null;
	FrameLayout epgsLayout = null;
	
	private ImageView arrowUp = null;
	private ImageView arrowDown = null;
	
	private int channelCount = 0;
	
	private Button moreButton = null;
	
	RelativeLayout morePanel = null;
	TextView moreTitle = null;
	String moreTitleAdded = null;
	
	ListView moreListView = null;
	ListView moreProgramListView = null;
	
	/**
	 * Channel id whose month schedule is in monthList; -1 until the first month request, so
	 * loadMonthEpg always requests at first.
	 */
	int currentChannelId = -1;
	
	/**
	 * DaySchedule entries of one channel's month, ordered by sortMonthList and read by position in
	 * showMoreDayPrograms.
	 */
	List monthList = new ArrayList();
	
	private EpgDateAdapter2 moreAdapter = null;
	
	ProgramGuideAdapter2 moreProgramAdapter = null;
	
	List moreProgramItems = new ArrayList();
	
	String[] epgDayNames = null;
	
	Handler handler = new PlaybackGuideHandler(this);
	
	private View selectedDayView = null;
	
	/**
	 * Maps Calendar.DAY_OF_WEEK, where Sunday is 1 and Saturday is 7, to 1 for Monday through 7
	 * for Sunday. Example: a Monday gives 2 - 1 = 1 and a Sunday takes the else branch and gives
	 * 7. Throws ParseException if s_dt is not in yyyy-MM-dd form.
	 */
	public static int getWeekday(String s_dt) throws ParseException {
		int weekday = -1;
		
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		
		Calendar ca = Calendar.getInstance();
		
		Date dt = fmt.parse(s_dt);
		
		ca.setTime(dt);
		
		if ( ca.get(Calendar.DAY_OF_WEEK) != 1 ) {
			weekday = ca.get(Calendar.DAY_OF_WEEK) - 1;
		} else {
			weekday = 7;
		}
		
		return weekday;
	}
	
	final void showContent()
	{
		waitingView.setVisibility(View.GONE);
		channelsLayout.setVisibility(View.VISIBLE);
		epgsLayout.setVisibility(View.VISIBLE);
		errorView.setVisibility(View.GONE);
	}
	/**
	 * Does nothing when SortedResultStore has no first group, which leaves the adapters unset.
	 */
	final void initChannels()
	{
		channelList = SortedResultStore.getInstance().getFirstGroup();
		
		if ( channelList != null ) {
			channelAdapter = new ProgramGuideAdapter(this, channelList);
			channelListView.setAdapter(channelAdapter);
			channelListView.setOnItemSelectedListener(new PlaybackGuideSourceSelectListener(this, (byte) 0));
			channelListView.setOnFocusChangeListener(new PlaybackGuideFocusListener(this, (byte) 0));
			
			// channelCount must be set before refreshArrows, which compares the index with it.
			channelCount = channelList.channels.size();
			
			refreshArrows(0);
			
			epgAdapter = new ProgramGuideAdapter2(this, epgItems);
			this.epgListView.setAdapter( epgAdapter );
			this.epgListView.setOnItemClickListener(new PlaybackGuideListItemClickListener(this, (byte) 0));
			this.epgListView.setOnItemSelectedListener( new PlaybackGuideChannelSelectedListener(this, (byte) 0));
			this.epgListView.setOnFocusChangeListener( new PlaybackGuideThirdFocusListener(this, (byte) 0));
			
			// Formatting and parsing again cuts the time of day off the current date, so it can
			// match the midnight dates that onCreate put into dateAdapter. If today is not found,
			// todayIndex and showIndex keep their values.
			try {
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
				Date dt2 = fmt.parse( fmt.format(AppUtils.getCurrentDate()));
				int index = dateAdapter.indexOfDate(dt2);
				if ( index >= 0 && index != todayIndex ) {
					todayIndex = index;
					showIndex = index;
				}
			} catch ( Exception e ) { Log.e(logTag, e.toString());}
			
			channelListView.requestFocus();
		}
	}
	/**
	 * Removing the pending tick before posting keeps at most one MSG_TIME_TICK queued, 20 s ahead.
	 */
	final void updateTime()
	{
		timeView.setText( AppUtils.getTimeText() );
		handler.removeMessages(MSG_TIME_TICK);
		handler.sendEmptyMessageDelayed(MSG_TIME_TICK, 20000L);
	}
	
	/**
	 * The up arrow shows for index 1 to channelCount - 1 and the down arrow for index 0 to
	 * channelCount - 2. Example with 5 channels: index 0 hides up and shows down, and index 4
	 * shows up and hides down. With one channel both are hidden. A fade starts only when
	 * visibility actually changes, so repeated calls with the same index do nothing.
	 */
	final void refreshArrows(int index)
	{
		if ( index > 0 && index < channelCount ) {
			if ( arrowUp.getVisibility() != View.VISIBLE ) {
				arrowUp.setVisibility(View.VISIBLE);
				AlphaAnimation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(200L);
				arrowUp.startAnimation(anim);
			}
		} else {
			if ( arrowUp.getVisibility() == View.VISIBLE ) {
				arrowUp.setVisibility(View.INVISIBLE);
				AlphaAnimation anim = new AlphaAnimation(1f, 0f);
				anim.setDuration(200L);
				arrowUp.startAnimation(anim);
			}
		}
		
		if ( index >= 0 && index < channelCount - 1 ) {
			if ( arrowDown.getVisibility() != View.VISIBLE ) {
				arrowDown.setVisibility(View.VISIBLE);
				AlphaAnimation anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(200L);
				arrowDown.startAnimation(anim);
			}
		} else {
			if ( arrowDown.getVisibility() == View.VISIBLE ) {
				arrowDown.setVisibility(View.INVISIBLE);
				AlphaAnimation anim = new AlphaAnimation(1f, 0f);
				anim.setDuration(200L);
				arrowDown.startAnimation(anim);
			}
		}
	}
	
	/**
	 * Returns true when there is no day to show (showIndex below 0) or when the day had programs.
	 * It returns false when the loader has no cache for the channel, no fresh schedule for the
	 * date, an empty schedule, or when anything throws. An empty day leaves epgItems as it was.
	 */
	final boolean loadEpgForDay ()
	{
		try {
			int iShow = showIndex;
			if ( iShow < 0 ) {
				Log.e(logTag, " iShow = "+iShow);
				
				return true;
			} else {
				// Recorded before the lookups so that onDayEpgSearched later reads the same day
				// even when this call returns false.
				selectedDay = iShow;
			}

			WasuEpgLoader loader = WasuEpgLoader.getInstance();
			
			int iSrc = this.channelIndex;
			
			DayCache dayCache = loader.findChannel(iSrc);
			
			if ( dayCache == null ) return false;
			
			DaySchedule daySchedule = dayCache.getFreshDay( dateAdapter.getDate(iShow));
			
			if ( daySchedule == null ) return false;
			
			if ( daySchedule.programs.size() != 0 ) {
				
				ProgramItem item = null;
				
				SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
				
				epgItems.clear();
				
				for ( Object obj : daySchedule.programs ) {
					item = (ProgramItem) obj;
					if ( item.url != null && item.url.length() > 0 )
						epgItems.add( new GuideProgram(this, item.time, fmt.format(item.time), item.title, item.url ));
				}
				
				epgAdapter.notifyDataSetInvalidated();
				
				// Only today scrolls to the last playable program; other days keep the list's own
				// position. Position 0 is not applied because the list already starts there.
				if ( iShow == todayIndex ) {
					epgScrollPosition = daySchedule.lastPlayableIndex();
					
					if ( epgScrollPosition < 0 ) epgScrollPosition = 0;
					
					if ( epgScrollPosition > 0 && epgScrollPosition < epgAdapter.getCount() ) {
						try {
							// Places the row 360 px below the top of the list.
							epgListView.setSelectionFromTop(epgScrollPosition, 360);
						} catch ( Exception e ) {}
					}
				}
				
				return true;
			} else {
				return false;
			}
		} catch ( Exception e ) {}
		
		return false;
	}
	
	/**
	 * Loads the cached data from the cache file and
	 * parses it into the SortedResultStore.
	 * 
	 * @return true when operation success
	 */
	final boolean loadCachedEpg()
	{
		boolean bOK = false;
		
		File cacheFile = new File(cacheFilePath);
		
		try {
			if ( cacheFile.exists() ) {
				BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
				String line = null;
				// Lines are joined with no line break between them, so the stored text must parse
				// without its newlines.
				String text = "";
				while ( (line = reader.readLine()) != null ) {
					text = text + line;
				}
				reader.close();
				SortedResultStore.getInstance().loadFromString(text);
				bOK = true;
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
		return bOK;
	}
	
	/**
	 * The panel is set to GONE before the exit animation starts; the animation still plays on the
	 * view that is now gone.
	 */
	final void hideMorePanel()
	{
		waitingView.setVisibility(View.GONE);
		morePanel.setVisibility(View.GONE);
		
		Animation ani = AnimationUtils.loadAnimation(this, com.solraren.tv.R.anim.dialog_center_out);
		
		morePanel.startAnimation(ani);
	}
	final boolean isMorePanelShown() { return morePanel.getVisibility() == View.VISIBLE; }
	
	/**
	 * Called once the month data is present; it refreshes the day list and puts focus on it, not
	 * on the program list.
	 */
	final void showMorePrograms()
	{
		waitingView.setVisibility(View.GONE);
		moreAdapter.notifyDataSetInvalidated();
		moreListView.setVisibility(View.VISIBLE);
		moreProgramListView.setVisibility(View.VISIBLE);
		
		moreListView.requestFocus();
	}
	
	/**
	 * Resets to date index 0 and moves the date list to its first row. The two remove-and-post
	 * pairs delay loading the EPG by 500 ms and hiding the day list by 3 s, restarting both delays
	 * on each change so fast scrolling loads only the last channel.
	 */
	public final void onChannelChanged(int index)	{
		channelIndex = index;
		
		epgLoaded = false;
		
		showIndex = 0;
		
		handler.removeMessages(MSG_SHOW_EPG);
		handler.sendEmptyMessageDelayed(MSG_SHOW_EPG, 500L);
		handler.removeMessages(MSG_HIDE_DAY);
		handler.sendEmptyMessageDelayed(MSG_HIDE_DAY, 3000L);
		dateListView.setSelectionFromTop(0, 200);
	}
	
	/**
	 * Loader callback; the result is passed on in arg1, and the 100 ms delay together with the
	 * removal merges this with any onDateLoaded that arrives close to it.
	 */
	@Override
	public final void onTodayLoaded(int result) 
	{
		handler.removeMessages(MSG_SCROLL_EPG);
		Message msg = new Message();
		msg.what = MSG_SCROLL_EPG;
		msg.arg1 = result;
		
		handler.sendMessageDelayed(msg, 100L);
	}

	@Override
	public final void onDateLoaded(int result) 
	{
		handler.removeMessages(MSG_SCROLL_EPG);
		Message msg = new Message();
		msg.what = MSG_SCROLL_EPG;
		msg.arg1 = result;
		
		handler.sendMessageDelayed(msg, 100L);
	}
	
	/**
	 * In this class the listener is set only on the panel's entry animation in showMorePanel, so
	 * this fires when the more panel has finished opening.
	 */
	@Override
	public void onAnimationEnd(Animation anim) 
	{
		handler.removeMessages(MSG_ANIM_END);
		handler.sendEmptyMessageDelayed(MSG_ANIM_END, 100L);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {}

	@Override
	public void onAnimationStart(Animation anim) {}
	
	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
	}
	
	/**
	 * The activity is pushed to ActivityManager2 before super.onCreate, and onDestroy removes it
	 * after super.onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		ActivityManager2.pushActivity(this);
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.live_playback_guide);
		final View rl = this.findViewById(R.id.livePlaybackGuideLayout);
		AppUtils.scaleLayout(this, rl);
		
		channelListView = (ListView) this.findViewById(R.id.livePlaybackGudieChannelList);
		epgListView = (ListView) this.findViewById(R.id.livePlaybackGuideEpgList);
		epgScrollImage = this.findViewById(R.id.livePlaybackGuideEpgScrollImg);
		this.timeView = (TextView) this.findViewById(R.id.livePlaybackGuideTime);

		dateListView = (ListView) this.findViewById(R.id.livePlaybackGuideEpgDateList);
		dateListView.setOnItemSelectedListener(new PlaybackGuideQualitySelectedListener(this, (byte) 0));
		dateListView.setOnFocusChangeListener(new PlaybackGuideSecondFocusListener(this, (byte) 0));
		dateAdapter = new EpgDateAdapter(this);
		dateListView.setAdapter(dateAdapter);
		
		waitingView = this.findViewById(R.id.livePlaybackGuideWaiting);
		errorView = this.findViewById(R.id.livePlaybackGuideError);
		channelsLayout = (FrameLayout) this.findViewById(R.id.livePlaybackGuideLayoutChannels);
		epgsLayout = (FrameLayout) this.findViewById(R.id.livePlaybackGuideLayoutEpgs);
		
		arrowUp = (ImageView) this.findViewById(R.id.livePlaybackGuideArrowUp);
		arrowDown = (ImageView) this.findViewById(R.id.livePlaybackGuideArrowDown);
		
		moreButton = (Button) this.findViewById(R.id.livePlaybackMore);
		
		morePanel = (RelativeLayout) this.findViewById(R.id.livePlaybackMoreArea);
		moreTitle = (TextView) this.findViewById(R.id.livePlaybackMoreTitle);
		moreListView = (ListView) this.findViewById(R.id.livePlaybackMoreListView);
		moreProgramListView = (ListView) this.findViewById(R.id.livePlaybackMoreProgramListView);
		
		moreButton.setOnClickListener(new PlaybackGuideClickListener(this, (byte) 0));
		
		moreAdapter = new EpgDateAdapter2(this, (byte) 0);
		moreListView.setAdapter(moreAdapter);
		moreListView.setOnItemSelectedListener(new PlaybackGuideItemSelectedListener(this, (byte) 0));
		moreProgramAdapter = new ProgramGuideAdapter2(this, moreProgramItems);
		moreProgramListView.setAdapter(moreProgramAdapter);
		moreListView.setOnItemClickListener(new PlaybackGuideItemClickListener(this, (byte) 0));
		moreProgramListView.setOnItemClickListener(new PlaybackGuideListItemClickListener(this, (byte) 0));
		
		moreTitleAdded = getResources().getString(R.string.live_playback_move_programs_titleadded);
		
		epgDayNames = getResources().getStringArray(R.array.live_programguide_epgdays);
		
		// Builds 31 entries, oldest first, from 30 days ago down to today (i = 0). iToday is 0 for
		// Monday up to 6 for Sunday.
		try {
			Date now = AppUtils.getCurrentDate();
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String today = fmt.format( now );
			int iToday = getWeekday(today) - 1;
			int daysBack = 30; //回看30天的内容
			
			for ( int i = daysBack; i>=0; i-- ) {
				// Steps back whole 24-hour spans from the current time; the date is cut to
				// midnight again when it is added.
				long millis = now.getTime() - i * 24L * 3600L * 1000L;
				Date date = new Date(millis);
				
				// Adding 35 keeps the left side positive, since i is at most 30 and iToday - 30 +
				// 35 is at least 5. Example: on a Wednesday (iToday 2), i = 1 gives (2 - 1 + 35) %
				// 7 = 1, the Tuesday name. epgDayNames needs at least 7 entries.
				int index = (iToday-i+35)%7;
				String dnName = epgDayNames[index];
				try {
					fmt = new SimpleDateFormat("yyyy-MM-dd");
					SimpleDateFormat fmt2 = new SimpleDateFormat("MM-dd");
					// The label has the form "MM-dd" plus a space plus the day name.
					dateAdapter.addEntry(fmt.parse( fmt.format(date) ), new StringBuilder( fmt2.format(date)).append(" ").append(dnName).toString() );
				} catch ( Exception e ) { e.printStackTrace();}
			}
			dateAdapter.notifyDataSetInvalidated();
		} catch ( Exception e ) { e.printStackTrace(); }
		
		WasuEpgLoader.getInstance().addListener(this);
		
		// Shared by loadCachedEpg and saveEpgCache.
		cacheFilePath = getCacheDir().getAbsolutePath()+"/"+AppSettings.getLiveCanPlaybackFileName();
		
		accountHelper = new AccountHelper();
		accountHelper.start();
		
		// Channels already in the store are shown at once; otherwise the view waits for the
		// channel list, requested with the stored version as the ver parameter and with -1 where
		// loadMonthEpg passes a channel id.
		if ( SortedResultStore.getInstance().getCount() > 0 )  {
			showContent();
			initChannels();
		} else {
			version = AppSettings.getLiveCanPlaybackVersion();
			String epgUrl = AppUtils.setUrlParam( AppUtils.getChannelsUrl(), "ver", version );
			waitingView.setVisibility(View.VISIBLE);
			channelsLayout.setVisibility(View.INVISIBLE);
			epgsLayout.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.GONE);
			accountHelper.request(handler, epgUrl, -1, 1);
		}
		
		updateTime();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering first stops loader callbacks from posting to a handler that is about to be
		// cleared and set to null.
		WasuEpgLoader.getInstance().removeListener(this);
		this.handler.removeCallbacksAndMessages(null);
		handler = null;
		if ( accountHelper != null ) {
			accountHelper.release();
			accountHelper = null;
		}
		super.onDestroy();

		ActivityManager2.finishActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns true for keys handled here and false or the default result otherwise. UP and
		// DOWN return false outside the more panel so the focused list moves by itself, and MENU
		// is consumed.
		switch ( keyCode ) {
		case KeyEvent.KEYCODE_DPAD_UP:
			if ( !isMorePanelShown() ) return false;
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if ( !isMorePanelShown() ) return false;
			break;
		// BACK first closes the more panel; only when the panel is hidden does the default
		// handling, which ends in onBackPressed, run.
		case KeyEvent.KEYCODE_BACK:
			if ( isMorePanelShown() ) {
				hideMorePanel();
				break;
			}
			return super.onKeyDown(keyCode, event);
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Inside the panel RIGHT and LEFT toggle focus between its two lists.
			if ( isMorePanelShown() ) {
				if ( moreListView.hasFocus() ) {
					moreProgramListView.requestFocus();
				} else
					moreListView.requestFocus();
				break;
			}
			// Outside the panel RIGHT cycles EPG list to date list to channel list and back to the
			// EPG list; LEFT below runs the cycle the other way.
			if ( epgListView.hasFocus() ) {
				dateListView.requestFocus();
			}
			else if ( dateListView.hasFocus() ) {
				channelListView.requestFocus();
			} else {
				epgListView.requestFocus();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if ( isMorePanelShown() ) {
				if ( moreProgramListView.hasFocus() )
					moreListView.requestFocus();
				else
					moreProgramListView.requestFocus();
				break;
			}
			if ( dateListView.hasFocus() ) {
				epgListView.requestFocus();
			} else {
				if ( preferEpgFocus ) {					
					epgListView.requestFocus();
				} else
				if ( channelListView.hasFocus() ) {
					dateListView.requestFocus();
				} else {
					channelListView.requestFocus();
				}
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		
		return true;
	}
	
	/**
	 * Keeps exactly one day view marked as selected; a null view leaves the current one marked.
	 */
	public void setSelectedOneDay (View view) {
		if ( view != null ) {
			if ( selectedDayView != null ) selectedDayView.setSelected(false);
			selectedDayView = view;
			selectedDayView.setSelected(true);
		}
	}
	
	static void clearFocusedEpgView(ActivityLivePlaybackGuide guide) {
		guide.focusedEpgView = null;
	}
	
	// Sizes and places the scroll indicator of the EPG list on a 580 px track
	static void updateEpgScrollBar(ActivityLivePlaybackGuide guide) {
		// Example: 20 rows with row 9 selected gives position 10, percent 50, height max(60, 29) =
		// 60 and top 50 * 520 / 100 = 260. With no selection the bar sits at the top, and fewer
		// than 6 rows hide it.
		int position = guide.epgListView.getSelectedItemPosition();
		int count = guide.epgListView.getCount();
		if ( count < 6 ) {
			guide.epgScrollImage.setVisibility(View.INVISIBLE);
		} else {
			int percent;
			if ( position >= 0 && position < count ) {
				position++;
				percent = position * 100 / count;
			} else {
				percent = 0;
			}
			int height = Math.max(60, 580 / count);
			int top = percent * (580 - height) / 100;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) guide.epgScrollImage.getLayoutParams();
			params.topMargin = top;
			params.height = height;
			guide.epgScrollImage.setLayoutParams(params);
			guide.epgScrollImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Needs currentChannel to be set, since the title is built from its number and title.
	 */
	static void showMorePanel(ActivityLivePlaybackGuide guide) {
		guide.moreTitle.setText( guide.currentChannel.number + "  " + guide.currentChannel.title + "    " + guide.moreTitleAdded );
		guide.morePanel.setVisibility(View.VISIBLE);
		Animation ani = AnimationUtils.loadAnimation(guide, R.anim.dialog_center_in);
		ani.setAnimationListener(guide);
		guide.morePanel.startAnimation(ani);
	}
	
	static void showMoreDayPrograms(ActivityLivePlaybackGuide guide, int index) {
		// An index outside monthList leaves the program list unchanged.
		if ( index >= 0 && index < guide.monthList.size() ) {
			DaySchedule daySchedule = (DaySchedule) guide.monthList.get(index);
			guide.moreProgramItems.clear();
			SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
			for ( Object obj : daySchedule.programs ) {
				ProgramItem item = (ProgramItem) obj;
				if ( item.url != null && item.url.length() > 0 )
					guide.moreProgramItems.add( new GuideProgram(guide, item.time, fmt.format(item.time), item.title, item.url ));
			}
			// Only the first (newest) day of the month list may mark the live program.
			guide.moreProgramAdapter.setLiveHighlight(index == 0);
			guide.moreProgramAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Clears the background of the previously selected channel row, then gives the new row one
	 * color while the channel list has focus and another when it does not.
	 */
	static void selectChannelView(ActivityLivePlaybackGuide guide, View view) {
		if ( view != null ) {
			if ( guide.selectedChannelView != null ) {
				guide.selectedChannelView.setBackgroundColor(0);
			}
			guide.selectedChannelView = view;
			if ( guide.channelListView.hasFocus() ) {
				guide.selectedChannelView.setBackgroundColor(1711276032);
			} else {
				guide.selectedChannelView.setBackgroundColor(754974719);
			}
		}
	}
	
	// Starts playback of the selected past program with all playable programs of the list
	static void playProgram(ActivityLivePlaybackGuide guide, List list, int index) {
		try {
			int playIndex = 0;
			// A program whose start is not before now shows the "not started" message, and a
			// program without a link shows the "no link" message.
			GuideProgram program = (GuideProgram) list.get(index);
			long now = AppUtils.getCurrentDate().getTime();
			if ( program.date.getTime() < now ) {
				if ( program.url != null && program.url.length() > 0 ) {
					if ( list != null && index >= 0 && index < list.size() ) {
						// The channel comes from the channel list's current selection, not from
						// currentChannel.
						Channel channel = (Channel) guide.channelList.channels.get(guide.channelListView.getSelectedItemPosition());
						MediaDetail media = new MediaDetail();
						media.setValue("title", channel.title);
						media.setValue("pic_url", channel.picture);
						for ( int i = 0; i < list.size(); i++ ) {
							GuideProgram p = (GuideProgram) list.get(i);
							if ( p.url != null && p.url.length() > 0 ) {
								// playIndex counts only entries with a link, so it points into
								// media.episodes and not into list. Example: list [no link, b, c]
								// with index 2 gives playIndex 1.
								if ( i == index ) {
									playIndex = media.episodes.size();
								}
								Episode item = new Episode();
								item.setValue("title", p.timeText + " " + p.title);
								item.setValue("play_url", p.url);
								media.episodes.add(item);
							}
						}
						// Every PlayState field is set, or cleared to null, before the
						// playback screen starts, so nothing from an earlier session remains.
						if ( media.episodes.size() > 0 ) {
							PlayState.currentUrl = "CNTV";
							PlayState.currentIndex = playIndex;
							PlayState.player = media;
							PlayState.currentTitle = null;
							PlayState.cover = null;
							Map sources = new HashMap();
							Category group = new Category("CNTV");
							group.items.addAll(media.episodes);
							sources.put("CNTV", group);
							PlayState.cache = sources;
							HashMap tab = new HashMap();
							tab.put("text", "CNTV");
							ArrayList tabs = new ArrayList();
							tabs.add(tab);
							PlayState.playlist = tabs;
							PlayState.loading = false;
							PlayState.ready = false;
							Intent intent = new Intent();
							intent.setClass(guide, ActivityPlayback.class);
							// NEW_TASK is set on the intent, and any exception in this method is
							// swallowed without a message.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							guide.startActivity(intent);
						}
						return;
					}
				} else {
					CustomToast.makeInformationToast(guide, guide.getResources().getString(R.string.live_playback_error_nolink), 0);
				}
			} else {
				CustomToast.makeInformationToast(guide, guide.getResources().getString(R.string.live_playback_error_notstart), 0);
			}
		} catch ( Exception e ) {}
	}
	
	/**
	 * Runs for the loader's search result and ignores results for other channels or once the
	 * current channel's list is already filled. It reads the day stored in selectedDay by
	 * loadEpgForDay.
	 */
	static void onDayEpgSearched(ActivityLivePlaybackGuide guide, int index) {
		if ( index == guide.channelIndex && !guide.epgLoaded ) {
			DayCache dayCache = WasuEpgLoader.getInstance().findChannel(guide.channelIndex);
			if ( dayCache == null ) {
				Log.e("PlaybackGuide", "onDayEpgSearched() epgChn == null");
			} else {
				DaySchedule daySchedule = dayCache.getFreshDay(guide.dateAdapter.getDate(guide.selectedDay));
				if ( daySchedule == null ) {
					Log.e("PlaybackGuide", "onDayEpgSearched() epgDay == null");
				} else if ( daySchedule.programs.size() == 0 ) {
					Log.e("PlaybackGuide", "onDayEpgSearched() epgDay.epgs.size() == 0");
				} else {
					SimpleDateFormat fmt = new SimpleDateFormat("HH:mm");
					// Different sizes rebuild the list. Equal sizes update only the links of the
					// existing entries by position, which keeps the list and its selection in
					// place unless a link changed.
					if ( daySchedule.programs.size() != guide.epgItems.size() ) {
						guide.epgItems.clear();
						for ( Object obj : daySchedule.programs ) {
							ProgramItem item = (ProgramItem) obj;
							if ( item.url != null && item.url.length() > 0 ) {
								guide.epgItems.add( new GuideProgram(guide, item.time, fmt.format(item.time), item.title, item.url ));
							}
						}
						guide.epgAdapter.notifyDataSetInvalidated();
					} else {
						boolean changed = false;
						for ( int i = 0; i < guide.epgItems.size(); i++ ) {
							ProgramItem item = (ProgramItem) daySchedule.programs.get(i);
							GuideProgram program = (GuideProgram) guide.epgItems.get(i);
							if ( item.url != null && !item.url.equals(program.url) ) {
								program.url = item.url;
								changed = true;
							}
						}
						if ( changed ) {
							guide.epgAdapter.notifyDataSetInvalidated();
						}
					}
					if ( guide.epgItems.size() > 0 ) {
						guide.epgLoaded = true;
					}
					// Unlike loadEpgForDay, the scroll here is applied for any selected day, not
					// only today.
					guide.epgScrollPosition = daySchedule.lastPlayableIndex();
					if ( guide.epgScrollPosition < 0 ) {
						guide.epgScrollPosition = 0;
					}
					if ( guide.epgScrollPosition > 0 && guide.epgScrollPosition < guide.epgAdapter.getCount() ) {
						try {
							guide.epgListView.setSelectionFromTop(guide.epgScrollPosition, 360);
						} catch ( Exception e ) {}
					}
				}
			}
		}
	}
	
	static void selectDateView(ActivityLivePlaybackGuide guide, View view) {
		if ( view != null ) {
			if ( guide.selectedDateView != null ) {
				if ( guide.dateListView.getSelectedView() == guide.selectedChannelView ) {
					guide.selectedDateView.setBackgroundColor(-12617021);
				} else {
					guide.selectedDateView.setBackgroundColor(0);
				}
			}
			// The new date row gets one color while the date list has focus and another when it
			// does not.
			guide.selectedDateView = view;
			if ( guide.dateListView.hasFocus() ) {
				guide.selectedDateView.setBackgroundColor(1711276032);
			} else {
				guide.selectedDateView.setBackgroundColor(-12617021);
			}
		}
	}
	
	/**
	 * The version is stored only after the text has been written and closed, so a failed write
	 * does not record the new version.
	 */
	static void saveEpgCache(ActivityLivePlaybackGuide guide, String text) {
		try {
			File cacheFile = new File(guide.cacheFilePath);
			if ( !cacheFile.exists() ) {
				cacheFile.createNewFile();
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile));
			try {
				writer.write(text);
				writer.flush();
			} finally {
				writer.close();
			}
			// guide.version holds the value read in onCreate when the channels had to be
			// requested.
			AppSettings.setLiveCanPlaybackVersion(guide, guide.version);
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The previous row keeps the selected drawable if it is also the focused row, else its
	 * background is cleared. The new row gets a plain color while the EPG list has focus and the
	 * drawable otherwise.
	 */
	static void selectEpgView(ActivityLivePlaybackGuide guide, View view) {
		if ( view != null ) {
			if ( guide.selectedEpgView != null ) {
				if ( guide.focusedEpgView == guide.selectedEpgView ) {
					guide.selectedEpgView.setBackgroundResource(R.drawable.live_program_guide_epglist_selected_item_bg);
				} else {
					guide.selectedEpgView.setBackgroundColor(0);
				}
			}
			guide.selectedEpgView = view;
			if ( guide.epgListView.hasFocus() ) {
				guide.selectedEpgView.setBackgroundColor(1711276032);
			} else {
				guide.selectedEpgView.setBackgroundResource(R.drawable.live_program_guide_epglist_selected_item_bg);
			}
		}
	}
	
	/**
	 * The order comes from ProgramScheduleComparator; showMoreDayPrograms treats index 0 as the
	 * day that may mark the live program.
	 */
	static void sortMonthList(ActivityLivePlaybackGuide guide) {
		Collections.sort(guide.monthList, new ProgramScheduleComparator(guide));
	}
	
	/**
	 * Hides the waiting view and both lists and shows only the error view.
	 */
	static void showError(ActivityLivePlaybackGuide guide) {
		guide.waitingView.setVisibility(View.GONE);
		guide.channelsLayout.setVisibility(View.GONE);
		guide.epgsLayout.setVisibility(View.GONE);
		guide.errorView.setVisibility(View.VISIBLE);
	}
	
	// Reuses the month EPG when it is already loaded for the current channel, else requests it
	static void loadMonthEpg(ActivityLivePlaybackGuide guide) {
		// The reuse needs both the same channel id and a non-empty monthList. The id is stored
		// before the request, so a repeat call while monthList is still empty requests again. The
		// reply goes to the handler, tagged with the channel id.
		if ( guide.currentChannelId == guide.currentChannel.id && guide.monthList.size() > 0 ) {
			guide.showMorePrograms();
		} else {
			guide.currentChannelId = guide.currentChannel.id;
			String url = AppUtils.setUrlParam("http://epg.example:8080/epg/live/epg_month", "cno",
					Integer.toString(guide.currentChannelId));
			guide.waitingView.setVisibility(View.VISIBLE);
			guide.accountHelper.request(guide.handler, url, guide.currentChannelId, 1);
		}
	}
}
