package com.solraren.accountsys;

public final class FavorItem {

	String id;
	String mediaId;
	String mediaTypeId;
	String areaId;
	String createDate;
	String mediaTitle;
	String episodeId;
	String episodeTitle;
	String resourceId;
	String playUrl;
	String picUrl;
	String version;

}
