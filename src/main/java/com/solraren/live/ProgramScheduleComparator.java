/*
 * Orders DaySchedule entries newest date first, with nulls after all non-null entries; e.g. the
 * 3rd, null and the 5th sort to the 5th, the 3rd, null. Two nulls compare equal.
 */
package com.solraren.live;

import java.util.Comparator;

final class ProgramScheduleComparator implements Comparator {
	final ActivityLivePlaybackGuide guide;
	
	ProgramScheduleComparator(ActivityLivePlaybackGuide guide) {
		this.guide = guide;
	}
	
	@Override
	public final int compare(Object obj1, Object obj2) {
		int result = 0;
		DaySchedule daySchedule1 = (DaySchedule)obj1;
		DaySchedule daySchedule2 = (DaySchedule)obj2;
		
		if (daySchedule1 == null && daySchedule2 == null) {
			result = 0;
		} else if (daySchedule1 == null) {
			//空项排在最后
			result = 1;		
		} else if (daySchedule2 == null) {
			//空项排在最后
			result = -1;	
		} else {
			//将晚的日子放到早的日子之前
			result = daySchedule2.date.compareTo(daySchedule1.date);
		}
		
		return result;
	}
}
