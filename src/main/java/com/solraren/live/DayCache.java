/*
 * Stores per-day program schedules along with request, loading and retry state. findOrCreateDay
 * returns the schedule for an exactly equal date, appending an empty one if there is none.
 * getFreshDay returns a stored day, but treats today's schedule as stale once it is more than half
 * an hour old: it resets the request flags and retry count and returns null so the caller reloads.
 */
package com.solraren.live;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class DayCache {
	public boolean requested = false;
	public boolean loading = false;
	public boolean expired = false;
	public boolean loaded = false;
	public int retryCount = 0;
	public int failCount = 0;
	public int version;
	public List days = new ArrayList();
	
	public final DaySchedule findOrCreateDay(Date date) {
		DaySchedule day = null;
		for (DaySchedule item : (List<DaySchedule>) this.days) {
			if (date.equals(item.date)) {
				day = item;
				break;
			}
		}
		if (day == null) {
			day = new DaySchedule();
			day.date = date;
			this.days.add(day);
		}
		return day;
	}
	
	public final DaySchedule getFreshDay(Date date) {
		DaySchedule day = null;
		for (DaySchedule item : (List<DaySchedule>) this.days) {
			if (date.equals(item.date)) {
				day = item;
				break;
			}
		}
		if (day != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Formatting and reparsing truncates the current time to midnight, which is the
				// date today's schedule must equal.
				Date today = sdf.parse(sdf.format(new Date()));
				if (today.equals(day.date)) { // 如果是节目表中的当天
					// 如果节目表超过半小时，则强制重新加载
					if (day.loadedTime + (30 * 60 * 1000) < SystemClock.uptimeMillis()) {
						this.retryCount = 0;
						this.requested = false;
						this.expired = false;
						day = null;
					}
				}
			} catch (Exception e) {}
		}
		return day;
	}
}
