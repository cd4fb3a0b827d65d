/*
 * Keeps the viewing history in two static lists. The local list is loaded lazily from history.xml
 * in the app's files directory and written back by saveHistoryList. The user-system list is
 * rebuilt from a JSON string that ActivityHomePage.localService returns, on every
 * getUserSysHistory call while a user is logged in. Each entry is a MediaItem whose first sub-item
 * is an Episode; lookups, deletes and the XML writer all read that sub-item. Local changes stay in
 * memory until saveHistoryList runs, while user-system adds and deletes are also passed to the
 * local service.
 */
package com.solraren.common;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Xml;

import com.solraren.cmedia.MediaCategory;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.ActivityHomePage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public final class HistoryManager {
	
	/**
	 * Absolute files-directory path, taken from the first non-null Context that getLocalHistory or
	 * saveHistoryList receives and reused for every later read and write of history.xml.
	 */
	private static String historyDirPath = null;
	
	/**
	 * Cached contents of history.xml, newest first; null until getLocalHistory first loads it, and
	 * never set back to null here.
	 */
	private static List localHistory = null;
	
	/**
	 * Last parsed user-system history; getUserSysHistory sets it to null whenever no user is
	 * logged in.
	 */
	private static List userSysHistory = null;
	
	private static List listeners = new ArrayList();
	
	/**
	 * Last value given to setNotifying, returned by isNotifying.
	 */
	private static boolean notifying = false;
	
	public static Episode findMediaEpisode(Context context, String id){
		List list = null;
		
		// A null or empty id never matches, so it returns null before any list is loaded.
		if(id==null || id.equals(""))
			return null;
		
		// The login state picks one list only, so a logged-in user's lookup never falls back to
		// the local file; getUserSysHistory also re-parses the service data on this call.
		if(AppUtils.isUserLoggedIn())
			list = getUserSysHistory();
		else
			list = getLocalHistory(context);
		
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				// Matching uses getMediaId, and the first matching entry wins; its first Episode
				// is returned.
				if(((MediaItem)list.get(i)).getMediaId().equals(id))
					return (Episode)((MediaItem)list.get(i)).subItems.get(0);
			}
		}
		return null;
	}
	//trnId: comma-separated episode ids of the local records to delete
	//recordId: record id(s) in the user system history
	public static void deleteHistoryRecord(Context context, String trnId, String recordId){
		if(trnId==null && recordId==null)
			return;
		
		// The cached server list is pruned only when it is loaded, a user is logged in and
		// recordId holds a single id. Every id string still goes to the service, so a comma list
		// updates the server but not the cache until the next reload.
		if(userSysHistory!=null && recordId!=null && AppUtils.isUserLoggedIn()){
			String[] recordIds = recordId.split(",");
			if(recordIds.length==1){
				for(int i=0;i<userSysHistory.size();i++){
					String id = ((MediaItem)userSysHistory.get(i)).info.getRecordId();
					
					if(id!=null && id.equals(recordId)){
						userSysHistory.remove(i);
					}
				}
			}
			
			ActivityHomePage.localService.deleteHistoryRecord(recordId);
		}
			
		if(trnId==null)
			return;
		// Example: trnId "12,15" removes the first local entry whose episode id is 12 and the
		// first whose id is 15, then rewrites history.xml once.
		String[] episodeIds = trnId.split(",");
		for(int i=0;i<episodeIds.length;i++){
			Log.e("XHistoryManager","delHistoryRecord---> del local episode: "+episodeIds[i]);
			removeEpisodeById(episodeIds[i]);
		}
		saveHistoryList(context);
	}
	
	public static void setNotifying(Context context, boolean noti){
		notifying = noti;
		
		// The broadcast goes out only when the flag is set to true; a failed send is printed and
		// ignored.
		if(noti){
			for(Object listener: listeners){
			}
			
			try {
				Intent intent = new Intent("XHISTORY_BROADCAST_MESSAGE");
				context.sendBroadcast(intent);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Moves an entry with the same id to the front, or inserts a new one at the front. Does
	 * nothing until getLocalHistory has created the list, and nothing is written to disk until
	 * saveHistoryList.
	 */
	public static void addLocalHistory(MediaItem item){
		if(localHistory!=null && item!=null) {
			
			int len = localHistory.size();
			for(int i=0;i<len;i++){
				// Entries with a null id are never matched, so they stay where they are.
				if(((MediaItem)localHistory.get(i)).getId()!=null) {
					if(((MediaItem)localHistory.get(i)).getId().equals(item.getId())) {
						localHistory.remove(i);
						localHistory.add(0, item);
						return;
					}
				}
			}
			
			// Example: with 30 entries and a new id, the last entry is dropped and the list stays
			// at 30.
			if(localHistory.size() >= 30)
				localHistory.remove(localHistory.size()-1);
			localHistory.add(0, item);
		}
	}
	
	public static void addUserSysFavor(MediaItem item, Episode episode){
		
		// No-op when the server list has not been loaded yet or item is null.
		if(userSysHistory==null || item==null)
			return;
		
		if(AppUtils.isUserLoggedIn()){
			String episodeId = episode.getId();
			
			String playLocate = episode.getPlayLocate();
			String timelong = episode.getTimelong();
			// Empty or null position and duration are sent as "0". The item is then put at the
			// front of the cached list without checking for an existing entry.
			if(playLocate == null || playLocate.equals(""))
				playLocate = "0";
			if(timelong == null || timelong.equals(""))
				timelong = "0";
			
			ActivityHomePage.localService.addHistoryRecord(episodeId,playLocate,timelong);
			
			userSysHistory.add(0, item);
			Log.e("XHistoryManager","addFavorToUserSys---> after add ,list length: "+userSysHistory.size());
		}
	}
	
	public static boolean isNotifying(){
		return notifying;
	}
	
	/**
	 * True whenever either list object exists, even if it is empty. Calling it also reloads the
	 * user-system list and loads the local one (| not ||), which clearHistory needs.
	 */
	public static boolean hasHistory(Context context) {
		if(getUserSysHistory() != null | getLocalHistory(context) != null)
			return true;
		
		return false;
	}
	
	/**
	 * Removes only the first local entry whose first Episode has id epiId and reports whether one
	 * was found; history.xml is not rewritten here.
	 */
	private static boolean removeEpisodeById(String epiId){
		if(localHistory == null || epiId==null)
			return false;
		
		Log.e("XHistoryManager","delMediaIntro---> input episodeId: "+epiId);
		for(int i=0;i<localHistory.size();i++){
			String episodeId = ((Episode)((MediaItem)localHistory.get(i)).subItems.get(0)).getId();
			
			if(episodeId!=null && episodeId.equals(epiId)){
				Log.e("XHistoryManager","delMediaIntro---> episodeIdTemp: "+episodeId);
				
				localHistory.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Replaces the contents of list with one MediaItem per element of a JSON array. Each MediaItem
	 * holds one Episode plus the server's create date and record id in info.
	 */
	private static boolean parseUserSysHistory(String data, List list){
		
		if(data==null || data.length() < 0 || list==null){
			Log.e("XHistoryManager","parseUserSysHistory----> params error");
			return false;
		}
		
		// The list is cleared before parsing, so a JSON error returns false with only the entries
		// read before it left in list.
		list.clear();
		
		// An empty string is a valid empty history: the list stays empty and true is returned.
		if(data.length() == 0)
			return true;
		
		try{
			JSONArray entries = new JSONArray(data);
			
			for(int i=0;i<entries.length();i++){
				JSONObject entry = entries.getJSONObject(i);
				MediaItem intro = new MediaItem();
				Episode episode = new Episode();
				
				intro.setValue("media_id", entry.getString("mediaId"));
				intro.setValue("title", entry.getString("mediaTitle"));
				intro.setValue("picture", entry.getString("picUrl"));
				
				// mediaTypeId arrives as a string; a non-numeric value throws
				// NumberFormatException out of this method, since only JSONException is caught.
				int mediaTypeId = Integer.parseInt(entry.getString("mediaTypeId"));
				intro.setValue("media_type", MediaCategory.toCategoryName(mediaTypeId));
				// Ids 4, 5, 10 and 11 get the variety detail template; every other id gets the
				// media detail template.
				if(mediaTypeId == 4 || mediaTypeId == 5 || mediaTypeId == 11 || mediaTypeId == 10)
					intro.setValue("template", "com.uniview.variety.detail");
				else
					intro.setValue("template", "com.uniview.media.detail");
				
				String httpMediaDetailsUrl = "http://v2.video-portal.example:8080/uvs/mikan/media_detail";
				// data_link is the fixed detail URL with the media id added as its mid parameter.
				String dataLink = AppUtils.setUrlParam(httpMediaDetailsUrl, "mid", entry.getString("mediaId"));
				intro.setValue("data_link", dataLink);
				
				//episode info
				episode.setValue("title", entry.getString("episodeTitle"));
				episode.setValue("play_locate", entry.getString("playLocate"));
				episode.setValue("timelong", entry.getString("timelong"));
				episode.setValue("play_url", entry.getString("playUrl"));
				episode.setValue("id", entry.getString("episodeId"));
				String resource = AppUtils.getResourceName(Integer.parseInt(entry.getString("resourceId")));
				episode.setValue("resource", resource);
				intro.subItems.add(episode);
				
				//User System extra data
				intro.info.setValue("create_data", entry.getString("createDate"));
				// The server entry's own id is kept as record_id, next to its creation date.
				intro.info.setValue("record_id", entry.getString("id"));
				
				list.add(intro);
			}
		}catch(JSONException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Reads the layout that writeHistoryXml produces. Each item child of the root becomes a
	 * MediaItem, and each episode_node child becomes an Episode added to its subItems. Returns
	 * true after a full pass and false on any parse error, leaving the entries already read in
	 * list.
	 */
	private static boolean parseHistoryXml(List list, InputStream xmlStream){
		int i = 0;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		Document document;
		NodeList items;
		Node itemNode;
		NodeList properties;
		Node property;
		String key;
		NodeList episodeFields;
		Node episodeField;
		
		try{
			db = dbf.newDocumentBuilder();
			document = db.parse(xmlStream);
			items = document.getDocumentElement().getChildNodes();
			
			if(items != null){
				for(i=0; i<items.getLength(); i++){
					itemNode = items.item(i);
					// Whitespace text nodes and other non-item children of the root are skipped by
					// the name check.
					if(itemNode!=null && itemNode.getNodeName()!=null && itemNode.getNodeName().equalsIgnoreCase("item")){
						properties = itemNode.getChildNodes();
						if(properties != null){
							MediaItem intro = new MediaItem();
							for(int j=0; j<properties.getLength(); j++){
								property = properties.item(j);
								key = property.getNodeName();
								// Tags the MediaItem does not know and empty elements are ignored;
								// each value is the trimmed text of the element's first child.
								if(intro.hasKey(key) && property.getFirstChild()!=null)
									intro.setValue(key, property.getFirstChild().getNodeValue().trim());
								
								if(key.equalsIgnoreCase("episode_node")){
									Episode episode = new Episode();
									episodeFields = property.getChildNodes();
									if(episodeFields != null){
										for(int k=0; k<episodeFields.getLength(); k++){
											episodeField = episodeFields.item(k);
											key = episodeField.getNodeName();
											if(episode.hasKey(key) && episodeField.getFirstChild()!=null)
												episode.setValue(key, episodeField.getFirstChild().getNodeValue().trim());
										}
										intro.subItems.add(episode);
									}
								}
							}
							list.add(intro);
						}
					}
				}
				return true;
			}
		}catch (Exception e){
			Log.e("XHistoryManager","Parse XML File Error : " + e.getMessage());
		}
		return false;
	}
	
	/**
	 * Writes items, then item elements holding media fields and an episode_node with the first
	 * Episode's fields. Null values become empty text, and a null position or duration becomes
	 * "0". Returns false without writing anything when the list is null or empty, and false on a
	 * serializer error.
	 */
	private static boolean writeHistoryXml(List list, OutputStreamWriter writer){
		if(list!=null && list.size()>0){
			XmlSerializer serializer = Xml.newSerializer();
			try{
				serializer.setOutput(writer);
				//<?xml ... ?>
				serializer.startDocument("UTF-8", true);
				//<items>
				serializer.startTag("", "items");
				for(int i=0;i<list.size();i++){
					//<item>
					serializer.startTag("", "item");
					//-- items info --
					//<media_id>
					serializer.startTag("", "media_id");
					if(((MediaItem)list.get(i)).getId() != null)
						serializer.text(((MediaItem)list.get(i)).getId());
					else
						serializer.text("");
					//</media_id>
					serializer.endTag("", "media_id");
					//<title>xx</title>
					serializer.startTag("", "title");
					if(((MediaItem)list.get(i)).getTitle() != null)
						serializer.text(((MediaItem)list.get(i)).getTitle());
					else
						serializer.text("");
					serializer.endTag("", "title");
					//<picture>
					serializer.startTag("", "picture");
					if(((MediaItem)list.get(i)).getPicture() != null){
						serializer.text(((MediaItem)list.get(i)).getPicture());
					}
					else
						serializer.text("");
					serializer.endTag("", "picture");
					//<template>
					serializer.startTag("", "template");
					if(((MediaItem)list.get(i)).getTemplate() != null){
						serializer.text(((MediaItem)list.get(i)).getTemplate());
					}
					else
						serializer.text("");
					serializer.endTag("", "template");
					//<data_link>
					serializer.startTag("", "data_link");
					if(((MediaItem)list.get(i)).getDataLink() != null){
						// data_link, media_type and the episode fields go out as CDATA sections,
						// so characters such as & in URLs need no escaping.
						serializer.cdsect(((MediaItem)list.get(i)).getDataLink());
					}
					else
						serializer.text("");
					serializer.endTag("", "data_link");
					//media_type
					serializer.startTag("", "media_type");
					if(((MediaItem)list.get(i)).getMediaType() != null)
						serializer.cdsect(((MediaItem)list.get(i)).getMediaType());
					else
						serializer.text("");
					serializer.endTag("", "media_type");
					//-- end ---
					//-- episode info --
					//<episode_node>
					serializer.startTag("", "episode_node");
					    //<id>
					serializer.startTag("", "id");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getId() != null)
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getId());
					else
						serializer.text("");
					serializer.endTag("", "id");
						//<title>
					serializer.startTag("", "title");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getTitle() != null)
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getTitle());
					else
						serializer.text("");
					serializer.endTag("", "title");
						//<resource>
					serializer.startTag("", "resource");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getResource() != null){
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getResource());
					}
					else
						serializer.text("");
					serializer.endTag("", "resource");
					//<play_url>
					serializer.startTag("", "play_url");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getPlayUrl() != null){
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getPlayUrl());
					}
					else
						serializer.text("");
					serializer.endTag("", "play_url");
					
					serializer.startTag("", "play_locate");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getPlayLocate() != null){
						// An empty position is set to 0 on the Episode itself before writing, so
						// saving also changes the in-memory entry; the duration below works the
						// same way.
						if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getPlayLocate().equals(""))
							((Episode)((MediaItem)list.get(i)).subItems.get(0)).setPlayLocate(0);
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getPlayLocate());
					}
					else
						serializer.text("0");
					serializer.endTag("", "play_locate");
					
					serializer.startTag("", "timelong");
					if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getTimelong() != null){
						if(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getTimelong().equals(""))
							((Episode)((MediaItem)list.get(i)).subItems.get(0)).setTimelong(0);
						serializer.cdsect(((Episode)((MediaItem)list.get(i)).subItems.get(0)).getTimelong());
					}
					else
						serializer.text("0");
					serializer.endTag("", "timelong");
					//-- end ---
					//</episode_node>
					serializer.endTag("", "episode_node");
					//</item>
					serializer.endTag("", "item");
				}
				//</items>
				serializer.endTag("", "items");
				serializer.endDocument();
			}catch(Exception e){
				Log.d("XHistoryManager", "save error="+e.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}
	/**
	 * Reuses the same list object and refills it from the local service on each call while a user
	 * is logged in. A parse failure is ignored, so the list may come back partial or empty.
	 */
	public static List getUserSysHistory(){
		
		if(userSysHistory==null)
			userSysHistory = new ArrayList();
		
		// When logged out, the cached list is dropped and null is returned, which also makes later
		// addUserSysFavor and deleteHistoryRecord calls skip the cache.
		if(AppUtils.isUserLoggedIn())
			parseUserSysHistory(ActivityHomePage.localService.getHistoryList(), userSysHistory);
		else
			userSysHistory = null;
		
		return userSysHistory;
	}
	
	/**
	 * Reads history.xml only on the first call; later calls return the same cached list object.
	 * Edits made through the returned list are seen by every other method.
	 */
	public static List getLocalHistory(Context context){
		File xml;
		FileInputStream fis;
		String path;
		
		if(localHistory==null){
			if(historyDirPath == null){
				// Returns null only when the directory path is still unknown and no context is
				// given.
				if(context==null)
					return null;
				
				historyDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
			}
			
			localHistory = new ArrayList();
			
			path = historyDirPath+"/history.xml";
			try{
				xml = new File(path);
				fis = new FileInputStream(xml);
				
				parseHistoryXml(localHistory, fis);
				fis.close();
			}catch(Exception e){
				// A missing or unreadable file lands here and leaves the new empty list cached, so
				// the file is read at most once.
				return localHistory;
			}
		}
		return localHistory;
	}
	
	/**
	 * Clears the server records when logged in, then empties the local list and saves it.
	 */
	public static void clearHistory(Context context){
		if(AppUtils.isUserLoggedIn())
			ActivityHomePage.localService.clearHistoryRecords();
		
		// localHistory must already be loaded here; it is used without a null check.
		localHistory.clear();
		saveHistoryList(context);
	}
	
	/**
	 * Overwrites history.xml with the local list. Returns false when the path cannot be resolved,
	 * when the list was never loaded, or on an I/O error.
	 */
	public static boolean saveHistoryList(Context context){
		File xml;
		FileOutputStream fos;
		OutputStreamWriter writer;
		String path;
		
		if(historyDirPath == null){
			if(context==null){
				Log.e("XHistoryManager", "saveHistoryList--> context is null");
				return false;
			}
			
			historyDirPath = context.getApplicationContext().getFilesDir().getAbsolutePath();
		}
		
		path = historyDirPath+"/history.xml";
		if(localHistory==null)
			return false;
		try{
			xml = new File(path);
			// FileOutputStream truncates an existing file, so createNewFile only matters when the
			// file is absent.
			xml.createNewFile();
			fos = new FileOutputStream(xml);
			writer =  new OutputStreamWriter(fos);
			
			// The writer's result is not checked, so saving an empty list returns true and leaves
			// a zero-length file. Parsing that file later fails, and getLocalHistory then yields
			// an empty list.
			writeHistoryXml(localHistory, writer);
			writer.flush();
			writer.close();
			fos.close();
			
		}catch(Exception e){
			Log.e("XHistoryManager","========error:,"+ e.getMessage());
			return false;
		}
		return true;
	}
}
