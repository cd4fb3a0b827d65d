/*
 * One playable unit of a media title, with ten seeded string fields such as title, play_url,
 * timelong, play_locate, resource and id. Sources and captions are held in their own lists,
 * outside the field map. The int setters store their argument as decimal text, so setTimelong(90)
 * makes getTimelong return "90".
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体单元信息
 */
public final class Episode extends BaseRecord {

	private List sources;
	private List captions;

	public Episode() {
		super("title", "play_url", "desc", "viewcount", "timelong", "year",
				"play_locate", "edition", "resource", "id");
		sources = new ArrayList();
		captions = new ArrayList();
	}

	@Override
	public final String getId() {
		return getValue("id");
	}

	public final void setTimelong(int timelong) {
		setValue("timelong", String.valueOf(timelong));
	}

	public final void addSource(String source) {
		sources.add(source);
	}

	public final void setPlayLocate(int playlocate) {
		setValue("play_locate", String.valueOf(playlocate));
	}

	public final void addCaption(String caption) {
		captions.add(caption);
	}

	@Override
	public final String getTitle() {
		return getValue("title");
	}

	public final String getPlayUrl() {
		return getValue("play_url");
	}

	public final String getTimelong() {
		return getValue("timelong");
	}

	public final String getResource() {
		return getValue("resource");
	}

	public final String getPlayLocate() {
		return getValue("play_locate");
	}
}
