/*
 * Full description of one media title: thirteen seeded string fields plus separate lists for
 * episodes, actors, directors and genres. Each actor and director is stored as a small map of name
 * and data link, so their getters look up by list position and then by key.
 * JsonParser.parseMediaInfoFromPhone fills title, pic_url, media_id, media_type and the actors.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 媒体详细信息
 */
public final class MediaDetail extends BaseRecord {

	public List episodes;
	private List actors;
	private List directors;
	private List genres;

	public MediaDetail() {
		super("media_id", "media_type", "title", "detail_desc", "pic_url",
				"area", "year", "timelong", "viewcount", "edition", "resource",
				"scores", "detail_url");
		episodes = new ArrayList();
		actors = new ArrayList();
		directors = new ArrayList();
		genres = new ArrayList();
	}

	/**
	 * Returns null instead of throwing for an index out of range. With 3 episodes, indexes 0 to 2
	 * give an Episode, while 3 or -1 give null. The cast expects only Episode objects in the
	 * public list.
	 */
	public final Episode getEpisode(int index) {
		if (index >= 0 && index < episodes.size()) {
			return (Episode) episodes.get(index);
		}
		return null;
	}

	public final int getEpisodeCount() {
		return episodes.size();
	}

	public final void addGenre(String genre) {
		genres.add(genre);
	}

	/**
	 * Unlike getEpisode, an index outside 0..size-1 throws IndexOutOfBoundsException; the actor
	 * and director getters behave the same way.
	 */
	public final String getGenre(int index) {
		return (String) genres.get(index);
	}

	/**
	 * Returns the live list, so additions by the caller are seen by getGenre.
	 */
	public final List getGenres() {
		return genres;
	}

	public final void addActor(String actorName, String actorDatalink) {
		HashMap actor = new HashMap();
		actor.put("actorName", actorName);
		actor.put("actorDataLink", actorDatalink);
		actors.add(actor);
	}

	public final int getActorCount() {
		return this.actors.size();
	}

	/**
	 * Reads the value addActor stored under actorName at that list position.
	 */
	public final String getActorName(int index) {
		HashMap actor = (HashMap) actors.get(index);
		return (String) actor.get("actorName");
	}

	public final String getActorDataLink(int index) {
		HashMap actor = (HashMap) actors.get(index);
		return (String) actor.get("actorDataLink");
	}

	public final void addDirector(String directorName, String directorDatalink) {
		HashMap director = new HashMap();
		director.put("directorName", directorName);
		director.put("directorDataLink", directorDatalink);
		directors.add(director);
	}

	public final String getDirectorName(int index) {
		HashMap director = (HashMap) directors.get(index);
		return (String) director.get("directorName");
	}

	public final String getDirectorDataLink(int index) {
		HashMap director = (HashMap) directors.get(index);
		return (String) director.get("directorDataLink");
	}

	public final List getActors() {
		return actors;
	}

	public final List getDirectors() {
		return directors;
	}

	public final String getScores() {
		return getValue("scores");
	}

	public final String getArea() {
		return getValue("area");
	}

	public final String getYear() {
		return getValue("year");
	}

	public final String getDetailDesc() {
		return getValue("detail_desc");
	}

	public final String getPicUrl() {
		return getValue("pic_url");
	}

	public final String getResource() {
		return getValue("resource");
	}

	@Override
	public final String getMediaId() {
		return getValue("media_id");
	}

	public final String getMediaType() {
		return getValue("media_type");
	}
}
