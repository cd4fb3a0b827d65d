/*
 * A single background thread that owns the program-guide cache for all channels and runs an
 * EpgHandler on its own looper. Callers post delayed messages to that handler through scheduleLoad
 * or scheduleLoadNow and read results with getCurrentProgram or findChannel. The handler fills the
 * per-channel DayCache list and calls the registered listeners. Both public schedule methods first
 * wait for run to create the handler, because the handler does not exist until the thread has
 * started.
 */
package com.solraren.live;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class EpgLoader
extends Thread
{
	private static EpgLoader instance;
	
	List listeners;
	
	/**
	 * This is set by run on the loader thread and is null until then, which is why the schedule
	 * methods poll for it.
	 */
	EpgHandler handler;
	
	private boolean running;
	
	AccountHelper requester;
	
	private List channels;//各频道的节目缓存
	
	int currentChannel;//当前频道
	
	private final int refreshInterval = 1*60*60*1000;//刷新当前频道节目列表的间隔，1小时
	
	private EpgLoader()
	{
		handler = null;
		running = false;
		currentChannel = 0;
		requester = null;
		channels = new ArrayList();
		listeners = new ArrayList();
		
		requester = new AccountHelper();
		requester.start();
		running = true;
		start();
	}
	
	/**
	 * Lazily creates the single loader. The first call starts both the requester thread and this
	 * thread; later calls return the same object.
	 */
	public static EpgLoader getInstance()
	{
		if (instance == null) {
			instance = new EpgLoader();
		}
		return instance;
	}
	
	static Date parseDay(String day) {//"yyyy-MM-dd"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	static Date parseDateTime(String dateTime) {//"yyyy-MM-dd HH:mm"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	//等待EpgHandler()启动
	private boolean waitForHandler() {
		// Polls up to 20 times, 100 ms apart, about two seconds in all. It returns true only when
		// the handler was seen inside the loop. If the handler appears after the last sleep, i
		// ends at 20 and the call still returns false.
		boolean isWaiting = false;
		if (running) {
			int i;
			for (i = 0; i < 20; ++i) {
				if (handler != null) {
					break;
				}
				SystemClock.sleep(100);
			}
			
			if (i < 20) {
				isWaiting = true;
			}
		}
		
		return isWaiting;
	}
	
	final void scheduleRefresh() {//启动定时器，刷新当前频道的节目列表
		// Removing first leaves at most one pending refresh, so each call restarts the hour from
		// now.
		handler.removeMessages(516);
		handler.sendEmptyMessageDelayed(516, refreshInterval);
	}
	
	/**
	 * Does a linear search by version. A channel that is not found is added, so the result is
	 * never null.
	 */
	final DayCache getOrCreateChannel(int channel) {//查找或创建节目列表
		Iterator i = channels.iterator();
		DayCache dc = null;
		while (i.hasNext()) {
			DayCache d = (DayCache)i.next();
			if (d.version == channel) {
				dc = d;
				break;
			}
		}
		
		if (dc == null) {
			dc = new DayCache();
			dc.version = channel;
			channels.add(dc);
		}
		
		return dc;
	}
	
	public final DayCache findChannel(int channel) {//查找频道，如果未找到返回空
		Iterator i = channels.iterator();
		DayCache dc = null;
		while (i.hasNext()) {
			DayCache d = (DayCache)i.next();
			if (d.version == channel) {
				dc = d;
				break;
			}
		}
		
		return dc;
	}
	
	public final void addListener(EpgListener epgListener) {
		try {
			listeners.add(epgListener);
		} catch (Exception exception) {}
	}
	
	public final ProgramRange getCurrentProgram(int channel) {//返回指定频道当前播放节目
		try {
			DayCache dayCache = findChannel(channel);
			if (dayCache == null) {
				return null;
			}
			
			// Formatting and reparsing with yyyy-MM-dd drops the time, giving today's midnight in
			// the default time zone as the key for getFreshDay.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date  = AppUtils.getCurrentDate();
			Date day = sdf.parse(sdf.format(date));
			DaySchedule daySchedule = dayCache.getFreshDay(day);
			if (daySchedule == null) {
				return null;
			}

			// Each program ends where the next one starts, so the last program never matches.
			// Example with 19:00, 19:30 and 20:00 and the time now 19:45: the pair at i=1 matches
			// and 19:30 to 20:00 is returned. Both comparisons are strict, so at exactly 19:30 no
			// pair matches and the method returns null.
			for (int i = 0; i < daySchedule.programs.size()-1; i++) {
				ProgramItem programStart = (ProgramItem)daySchedule.programs.get(i);
				ProgramItem programEnd = (ProgramItem)daySchedule.programs.get(i+1);
				
				//如果当前时间在两个时间之间
				if (date.after(programStart.time) && date.before(programEnd.time)) {
					ProgramRange programRange = new ProgramRange();
					programRange.start = programStart;
					programRange.end = programEnd;
					return programRange;
				}
			}
		} catch (Exception e) {}
		
		return null;
	}
	
	public final void removeListener(EpgListener epgListener) {
		try {
			listeners.remove(epgListener);
		} catch (Exception exception) {}
	}
	
	public final void scheduleLoad(int channel) {//收到切换到指定频道事件，更新列表
		if (waitForHandler()) {
			Message message = new Message();
			message.what = 514;//发送切换到频道事件
			message.arg1 = channel;//频道号
			handler.removeMessages(514);//删除切换频道消息，有新消息时，删除当前消息
			// The 500 ms delay lets quick channel switches collapse into one 514.
			handler.sendMessageDelayed(message, 500L);
			scheduleRefresh();
		}
	}
	
	/**
	 * Unlike scheduleLoad, this leaves currentChannel and the refresh timer alone. A newer call
	 * within 200 ms replaces the pending one.
	 */
	public final void scheduleLoadNow(int channel) {
		if (waitForHandler()) {
			handler.removeMessages(515);
			
			Message message = new Message();
			message.what = 515;
			message.arg1 = channel;
			handler.sendMessageDelayed(message, 200L);
		}
	}

	/**
	 * The handler is created after Looper.prepare so that it binds to this thread. Looper.loop
	 * blocks until the looper is quit, as message 513 does.
	 */
	public final void run() {
		while (running) {
			Looper.prepare();
			handler = new EpgHandler(this, (byte)0);
			Looper.loop();
		}
		handler = null;
	}
}
