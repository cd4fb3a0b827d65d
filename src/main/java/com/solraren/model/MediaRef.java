/*
 * Media reference with media_id, title, media_url and public_time fields. getTitle2 reads the same
 * title field as the inherited getTitle.
 */
package com.solraren.model;

public final class MediaRef extends BaseRecord {

	public MediaRef() {
		super("media_id", "title", "media_url", "public_time");
	}

	public final String getMediaUrl() {
		return getValue("media_url");
	}

	@Override
	public final String getMediaId(){
		return getValue("media_id");
	}
	
	public final String getTitle2(){
		return getValue("title");
	}
}
