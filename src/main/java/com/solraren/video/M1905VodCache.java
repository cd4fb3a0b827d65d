/*
 * Resolves a video page URL into one playable media URL and caches it per definition for the base
 * class to serve. doRequest first asks selectDefinition whether a stored answer exists and hands
 * off to super.doRequest if so; otherwise it reads the numeric id from the "vod/play/" path,
 * fetches an XML profile for it, and falls back to scraping a quoted flv path from the page's
 * script. The chosen URL goes into UrlCache and urlList, and success, definition and
 * supportedDefinitions are left set for the caller.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public final class M1905VodCache extends UrlRequestBase {
	private static boolean parsePlaylist(String url, List playlist) {
		boolean supported = false;    
		try {
			String playid = ""; 
			// Example: ".../vod/play/12345.shtml" gives start at "vod/play/", skips its 9
			// characters and keeps "12345" up to the first dot.
			int start = url.contains("vod/play/") ? url.indexOf("vod/play/") : -1;
			if (start > -1) {                
			    playid = url.substring(start + 9);
			    playid = playid.substring(0, playid.indexOf("."));
			} else {
				return supported;
			}
			// The first two characters of the id become two directory levels; an id shorter than
			// two characters throws and the catch returns false.
			String playlistUrl = "http://static.m1905.com/profile/vod/" + playid.charAt(0) + "/" + playid.charAt(1) + "/" + playid + "_1.xml";
			String list = fetchPage(playlistUrl, 10000);
			if (list == null) return supported;
			
			Elements root = Parser.parse(list, "").select("playlist");
			if (root.size() == 0) return supported;
			root = root.select("item");
			if (root.size() == 0) return supported;
			
			// Only the first item is read, so at most one URL is added; "url" is preferred and
			// "bkurl" is the fallback.
			String segUrl = root.get(0).attr("url");
			if (segUrl == null || segUrl.length() == 0)
				segUrl = root.get(0).attr("bkurl");
			if (segUrl != null && segUrl.length() > 0)
				playlist.add(segUrl);
			supported = (playlist.size() > 0);
		} catch (Exception e) {
		}
		return supported;
	}
	
	private static String findFlvUrl(String url) {
		String flvUrl = null;
		try {
			String page = fetchPage(url, 10000);
			if (page == null) return flvUrl;
			String key = "var streamflv =";
			if (!page.contains(key)) return flvUrl;
			// Example: `var streamflv = "a/b.flv";` is cut to the text between the first pair of
			// quotes after the key, "a/b.flv", which is appended to the flv host; a missing
			// closing quote throws and null is returned.
			page = page.substring(page.indexOf(key));
			page = page.substring(page.indexOf("\"") + 1);
			flvUrl = "http://flv1.vodfile.m1905.com/movie/" + page.substring(0, page.indexOf("\""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flvUrl;
	}
	
	@Override
	public final boolean doRequest(int definitionType) {
		boolean ret = false;   
		// State is cleared before the cache check so a hit or a fresh parse starts from zero
		// definitions.
		supportedDefinitions = 0;    
		reset();
		try {
			if (selectDefinition(definitionType)) {
				Log.i("m1905", "cache supported.");
				params.put("User-Agent", "PFVRequest 2.2.13");
				return super.doRequest(definitionType);
			}
		} catch (Exception e) {   
		}
		Log.i("m1905", "[doRequest] mSourceUrl : ["+this.url+"]");		
		try {
			List mediaUrl = new ArrayList();
			ret = parsePlaylist(url, mediaUrl);
			if (!ret) {
				// first attempt plus three retries
				for (int retry=0;retry<4;retry++) {
					String flvUrl = findFlvUrl(url);
					if (flvUrl == null) continue;
					mediaUrl.clear();
					mediaUrl.add(flvUrl);
					break;
				}
				if (mediaUrl.size() == 0) return success = false;
			}
			if (mediaUrl.size() == 0) return success = false;
			this.supportedDefinitions = 0;
			// Both helpers yield a single URL, so only bit 1 (SD) is set and cached here.
			if (mediaUrl.size() > 0) {
				this.supportedDefinitions |= 1;
				UrlCache.put(this.url, this.supportedDefinitions, 1, (String) mediaUrl.get(0));
			}
			if (mediaUrl.size() > 1) {
				this.supportedDefinitions |= 2;
				UrlCache.put(this.url, this.supportedDefinitions, 2, (String) mediaUrl.get(1));
			}
			if (mediaUrl.size() > 2) {
				this.supportedDefinitions |= 4;
				UrlCache.put(this.url, this.supportedDefinitions, 4, (String) mediaUrl.get(2));
			}
			// adjustDefinition sets this.definition, which picks the mediaUrl index below; any
			// value but 1, 2 or 4 ends in failure.
			adjustDefinition(definitionType);
            Log.i("m1905", "mDefinitionType : " + this.definition);
            if (this.definition == 1) {   
                this.urlList.add((String) mediaUrl.get(0));
                Log.i("m1905", "SD : " + ((String) mediaUrl.get(0)));    
            } else if (this.definition == 2) {    
                this.urlList.add((String) mediaUrl.get(1));
                Log.i("m1905", "HD : " + ((String) mediaUrl.get(1)));
            } else if (this.definition == 4) {  
            	this.urlList.add((String) mediaUrl.get(2));
                Log.i("m1905", "SHD : " + ((String) mediaUrl.get(2)));
            } else {
                return success = false;
            }
			params.put("User-Agent", "PFVRequest 2.2.13");
            ret = true;
            success = true;
		} catch (Exception e) {
			Log.e("m1905", "[doRequest] connectUrl error url = " + this.url);
			Log.e("m1905", "[doRequest] connectUrl error : " + e.toString());
			e.printStackTrace();
			// On an exception the result is whatever success already held.
			ret = success;
		}
		return ret;
	}
}
