/*
 * A single background thread that keeps per-channel program guides for the wasu endpoints and runs
 * a WasuEpgHandler on its own looper. scheduleLoad and scheduleDateLoad wait for run to create
 * that handler and then post delayed messages to it. The handler fills the DayCache list through
 * getOrCreateChannel and calls the WasuEpgListener objects. This class also supplies the date
 * parsing and the seven-day test the handler uses. parseMonthEpg turns a month reply into separate
 * DaySchedule objects without touching the cache.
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

import org.json.JSONArray;
import org.json.JSONObject;

public final class WasuEpgLoader
extends Thread
{
	private static WasuEpgLoader instance;
	
	List listeners;
	
	WasuEpgHandler handler;
	
	private boolean running;
	
	AccountHelper requester;
	
	private List channels;// 各频道的节目缓存
	
	int currentChannel;// 当前频道
	
	private final int refreshInterval = 1*60*60*1000;// 刷新当前频道节目列表的间隔，1小时
	
	private WasuEpgLoader()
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
	 * Lazy singleton; the first call starts both the requester thread and this loader thread.
	 */
	public static WasuEpgLoader getInstance()
	{
		if (instance == null) {
			instance = new WasuEpgLoader();
		}
		return instance;
	}
	
	// 判断传入的日期是否在今天及之前的6天内
	static boolean isWithinWeek(Date date) {
		// 返回true：在7天之内；否则，不在
		boolean isIn = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dateServerCurrent = null;// 服务当前日期
		Date dateItem = null;
		try {
			// Both dates are cut to midnight by formatting and reparsing. The test holds when the
			// day is today or up to six days before. A day six days back gives day plus six days
			// equal to today and passes, a day seven days back falls short by one day, and
			// tomorrow fails the first comparison. A parse error leaves the result false.
			dateServerCurrent = sdf.parse(sdf.format(AppUtils.getCurrentDate()));
			dateItem = sdf.parse(sdf.format(date));
			if (dateItem.getTime() <= dateServerCurrent.getTime() && dateServerCurrent.getTime() <= dateItem.getTime()+6*24*60*60*1000L) {
				isIn = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return isIn;
	}
	
	public static void parseMonthEpg(List days, String monthEpg) {// 解析月份EPG信息
		try {
			JSONObject monthEpg2 = new JSONObject(monthEpg);
			JSONObject results = monthEpg2.getJSONObject("results");
			JSONArray monthEpgs = results.getJSONArray("month_epg");
			
			for (int i = 0; i < monthEpgs.length(); i++) {
				JSONObject epg = monthEpgs.getJSONObject(i);
				Date date = parseDay(epg.getString("date"));
				
				DaySchedule daySchedule = new DaySchedule();
				daySchedule.date = date;
				daySchedule.programs.clear();
				daySchedule.loadedTime = SystemClock.uptimeMillis();
				
				JSONArray epgs = epg.getJSONArray("epgs");
				for (int j = 0; j < epgs.length(); j++) {
					JSONObject epgInfo = epgs.getJSONObject(j);
					
					ProgramItem program = new ProgramItem();
					String time = epgInfo.getString("time");
					Date d = parseDateTime(time);//"yyyy-MM-dd HH:mm"
					program.time = d;
					program.title = epgInfo.getString("name");
					try {
						program.url = epgInfo.getString("url");
						if (!program.url.startsWith("http://")) {// 查看url是否合法
							program.url = null;
						}
					} catch (Exception urlError) {
						program.url = null;
					}
					daySchedule.programs.add(program);
				}
				days.add(daySchedule);
			}
		} catch (Exception e) {}
	}
	
	static Date parseDay(String day) {// "yyyy-MM-dd"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = sdf.parse(day);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	static Date parseDateTime(String dateTime) {// "yyyy-MM-dd HH:mm"
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = sdf.parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	// 等待WasuEpgHandler()启动
	private boolean waitForHandler() {
		boolean isWaiting = false;
		if (running) {
			int i;
			// Makes up to 20 polls 100 ms apart, about two seconds in all. A handler that appears
			// only after the last sleep still yields false, because i has reached 20.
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
	
	final void scheduleRefresh() {// 启动定时器，刷新当前频道的节目列表
		// Dropping any pending 516 first leaves a single refresh, one hour from this call.
		handler.removeMessages(516);
		handler.sendEmptyMessageDelayed(516, refreshInterval);
	}
	
	/**
	 * Never returns null: an unknown channel gets a new DayCache with version set to the channel
	 * number.
	 */
	final DayCache getOrCreateChannel(int channel) {// 查找或创建节目列表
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
	
	public final DayCache findChannel(int channel) {// 查找对应频道号的DayCache，如果未找到返回空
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
	
	public final void scheduleDateLoad(int channel, Date date) {// 请求加载指定频道某天的节目单
		if (waitForHandler()) {
			// A newer request within 200 ms replaces the pending one, so only the last date asked
			// for is fetched.
			handler.removeMessages(517);
			
			Message message = new Message();
			message.what = 517;
			message.arg1 = channel;
			message.obj = date;
			
			handler.sendMessageDelayed(message, 200L);
		}
	}
	
	public final void addListener(WasuEpgListener wasuEpgListener) {
		try {
			listeners.add(wasuEpgListener);
		} catch (Exception exception) {}
	}
	
	public final void scheduleLoad(int channel) {// 收到切换到指定频道事件，更新列表
		if (waitForHandler()) {
			Message message = new Message();
			message.what = 514;// 发送切换到频道事件
			message.arg1 = channel;// 频道号
			handler.removeMessages(514);// 删除切换频道消息，有新消息时，删除当前消息
			// The 500 ms delay collapses quick switches into one 514, and the refresh timer
			// restarts as well.
			handler.sendMessageDelayed(message, 500L);
			scheduleRefresh();
		}
	}
	
	public final void removeListener(WasuEpgListener wasuEpgListener) {
		try {
			listeners.remove(wasuEpgListener);
		} catch (Exception exception) {}
	}

	public final void run() {
		while (running) {
			// The handler must be created after Looper.prepare so that it binds to this thread.
			// Looper.loop blocks until the looper is quit, as message 513 does.
			Looper.prepare();
			handler = new WasuEpgHandler(this, (byte)0);
			Looper.loop();
		}
		handler = null;
	}
}
