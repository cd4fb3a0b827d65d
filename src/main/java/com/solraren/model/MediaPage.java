/*
 * One page of a paged media listing. Its page values are kept as strings in the field map, and its
 * MediaItem entries in a private list. getPages and getTotCount parse their text to int and give 0
 * when it is empty, missing or not a number: "12" gives 12, while "" or "12a" give 0.
 */
package com.solraren.model;

import java.util.ArrayList;
import java.util.List;

public final class MediaPage extends BaseRecord {

	private List items = new ArrayList();

	public MediaPage() {
		super("media_type", "class_type", "pageno", "pagesize", "pages", "totcount");
	}

	/**
	 * Throws IndexOutOfBoundsException outside 0..getItemCount()-1.
	 */
	public final MediaItem getItem(int index) {
		return (MediaItem) items.get(index);
	}

	public final int getItemCount() {
		return this.items.size();
	}

	public final List getItems() {
		return this.items;
	}

	public final void addItem(MediaItem item) {
		this.items.add(item);
	}
	
	public final String getMediaType(){
		return getValue("media_type");
	}
	
	public final String getClassType(){
		return getValue("class_type");
	}
	
	public final String getPageNo(){
		return getValue("pageno");
	}
	
	public final int getPages(){
		try{
			return Integer.parseInt(getValue("pages"));
		}catch(Exception e){
			return 0;
		}
	}
	
	public final int getTotCount(){
		try{
			return Integer.parseInt(getValue("totcount"));
		}catch(Exception e){
			return 0;
		}
	}
}
