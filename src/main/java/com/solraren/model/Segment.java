package com.solraren.model;

/**
 * One playable piece of a PlayUrl: its address and length in seconds, which seekTo and the
 * duration sums read.
 */
final class Segment {
	final PlayUrl owner;
	String url;
	long duration;

	Segment(PlayUrl playUrl, String url, long duration) {
		this.owner = playUrl;
		this.url = url;
		this.duration = duration;
	}
}
