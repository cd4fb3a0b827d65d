package com.solraren.netspeed;

import java.util.List;

/**
 * One site of the speed-test list: what the list gives (id, title, resName, icon, url and the
 * averages), the play URLs resolved for it, and the tester's results for it.
 */
final class SiteInfo {
	String id;
	String title;
	String resName;
	String icon;
	String url;
	long aveGetUrl;
	long aveGetDownload;
	List urls;
	/** Times in ms of the uptime clock. */
	long resolveTime;
	long startTime;
	long downloadTime;
	long endTime;
	/** -1 failed, 1 bad, 2 general, 3 good; 0 not tested yet. */
	int resolveLevel;
	int speedLevel;
	/** Share of the test download received, 0..100. */
	int progress;
	/** Bytes per ms. */
	double speed;
}
