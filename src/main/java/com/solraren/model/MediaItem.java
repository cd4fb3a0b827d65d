/*
 * List entry for one media title, with eleven seeded fields, an untyped subItems list and a
 * RecordInfo created per item. getId reads media_id, which JsonParser.parseTopicMediaInfo sets
 * from the response id.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

public final class MediaItem extends BaseRecord {

	public List subItems;
	public RecordInfo info;

	public MediaItem() {
		super("media_id", "title", "picture", "template", "data_link", "new",
				"hot", "rmd", "play_locate", "media_type", "area");
		subItems = new ArrayList();
		info = new RecordInfo();
	}

	@Override
	public final String getId() {
		return getValue("media_id");
	}

	public final String getMediaType(){
		return getValue("media_type");
	}
}
