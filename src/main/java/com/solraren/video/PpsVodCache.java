/*
 * Resolves a PPS play page into stream URLs. The sid between "play_" and ".html" is sent to a CDN
 * endpoint whose reply, stripped of its query, is the base media URL. Qiyi cache URLs then go
 * through parseQmtPlaylist, which reads an "mpl" JSON list, picks the m3u URL for the adjusted
 * definition, stores its fetched text in CrcUrlStore and swaps in a local KeyPlayServer URL. Other
 * URLs are used as is, or split into per-segment URLs from an XML "seg" list when the info
 * response is under 1 MiB. Results go to UrlCache and every non-cached path finishes in
 * super.doRequest.
 */
package com.solraren.video;

import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class PpsVodCache extends UrlRequestBase {
	private boolean parseQmtPlaylist(String id, int definitionType) {
	    try {
	    	String infoUrl = "http://cache.m.iqiyi.com/qmt/"+id+"/";
	    	String page = null;
	    	// Up to three fetches with an 8 second timeout; if all fail, page stays null and
	    	// parsing below fails into the catch.
	    	for (int retry=0;retry<3;retry++) {
	    		page = fetchPage(infoUrl, 8000);
	    		if (page != null) break;
	    	}
	    	JSONObject dataObj = new JSONObject(page).getJSONObject("data");
	    	if (dataObj == null) return false;
	    	JSONArray mplArray = dataObj.getJSONArray("mpl");
	    	if (mplArray == null || mplArray.length() == 0) return false;
		    
	    	String url320 = null;
		    String url440 = null;
		    String url740 = null;
		    // vd "3", "2" and "1" map to bits 4, 2 and 1; other vd values are ignored and a later
		    // entry with the same vd overwrites an earlier one. A missing "m3u" or "vd" key throws
		    // and the method returns false.
		    for (int j=0;j<mplArray.length();j++) {
		    	JSONObject mplObj = mplArray.getJSONObject(j);
		    	String url = mplObj.getString("m3u");
		    	String dash = mplObj.getString("vd");
		        try {
		        	url = url.trim();
		        	if (url.length() == 0) continue;
		        } catch (Exception e) {       	
		        }
		        if (dash.equals("3")) {
		        	supportedDefinitions |= 4;
		        	url740 = url;
		        	continue;
		        }
		        if (dash.equals("2")) {
		        	supportedDefinitions |= 2;
		        	url440 = url;
		        	continue;
		        }
		        if (dash.equals("1")) {
		        	supportedDefinitions |= 1;
		        	url320 = url;
		        	continue;
		        }
		    }
		    this.urlList.clear();
		    adjustDefinition(definitionType);
		    // If the adjusted definition has no URL, urlList stays empty and the method returns
		    // false.
		    if (definition == 4 && url740 != null) {
		    	this.urlList.add(url740);
		    } else if (definition == 2 && url440 != null) {
		    	this.urlList.add(url440);
		    } else if (definition == 1 && url320 != null) {
		    	this.urlList.add(url320);
		    }
		    if (this.urlList.size() > 0) {
	            // Failures while fetching or storing the playlist are swallowed, so the remote m3u
	            // URL stays in urlList and true is still returned.
	            try {
	            	String playlist = fetchPage(urlList.get(0), 10000);
				    String playlistKey = CrcUrlStore.hashKey(urlList.get(0));
				    if (CrcUrlStore.put(playlistKey, playlist)) {
				    	KeyPlayServer.getInstance();
				    	String localUrl = KeyPlayServer.buildPlayUrl(playlistKey);
				    	this.urlList.set(0, localUrl);
				    	// url here is the page URL field, since the loop's local url is out of
				    	// scope, so the cache key matches doRequest's.
				    	UrlCache.put(url, supportedDefinitions, definition, localUrl);
				    }
				} catch (Exception e) {
				}
	            return true;
		    }
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("pps", "e ( " + e.toString() + " )");
		}
		return false;
	}
	
	private static boolean isSmallResponse(String url) {
		boolean b = false;
		BasicHttpParams tmpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(tmpParams, 8000);
		HttpConnectionParams.setSoTimeout(tmpParams, 8000);
		HttpClient client = new DefaultHttpClient(tmpParams);
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Header[] headers = response.getHeaders("Content-Length");
				if (headers.length > 0) {
					for (int x = 0; x < headers.length; x++) {
						long contentLength = Long.parseLong(headers[x].getValue());
						// Example: a 500000-byte Content-Length gives true; 0, 1048576 or more, a
						// missing header or a non-200 status gives false.
						if (contentLength > 0 && contentLength < 1048576) {
							b = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is shut down in every case, including after an exception.
			client.getConnectionManager().shutdown();
		}
		return b;
	}
	
	@Override
	public final boolean doRequest(int definitionType) {
		boolean ret = false;   
		try {
		    // Unlike the fresh path, the cache check runs before reset, so a hit keeps the current
		    // state.
		    if (selectDefinition(definitionType)) {   
            	Log.i("pps", "cache supported.");
		    	return super.doRequest(definitionType);
		    }
	    } catch (Exception e) {   
		}
		
		supportedDefinitions = 0;    
		reset();
		Log.i("pps", "[doRequest] mSourceUrl : ["+this.url+"]");    
		try {
	    	// Example: ".../play_abc123.html" gives "abc123"; a URL without either marker makes
	    	// substring throw and the outer catch returns success.
	    	String urlKey = this.url.substring(this.url.indexOf("play_") + 5, this.url.indexOf(".html"));
			Log.i("pps", "[doRequest] urlKey : [" + urlKey + "]");
			String flashRequestUrl = "http://dp.ugc.pps.tv/get_play_url_cdn.php?sid=" + urlKey + "&flash_type=1";
			String page = fetchPage(flashRequestUrl, 10000);
			if (page == null) return success = false;
			// fetchPage ends each line with "\r\n".
			page = page.trim();
			if (page.contains("?"))
				page = page.substring(0, page.indexOf("?"));
			if (!page.startsWith("http://")) return success = false;
			// page is the base media URL without query; "?info=" asks the same host for its info
			// document.
			String infoUrl = String.valueOf(page) + "?info=";
			Log.i("pps", "[doRequest] infoUrl : [" + infoUrl + "]");
			if (infoUrl.contains("cache.video.qiyi.com")) {
				try {
					String id = "";
					if (infoUrl.contains("http://cache.video.qiyi.com/vd/")) {
						try {
							// 31 is the length of the "http://cache.video.qiyi.com/vd/" prefix
							id = infoUrl.substring(31);
							id = id.substring(0, id.indexOf("/"));
						} catch (Exception e) {
							e.printStackTrace();
							id = "";
						}
					}
					// Without an id in the path, the info URL is fetched as JSON and its "tvid" is
					// used.
					if (id == null || id.length() == 0) {
						String body = fetchPage(infoUrl, 15000);
						id = new JSONObject(body).getString("tvid");
					}
					// success comes from the qmt lookup; control still continues to
					// super.doRequest below.
					success = parseQmtPlaylist(id, definitionType);
				} catch (Exception e) {
					e.printStackTrace();
					success = false;
				}
			} else {
				// The base URL is used whole when the host matches or the info response is not
				// small, which includes a failed or length-less response.
				if (infoUrl.contains("vurl.pps.iqiyi.com") || !isSmallResponse(infoUrl)) {   
					this.urlList.add(page);    
				} else {
					Connection con = HttpConnection.connect(infoUrl);   
					con.timeout(10000);
					Document doc = con.get(); 
					Log.i("pps", "[doRequest] dom : [" + doc.toString() + "]");
					for (Element si : doc.select("seg")) {   
						si.attr("no");
						String seg_time = si.attr("time");
						String seg_byte = si.attr("size");
						// Example: time "12" and size "3456" give page +
						// "?duration=12000&size=3456".
						String seg_url = String.valueOf(page) + "?duration=" + seg_time + "000" + "&size=" + seg_byte;
						Log.i("pps", "[doRequest] seg_url : [" + seg_url + "]");
						this.urlList.add(seg_url);
					}
					// A single segment gets a second zero-duration, zero-size entry so the list
					// holds two URLs.
					if (this.urlList.size() == 1) {
						String seg = String.valueOf(page) + "?duration=" + "0" + "&size=" + "0";
						Log.i("pps", "[doRequest] add seg_url : [" + seg + "]");
						this.urlList.add(seg);
					}
				}
				// This branch always records just definition 2 as supported and cached.
				if (this.urlList.size() > 0) {    
					this.definition = 2;    
					success = true;    
					this.supportedDefinitions = 2;   
					UrlCache.putList(this.url, this.supportedDefinitions, this.definition, this.urlList, false);
				}
			}
			return super.doRequest(definitionType);
		} catch (Exception e) {
			Log.e("pps", "[doRequest] connectUrl error url = " + this.url);
			Log.e("pps", "[doRequest] connectUrl error : " + e.toString());
			e.printStackTrace();
			ret = success;
		}
		return ret;
	}
}
