/*
 * One program entry of the guide view; BookingClickListener keys bookings on startTime and keyword
 * together with the channel title.
 */
package com.solraren.live;

import java.util.Date;

final class ProgramItem2 {
	final EpgGuideView owner;
	
	Date startTime;		//节目开播时间
	String title;		//节目名称
	String keyword;		//搜索关键字
	String category;
	
	ProgramItem2(EpgGuideView owner, Date startTime, String title, String keyword, String category) {
		this.owner = owner;
		this.startTime = startTime;
		this.title = title;
		this.keyword = keyword;
		this.category = category;
	}
}
