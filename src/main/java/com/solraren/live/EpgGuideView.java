/*
 * Runs the live program guide overlay: a channel list, a row of day buttons for the current
 * Monday-based week, the program list for the chosen channel and day, a progress bar for the
 * airing program, and a clock. The constructor wires views and listeners, cuts a transparent
 * window into the wallpaper background, builds one button per configured day label, and registers
 * with EpgLoader. setGuideData and setChannelId choose the channel and schedule a delayed list
 * load through EpgGuideHandler, which calls back into loadEpgList and updatePlayingProgram.
 * todayIndex stays -1 until selectToday or restoreSelection sets it, and until then no day is
 * loaded. setShown starts or stops the timers and pauses or resumes playback, and release
 * unregisters and frees the background bitmap.
 */
package com.solraren.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.tv.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class EpgGuideView implements EpgListener {

	private final String LOG_TAG = "EpgListView";

	ActivityLivePlayer player = null;
	private RelativeLayout layout = null;
	private LinearLayout dateLayout = null;
	ListView epgList = null;
	EpgGuideAdapter epgAdapter = null;
	ChannelGroup channelGuide = null;
	Channel currentChannel = null;
	ListView channelList = null;
	ProgramGuideAdapter channelAdapter = null;
	/**
	 * This is the row in epgItems of the program airing now; the adapter uses it for the live
	 * icon.
	 */
	int curProgramIndex = -1;
	
	/**
	 * Holds one BookingHolder per day button, in button order, each with that day's midnight as
	 * startTime.
	 */
	private List dateTags = new ArrayList();
	/**
	 * Holds one ProgramItem2 per program of loadedDayIndex, read by EpgGuideAdapter.
	 */
	List epgItems = new ArrayList();

	/**
	 * These are indexes into dateTags: today's date, the day with focus or selection, and the day
	 * whose programs fill epgItems; -1 means none.
	 */
	int todayIndex = -1, 
		focusDayIndex = -1,
		loadedDayIndex = -1;
	int channelId = 0;
	/**
	 * This becomes true after a successful load. The handler uses it to empty the list only once
	 * on failure, and onChannelUpdated ignores updates until it is set.
	 */
	boolean listLoaded = false;
	/**
	 * These are the epoch-second bounds of the airing program; both are 0 when it is unknown,
	 * which hides the bar.
	 */
	long programStart = 0, 
		programEnd = 0;
	
	private View playPosition = null;
	LinearLayout playPositionLayout = null;

	private ContentFocusListener dateFocusListener = null;
	boolean dateRowFocused = false;
	private int playingProgramIndex = 0, 
		playingChannelId = 0, 
		playingChannelIndex = 0, 
		playingDayIndex = 0;
	private String currentProgramTitle = null;
	private Date currentProgramTime = null;
	private LinearLayout progressLayout = null;
	Channel playingChannel = null;
	private TextView hintText, timeText;
	View scrollImage = null;
	private ImageView arrowUp;
	private ImageView arrowDown;
	private int channelCount = 0;
	View highlightedChannelView = null, 
		focusedEpgView = null, 
		selectedEpgView = null;
	private Bitmap backgroundBitmap = null;
	private View selectedView = null;
	private final int MSG_LOAD_EPG_LIST = 257, 
		MSG_PROGRESS_UPDATE = 258, 
		MSG_NOW_PLAYING_CHECK = 259,
		MSG_TIME_UPDATE = 260;
	/**
	 * The handler binds to the looper of the thread running the constructor, so every message runs
	 * there.
	 */
	Handler handler = new EpgGuideHandler(this);

	public EpgGuideView(ActivityLivePlayer player) {
		super();

		this.player = player;

		
		layout = (RelativeLayout) this.player
				.findViewById(R.id.livePorgramGuideLayout);
		// The copy is mutable so a Canvas can draw on it. CLEAR mode makes the rounded rectangle
		// from (495,90) to (1175,415), with 10 px corners, fully transparent.
		try {
			Bitmap bitmap = AppUtils.getWallpaperBitmap();
			if (bitmap != null) {
				Bitmap background = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				Canvas canvas = new Canvas(background);
				Paint paint = new Paint();
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.FILL);
				paint = new Paint();
				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				// cut a transparent rounded window into the background
				canvas.drawRoundRect(new RectF(495, 90, 1175, 415), 10, 10,
						paint);

				layout.setBackgroundDrawable(new BitmapDrawable(background));
				// The bitmap is kept so release can recycle it.
				backgroundBitmap = background;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		dateLayout = (LinearLayout) layout
				.findViewById(R.id.liveProgramGuideEpgDateLayout);


		epgList = (ListView) layout.findViewById(R.id.liveProgramGuideEpgList);


		progressLayout = (LinearLayout) this.layout
				.findViewById(R.id.smallHintProgress);


		hintText = (TextView) this.layout.findViewById(R.id.smallHintText);


		arrowUp = (ImageView) this.layout
				.findViewById(R.id.liveProgramGuideArrowUp);


		arrowDown = (ImageView) this.layout
				.findViewById(R.id.liveProgramGuideArrowDown);

				epgAdapter = new EpgGuideAdapter(this);

		epgList.setAdapter(epgAdapter);


		epgList.setOnItemClickListener(new BookingClickListener(this, (byte) 0));


		epgList.setOnItemSelectedListener(new SelectedItemListener(this, (byte) 0));


		epgList.setOnFocusChangeListener(new SelectedViewFocusListener(this, (byte) 0));

		channelList = (ListView) layout
				.findViewById(R.id.liveProgramGudieChannelList);

		// channelGuide is still null here; scrollToPlayingChannel passes the real data through
		// setPlaylist.
		channelAdapter = new ProgramGuideAdapter(this.player, channelGuide);

		channelList.setAdapter(channelAdapter);

		channelList.setOnItemSelectedListener(new ProgramItemSelectedListener(this, (byte) 0));

		channelList.setOnItemClickListener(new ProgramItemClickListener(this, (byte) 0));


		channelList.setOnFocusChangeListener(new ListFocusListener(this, (byte) 0));


		playPosition = layout.findViewById(R.id.liveProgramGuidePlayPosition);


		playPositionLayout = (LinearLayout) layout
				.findViewById(R.id.liveProgramGuidePlayPositionLayout);


		timeText = (TextView) layout.findViewById(R.id.liveProgramGuideTime);
		// This first call also starts the 20-second clock cycle.
		updateTime();


		scrollImage = layout.findViewById(R.id.livePorgramGuideEpgScrollImg);

		dateFocusListener = new ContentFocusListener(this, (byte) 0);


		dateTags.clear();
		try {
			// Formatting and parsing back yields today's midnight in the default time zone.
			Date top = AppUtils.getCurrentDate();


			String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(top);


			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			Calendar calendar = Calendar.getInstance();


			calendar.setTime(sdf.parse(dateStr));

			// days since Monday
			int offset = 0;


			// Calendar numbers SUNDAY as 1 and MONDAY as 2, so Wednesday (4) gives an offset of 2
			// and Sunday gives 6.
			offset += (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 6 : calendar
					.get(Calendar.DAY_OF_WEEK) - 2;


			String[] days = player.getResources().getStringArray(
					R.array.live_programguide_epgdays);
			for (int i = 0; i < days.length; i++) {

				// With an offset of 2, i = 0 is Monday and i = 2 is today.
				Date date = new Date(top.getTime() + (i - offset) * 24 * 3600
						* 1000);

				String day = days[i];


				try {
					SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");


					Button b = new Button(player);

					b.setText(day);

					b.setTextSize(20);

					b.setTextColor(Color.WHITE);

					b.setOnFocusChangeListener(dateFocusListener);

					BookingHolder holder = new BookingHolder(this);


					holder.bookButton = b;


					// Truncating to midnight lets findDateIndex and getFreshDay match whole days.
					holder.startTime = sdf2.parse(sdf2.format(date));

					b.setTag(holder);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, 33);


					params.setMargins(5, 0, 0, 0);

					b.setLayoutParams(params);

					b.setBackgroundDrawable(player
							.getResources()
							.getDrawable(
									R.drawable.live_program_guide_epg_date_background));

					dateTags.add(holder);

					dateLayout.addView(b);

				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
		}

		// Registering makes the loader call onChannelUpdated; release removes the registration.
		EpgLoader.getInstance().addListener(this);
	}

	/**
	 * The match needs exact equality, so callers pass a midnight date; -1 means the date has no
	 * button.
	 */
	private int findDateIndex(Date theDate) {
		for (int i = 0; i < dateTags.size(); ++i) {
			if (((BookingHolder) dateTags.get(i)).startTime.compareTo(theDate) == 0) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A null view is ignored. The previous row returns to the light tint if it is the adapter's
	 * current channel and is cleared otherwise; the new row turns dark.
	 */
	void highlightChannelView(View v) {
		if (v != null) {
			if (highlightedChannelView != null) {
				if (channelAdapter.getCurrentView() == highlightedChannelView) {
					highlightedChannelView.setBackgroundColor(0x2CFFFFFF);
				} else {
					highlightedChannelView.setBackgroundColor(0);
				}
			}
			highlightedChannelView = v;
			highlightedChannelView.setBackgroundColor(0x66000000);
		}
	}

	/**
	 * The old row keeps the selected background only if it is the selected row. The new row is
	 * dark while the list has focus, and shows the selected background otherwise.
	 */
	void highlightEpgView(View v) {
		if (v != null) {
			if (focusedEpgView != null) {
				if (selectedEpgView == focusedEpgView) {
					focusedEpgView
							.setBackgroundResource(R.drawable.live_program_guide_epglist_selected_item_bg);
				} else {
					focusedEpgView.setBackgroundColor(0);
				}
			}
			focusedEpgView = v;
			if (epgList.hasFocus()) {
				focusedEpgView.setBackgroundColor(0x66000000);
			} else {
				focusedEpgView
						.setBackgroundResource(R.drawable.live_program_guide_epglist_selected_item_bg);
			}
		}
	}

	/**
	 * The current channel keeps its light tint. The highlighted row turns dark with focus, and is
	 * cleared without focus unless it is the current channel.
	 */
	void updateChannelHighlight(boolean focused) {
		View current = channelAdapter.getCurrentView();
		if (current != null) {
			current.setBackgroundColor(0x2CFFFFFF);
		}
		if (highlightedChannelView != null) {
			if (focused) {
				highlightedChannelView.setBackgroundColor(0x66000000);
			} else if (highlightedChannelView != current) {
				highlightedChannelView.setBackgroundColor(0);
			}
		}
	}


	/**
	 * Here i is a channel row. With 5 channels, i = 0 shows only the down arrow and i = 4 only the
	 * up arrow. The fades run only when visibility actually changes.
	 */
	final void updateArrows(int i) {


		if (i > 0 && i < channelCount) {
			if (arrowUp.getVisibility() != View.VISIBLE) {

				arrowUp.setVisibility(View.VISIBLE);

				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);

				aa.setDuration(200);

				arrowUp.startAnimation(aa);
			}
		} else {

			if (arrowUp.getVisibility() == View.VISIBLE) {

				arrowUp.setVisibility(View.INVISIBLE);

				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);

				aa.setDuration(200);

				arrowUp.startAnimation(aa);
			}
		}

		if (i >= 0 && i < channelCount - 1) {
			if (arrowDown.getVisibility() != View.VISIBLE) {
				arrowDown.setVisibility(View.VISIBLE);

				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);

				aa.setDuration(200);

				arrowDown.startAnimation(aa);
			}
		} else {
			if (arrowDown.getVisibility() == View.VISIBLE) {
				arrowDown.setVisibility(View.INVISIBLE);

				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);

				aa.setDuration(200);

				arrowDown.startAnimation(aa);
			}
		}


	}


	final void setProgressWidth(int percent) {
		if (playPosition == null) {

			return;
		}
		// The full bar is 660 px, so 50 percent gives 330; layout is requested only when the width
		// changes.
		int newWidth = percent * 660 / 100;

		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playPosition
				.getLayoutParams();
		if (newWidth != params.width) {
			params.width = newWidth;
			playPosition.setLayoutParams(params);
		}
	}

	final void updateTime() {
		timeText.setText(AppUtils.getTimeText());
		// The pending tick is removed first so repeated calls keep a single 20-second timer;
		// handler code 260 calls back here.
		handler.removeMessages(MSG_TIME_UPDATE);
		handler.sendEmptyMessageDelayed(MSG_TIME_UPDATE, 20000);
	}

	final boolean updatePlayingProgram() {
		if (currentChannel == null) {
			
			return false;
		}

		// The bounds are cleared first so any failure below leaves the bar hidden.
		programStart = 0;
		programEnd = 0;
		DayCache epgChn = EpgLoader.getInstance().findChannel(
				currentChannel.id);
		if (epgChn == null) {
			
			return false;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date curDate = sdf.parse(sdf.format(AppUtils.getCurrentDate()));

			DaySchedule epgDay = epgChn.getFreshDay(curDate);
			if (epgDay == null) {
				
				return false;
			}

			int nowIndex = epgDay.currentProgramIndex();
			if (nowIndex < 0) {
				
				return false;
			}


			// Times are stored in milliseconds and compared in seconds.
			long startstamp = ((ProgramItem) epgDay.programs.get(nowIndex)).time.getTime() / 1000;
			long endstamp = 0;
			// the last program of the day ends at midnight
			if (nowIndex + 1 >= epgDay.programs.size()) {
				// The end is today's midnight plus 86400 seconds.
				endstamp = curDate.getTime() / 1000 + 86400;
			} else {
				endstamp = ((ProgramItem) epgDay.programs.get(nowIndex + 1)).time.getTime() / 1000;
			}
			programStart = startstamp;
			programEnd = endstamp;

			handler.removeMessages(MSG_PROGRESS_UPDATE);
			// Progress updates restart immediately with the new bounds.
			handler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
			return true;
		} catch (Exception e) {
			
		}
		return false;
	}

	private boolean scrollToPlayingChannel() {
		if (channelGuide == null) {
			
			return false;
		}

		// The adapter receives the guide data each time the overlay is shown.
		channelAdapter.setPlaylist(this.channelGuide);
		View v = null;
		try {
			if (player.isPlaybackExitMode()) {
				playingChannel = (Channel) channelGuide.channels.get(playingChannelIndex);
				// The playing row is placed 80 px from the top of the list.
				channelList.setSelectionFromTop(playingChannelIndex, 80);
			} else {
				playingChannel = (Channel) channelGuide.channels
						.get(currentChannel.position);
				channelList.setSelectionFromTop(currentChannel.position, 80);
			}
			
			v = channelList.getSelectedView();
			highlightChannelView(v);
		} catch (Exception x) {
		}
		return true;
	}

	/**
	 * A true result means finished, including when no day is focused. A false result makes the
	 * handler retry after one second.
	 */
	final boolean loadEpgList() {
		try {

			int iShow = this.focusDayIndex;
			if (iShow < 0) {
				
				Log.e(LOG_TAG, " iShow = " + iShow);
				return true;
			}

			// This is set before the data is known, so the adapter and onChannelUpdated treat this
			// day as shown even if loading fails.
			loadedDayIndex = iShow;

			DayCache epgChn = EpgLoader.getInstance().findChannel(channelId);
			if (epgChn == null) {
				
				return false;
			}

			DaySchedule epgDay = epgChn.getFreshDay(((BookingHolder) dateTags
					.get(iShow)).startTime);
			if (epgDay == null) {
				
				return false;
			}
			if (epgDay.programs.size() == 0) {
				
				return false;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			epgItems.clear();
			for (Iterator iterator = epgDay.programs.iterator(); iterator
					.hasNext();) {
				ProgramItem program = (ProgramItem) iterator.next();
				// Each row carries its start time formatted as HH:mm.
				epgItems.add(new ProgramItem2(this, program.time, sdf
						.format(program.time), program.title, program.url));
			}
			epgAdapter.notifyDataSetInvalidated();

			if (iShow == todayIndex) {
				curProgramIndex = epgDay.currentProgramIndex();
				if (curProgramIndex < 0) {
					curProgramIndex = 0;
				}
				// Row 0 is already at the top, so only later rows are scrolled to.
				if (curProgramIndex > 0 && curProgramIndex < epgAdapter.getCount()) {
					try {
						epgList.setSelectionFromTop(curProgramIndex, 80);
					} catch (Exception e1) {
					}
				}
			}
			return true;
		} catch (Exception e) {
			
		}
		return false;
	}

	// positions and sizes the scroll indicator next to the EPG list
	void updateScrollImage() {
		// The track is 240 px tall. With 10 rows and the 4th selected, the percent is 5 × 100 / 10
		// = 50, the height is max(60, 24) = 60, and the top is 50 × 180 / 100 = 90. Fewer than 6
		// rows hide the indicator.
		int selected = epgList.getSelectedItemPosition();
		int count = epgList.getCount();
		if (count < 6) {
			scrollImage.setVisibility(View.INVISIBLE);
		} else {
			int percent;
			if (selected >= 0 && selected < count) {
				selected++;
				percent = selected * 100 / count;
			} else {
				percent = 0;
			}
			int height = Math.max(60, 240 / count);
			int top = percent * (240 - height) / 100;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollImage
					.getLayoutParams();
			params.topMargin = top;
			params.height = height;
			scrollImage.setLayoutParams(params);
			scrollImage.setVisibility(View.VISIBLE);
		}
	}

	public final void release() {
		EpgLoader.getInstance().removeListener(this);
		// Every pending message is dropped so no timer runs after release.
		handler.removeCallbacksAndMessages(null);
		if (layout != null) {
			// The layout stops using the bitmap before it is recycled.
			layout.setBackgroundColor(0);
		}
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
		dateTags.clear();
		epgItems.clear();
	}

	@Override
	public final void onChannelUpdated(int channelId) {
		// Updates are used only while the guide is visible, loaded, showing this channel, and on
		// today's page.
		if (!isShown()) {
			Log.e(LOG_TAG, "!getVisiable()");
			return;
		}

		if (!listLoaded) {
			return;
		}

		if (channelId != this.channelId) {
			return;
		}

		if (todayIndex != loadedDayIndex) {
			return;
		}

		DayCache epgChn = EpgLoader.getInstance().findChannel(channelId);
		if (epgChn == null) {
			Log.e(LOG_TAG, "onDayEpgSearched() epgChn == null");
			return;
		}

		BookingHolder btag = (BookingHolder) dateTags.get(loadedDayIndex);

		DaySchedule epgDay = epgChn.getFreshDay(btag.startTime);
		if (epgDay == null) {
			Log.e(LOG_TAG, "onDayEpgSearched() epgDay == null");
			return;
		}

		if (epgDay.programs.size() == 0) {
			Log.e(LOG_TAG, "onDayEpgSearched() epgDay.epgs.size() == 0");
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		// A different program count means the list is rebuilt entirely.
		if (epgDay.programs.size() != this.epgItems.size()) {
			this.epgItems.clear();
			for (ProgramItem item : (List<ProgramItem>) epgDay.programs) {
				this.epgItems.add(new ProgramItem2(this, item.time, sdf
						.format(item.time), item.title, item.url));
			}

			if (this.epgAdapter != null) {
				this.epgAdapter.notifyDataSetInvalidated();
			}
			return;
		}

		boolean changed = false;
		
		// With equal counts, only each program's url is copied into the row's category, and the
		// list is redrawn only if one changed.
		for (int i = 0; i < this.epgItems.size(); i++) {
			ProgramItem program = (ProgramItem) epgDay.programs.get(i);
			if ((program.url != null)
					&& (!program.url.equals(((ProgramItem2) this.epgItems.get(i)).category))) {
				((ProgramItem2) this.epgItems.get(i)).category = program.url;
				changed = true;
			}
		}

		if ((changed) && (this.epgAdapter != null)) {
			this.epgAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * A null view is ignored; otherwise the selected state moves from the old view to this one.
	 */
	public final void setSelectedView(View view) {
		if (view != null) {
			if (selectedView != null) {
				selectedView.setSelected(false);
			}

			selectedView = view;
			selectedView.setSelected(true);
		}
	}

	public final void setGuideData(ChannelGroup data, Channel curChannel) {

		this.channelGuide = data;
		this.currentChannel = curChannel;
		// All timers stop here, including the clock; setShown restarts them.
		handler.removeCallbacksAndMessages(null);
		if (this.channelGuide != null) {
			channelCount = channelGuide.channels.size();
		} else {
			channelCount = 0;
		}
		updateArrows(0);
		// curChannel must be non-null, since its id is read here.
		this.setChannelId(currentChannel.id);
	}

	public final void showHint(String str) {

		hintText.setText(str);

		progressLayout.setVisibility(View.VISIBLE);
	}

	public final void setShown(boolean asVisible) {
		if (asVisible) {
			// While shown, progress starts at once if the airing program is known; otherwise a
			// lookup is retried every second.
			scrollToPlayingChannel();
			updateTime();

			handler.removeMessages(MSG_NOW_PLAYING_CHECK);

			if (updatePlayingProgram() == false) {
				handler.sendEmptyMessageDelayed(MSG_NOW_PLAYING_CHECK, 1000);
			}

			layout.setVisibility(View.VISIBLE);
			channelList.requestFocus();
			player.pausePlayback();
		} else {
			layout.setVisibility(View.GONE);
			// Hiding stops every timer, including the clock.
			handler.removeCallbacksAndMessages(null);
			player.resumePlayback();
		}
	}

	public final void hideHint() {
		progressLayout.setVisibility(View.INVISIBLE);
	}

	public final boolean handleKey(int keycode) {
		boolean ret = false;

		// Volume and Back return false so the caller can handle them; every other key is consumed.
		switch (keycode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:

			break;
		case KeyEvent.KEYCODE_BACK:

			break;

		case KeyEvent.KEYCODE_MENU:
			// Menu toggles the favorite state of the selected channel.
			if ((this.channelList.hasFocus())
					&& (this.player.channelListView != null)) {

				this.player.channelListView.toggleFavorite(0,
						this.channelList.getSelectedItemPosition());

				this.channelAdapter.notifyDataSetChanged();
			}
			ret = true;
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:

			// Left cycles focus from the channel list to the date row, then to the programs, then
			// back to the channel list. Right cycles the other way.
			if (((BookingHolder) dateTags.get(focusDayIndex)).bookButton
					.hasFocus()) {
				epgList.requestFocus();
			} else if (dateRowFocused) {

				epgList.requestFocus();
			} else if (channelList.hasFocus()) {

				((BookingHolder) dateTags.get(focusDayIndex)).bookButton
						.requestFocus();
			} else {
				channelList.requestFocus();
			}
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:

			try {
				if (epgList.hasFocus()) {

					((BookingHolder) dateTags.get(focusDayIndex)).bookButton
							.requestFocus();
				} else if (dateRowFocused) {

					channelList.requestFocus();
				} else {
					epgList.requestFocus();
				}
			} catch (Exception e) {
			}
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up and Down move along the date row only while it has focus, and stop at either end.
			if (dateRowFocused) {
				if (focusDayIndex > 0) {
					focusDayIndex -= 1;

					((BookingHolder) dateTags.get(focusDayIndex)).bookButton
							.requestFocus();
				}
			}
			ret = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (dateRowFocused) {
				if (focusDayIndex < dateTags.size() - 1) {
					focusDayIndex += 1;

					((BookingHolder) dateTags.get(focusDayIndex)).bookButton
							.requestFocus();
				}
			}
			ret = true;
			break;

		default:
			ret = true;
			break;
		}
		return ret;
	}

	public final int getHintVisibility() {
		return progressLayout.getVisibility();
	}

	public final void setChannelId(int channelId) {
		this.channelId = channelId;

		// A new channel always resets the day to today and moves the selected state to today's
		// button.
		if (this.focusDayIndex != this.todayIndex) {

			this.focusDayIndex = this.todayIndex;
			if ((this.focusDayIndex >= 0)
					&& (this.focusDayIndex < this.dateTags.size())) {

				if (this.selectedView != null) {
					this.selectedView.setSelected(false);
				}

				this.selectedView = ((BookingHolder) this.dateTags
						.get(this.focusDayIndex)).bookButton;

				this.selectedView.setSelected(true);
			}
		}

		// Replacing any pending load with a 500 ms delay means rapid channel changes trigger a
		// single load.
		this.handler.removeMessages(MSG_LOAD_EPG_LIST);

		this.handler.sendEmptyMessageDelayed(MSG_LOAD_EPG_LIST, 500L);
	}

	public final boolean isShown() {

		return this.layout.getVisibility() == View.VISIBLE;
	}

	public final void selectToday() {
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			int iToday = findDateIndex(sdf.parse(sdf
					.format(AppUtils.getCurrentDate())));
			// Nothing changes if today has no button or is already today's index.
			if ((iToday >= 0) && (iToday != this.todayIndex)) {

				if (this.selectedView != null) {
					this.selectedView.setSelected(false);
				}

				((BookingHolder) this.dateTags.get(iToday)).bookButton
						.setSelected(true);

				this.selectedView = ((BookingHolder) this.dateTags
						.get(iToday)).bookButton;

				this.todayIndex = (this.focusDayIndex = iToday);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
		}
	}

	public final void restoreSelection() {
		try {

			this.channelId = this.playingChannelId;

			this.todayIndex = this.playingDayIndex;

			this.focusDayIndex = this.playingDayIndex;
		} catch (Exception localException) {
		}
	}

	public final int getPlayingChannel() {

		return this.playingChannelId;
	}

	public final String getPlayingProgramTitle() {

		return this.currentProgramTitle;
	}

	public final String getPlayingProgramTime() {

		if (this.currentProgramTime != null) {

			return new SimpleDateFormat("yyyy-MM-dd HH:mm")
					.format(this.currentProgramTime);
		}

		return "";
	}

	/**
	 * Returns the next program's url field, or null. Past the day's last program, it moves to
	 * index 0 of the following day if one exists.
	 */
	public final String nextProgramTitle() {

		String nexrProgramTitle = null;

		int nexrProgramIndex = this.playingProgramIndex + 1;

		int iDay = this.playingDayIndex;

		DayCache epgChn = EpgLoader.getInstance().findChannel(
				this.playingChannelId);
		if ((epgChn != null) && (iDay >= 0) && (iDay < epgChn.days.size())) {

			DaySchedule epgDay = (DaySchedule) epgChn.days.get(iDay);

			// past the last program of the day: continue with the next day
			if (nexrProgramIndex >= epgDay.programs.size()
					&& iDay + 1 < epgChn.days.size()) {

				iDay = this.playingDayIndex + 1;

				epgDay = (DaySchedule) epgChn.days.get(iDay);

				nexrProgramIndex = 0;
			}

			if ((nexrProgramIndex >= 0)
					&& (nexrProgramIndex < epgDay.programs.size())) {

				nexrProgramTitle = ((ProgramItem) epgDay.programs.get(nexrProgramIndex)).url;

				// The playing day, index, title and time advance only when the url is non-empty;
				// otherwise the state is left unchanged.
				if ((nexrProgramTitle != null)
						&& (nexrProgramTitle.length() > 0)) {

					this.playingDayIndex = iDay;

					this.playingProgramIndex = nexrProgramIndex;

					this.currentProgramTitle = ((ProgramItem) epgDay.programs
							.get(nexrProgramIndex)).title;

					this.currentProgramTime = ((ProgramItem) epgDay.programs
							.get(nexrProgramIndex)).time;

					return nexrProgramTitle;
				}
			}
		}
		return null;
	}
}
