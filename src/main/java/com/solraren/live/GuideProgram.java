package com.solraren.live;

import java.util.Date;

/**
 * A non-empty description gives this program the playback icon in ProgramGuideAdapter2.
 */
final class GuideProgram {
	final ActivityLivePlaybackGuide guide;
	
	Date startTime;		//节目播出时间
	String title;
	String keyword;
	String description;
	
	GuideProgram(ActivityLivePlaybackGuide guide, Date startTime, String title, String keyword, String description) {
		this.guide = guide;
		this.startTime = startTime;
		this.title = title;
		this.keyword = keyword;
		this.description = description;
	}
}
