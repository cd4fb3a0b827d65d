package com.solraren.live;

import java.util.Date;

/**
 * A non-empty url gives this program the playback icon in ProgramGuideAdapter2.
 */
final class GuideProgram {
	final ActivityLivePlaybackGuide guide;
	
	Date date;		//节目播出时间
	String timeText;
	String title;
	String url;
	
	GuideProgram(ActivityLivePlaybackGuide guide, Date date, String timeText, String title, String url) {
		this.guide = guide;
		this.date = date;
		this.timeText = timeText;
		this.title = title;
		this.url = url;
	}
}
