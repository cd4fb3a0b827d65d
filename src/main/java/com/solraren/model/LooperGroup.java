/*
 * Holds one loop group as filled by JsonParser.parseLooperGroup: id, icon, title and poster
 * strings, each null until set. It also has a public items list that callers fill. Poster has a
 * setter but no getter here.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播组
 *
 */
public final class LooperGroup {
	
	private String id = null;
	private String icon = null;
	private String title = null;
	private String poster = null;
	
	public List items = new ArrayList();
	
	public LooperGroup() {}
	
	public final String getId() {
	    return id;
	}

	public final void setId(String id) {
	    this.id = id;
	}

	public final String getIcon() {
	    return icon;
	}

	public final void setIcon(String icon) {
	    this.icon = icon;
	}

	public final String getTitle() {
	    return title;
	}

	public final void setTitle(String title) {
	    this.title = title;
	}

	public final void setPoster(String poster) {
	    this.poster = poster;
	}
}
