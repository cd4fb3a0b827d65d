/*
 * Holds one media entry inside a loop group. JsonParser.parseLooperMediaList fills its duration,
 * play_url, poster, start_time and title, and every string starts as null. The public selected
 * flag starts false and is left for callers to change. Values are stored exactly as the response
 * text gives them, with no numeric conversion of duration or start time.
 */
package com.solraren.model;

/**
 * 轮播组内媒体
 *
 */
public final class LooperMedia {
	
	public boolean selected = false;

	private String id = null;
	private String title = null;
	private String duration = null;
	private String playUrl = null;
	private String startTime = null;
	private String poster = null;
	
	public LooperMedia() {
		
	}
	
	public final String getDuration() {
	    return duration;
	}

	public final void setDuration(String duration) {
	    this.duration = duration;
	}

	public final String getTitle() {
	    return title;
	}

	public final void setTitle(String title) {
	    this.title = title;
	}

	public final String getPlayUrl() {
	    return playUrl;
	}

	public final void setPlayUrl(String playUrl) {
	    this.playUrl = playUrl;
	}

	public final String getStartTime() {
	    return startTime;
	}

	public final void setPoster(String poster) {
	    this.poster = poster;
	}

	public final void setStartTime(String startTime) {
	    this.startTime = startTime;
	}
}
