package com.solraren.accountsys;

public final class RecordItem {

	String id;
	String mid;
	String mediaTypeId;
	String createDate;
	String episodeId;
	String mediaTitle;
	String episodeTitle;
	String picUrl;
	String playUrl;
	long playLocate;
	String timelong;
	String resourceId;

}
