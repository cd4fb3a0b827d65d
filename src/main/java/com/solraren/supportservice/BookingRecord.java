/*
 * Converts a booking to and from a JSON object whose fields are title, subtitle, pkgname, actname
 * and datetime, with the extras under params. toJson builds the object and returns its text, or
 * null if building fails. fromJson overwrites this record's fields from such text. A failed parse
 * is only printed, and fields read before the failure keep their new values.
 */
package com.solraren.supportservice;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serialisable booking. Extras are stored as a JSON array of {key,val} objects.
 */
public final class BookingRecord {
	public long time;
	public String title;
	public String subTitle;
	public Map extras = new HashMap();
	public String packageName;
	public String className;

	public final String toJson(){
		String ret = null;

		try{
			String stime = Long.toString(time);
			
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put("title", title);
			jsonObj.put("subtitle", subTitle);
			jsonObj.put("pkgname", packageName);
			jsonObj.put("actname", className);
			// The time is written as a decimal string, and fromJson reads it back with
			// Long.parseLong.
			jsonObj.put("datetime", stime);
			
			JSONArray jsonArr = new JSONArray();

			Set keys = extras.keySet();
			// Keys are cast to String, so extras must use String keys.
			for (Iterator it = keys.iterator(); it.hasNext();) {
				String key = (String) it.next();
				JSONObject object = new JSONObject();
				object.put("key", key);
				object.put("val", extras.get(key));
				jsonArr.put(object);
			}
			
			jsonObj.put("params", jsonArr);

			ret = jsonObj.toString();
		}catch(Exception e){
			e.printStackTrace();
		}

		return ret;
	}
	public final void fromJson(String json){
		try{
			// Extras are cleared first, so the record never mixes old and new extras, even when
			// parsing fails.
			extras.clear();

			JSONObject jsonObj = new JSONObject(json);
			
			// getString throws when a field is missing, which aborts the rest of the parse and is
			// caught below.
			title = jsonObj.getString("title");
			subTitle = jsonObj.getString("subtitle");
			packageName = jsonObj.getString("pkgname");
			className = jsonObj.getString("actname");
			time = Long.parseLong(jsonObj.getString("datetime"));
			
			JSONArray jsonArr = jsonObj.getJSONArray("params");
			
			for(int i=0; i<jsonArr.length(); i++){
				JSONObject object = jsonArr.getJSONObject(i);
				String key = object.getString("key");
				String val = object.getString("val");
				// Pairs with an empty key or value are dropped. An extra {"a": ""} written by
				// toJson does not come back after fromJson.
				if(key.length() > 0 && val.length() > 0)
					extras.put(key, val);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
