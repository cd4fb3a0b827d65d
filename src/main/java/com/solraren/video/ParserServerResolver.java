/*
 * Asks a remote parsing service for play addresses at up to three quality levels for the source
 * address in url, stores each non-empty level list in UrlCache, and hands the chosen list to the
 * base request. The cached path through selectDefinition is tried first. The form is posted only
 * when that path reports no usable entry or throws. The three arrays are read one at a time, so a
 * missing or malformed array only leaves its own list empty.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过远程解析服务获取各清晰度的播放地址
 */
public final class ParserServerResolver extends UrlRequestBase {
	private final String parserUrl = "http://parser.example:8080/urlparser/parser";

	@Override
	public boolean doRequest(final int needDefinition) {
		
		boolean result = false;
		Log.i("RequestUniview", "mSourceUrl [" + url + "]");
		
		try{
			// An exception from selectDefinition is swallowed and treated as a cache miss, so the
			// network path below still runs.
			if(selectDefinition(needDefinition)){
				Log.i("RequestUniview", "cache supported. need server:" + super.cached);
				return super.doRequest(needDefinition);
			}
		}catch(Exception e){
			
		}
		// Clears what the cache attempt left behind, so the mask and the level are rebuilt from
		// this response alone.
		reset();
		supportedDefinitions = 0;
		definition = 0;
		try {
			// Any requested value other than 1, 2 or 4, for example 3, keeps the default form
			// value hd.
			String definitionParam = "hd";
			if (needDefinition == 4) {
				definitionParam = "shd";
			} else if (needDefinition == 2) {
				definitionParam = "hd";
			} else if (needDefinition == 1) {
				definitionParam = "sd";
			}

			List<NameValuePair> extra = new ArrayList<NameValuePair>();
			extra.add(new BasicNameValuePair("requestUrl", url));
			extra.add(new BasicNameValuePair("definition", definitionParam));
			String response = postForm(parserUrl, extra);
			JSONObject root = new JSONObject(response);
			
			List<String> sdUrlList = new ArrayList<String>();
			List<String> hdUrlList = new ArrayList<String>();
			List<String> shdUrlList = new ArrayList<String>();
			// getJSONArray throws when the key is absent, and the empty catch leaves sdUrlList
			// empty instead of failing the request. Entries that are blank after trimming are
			// dropped.
			try {
                JSONArray sdUrls = root.getJSONArray("sd");
                if (sdUrls != null && sdUrls.length() > 0) {
                	for (int i = 0; i < sdUrls.length(); ++i) {
	                	String url = sdUrls.getString(i).trim();               		
	            		if (url.length() > 0) {
	                        sdUrlList.add(url);
	                    }	            		
	            	}
                }
            } catch (Exception e) { 
            }
			
			try {
                JSONArray hdUrls = root.getJSONArray("hd");
                if (hdUrls != null && hdUrls.length() > 0) {
                	for (int i = 0; i < hdUrls.length(); ++i) {
	                	String url = hdUrls.getString(i).trim();               		
	            		if (url.length() > 0) {
	                        hdUrlList.add(url);
	                    }	            		
	            	}
                }
            } catch (Exception e) { 
            }
			
			try {
                JSONArray shdUrls = root.getJSONArray("shd");
                if (shdUrls != null && shdUrls.length() > 0) {
                	for (int i = 0; i < shdUrls.length(); ++i) {
	                	String url = shdUrls.getString(i).trim();               		
	            		if (url.length() > 0) {
	                        shdUrlList.add(url);
	                    }	            		
	            	}
                }
            } catch (Exception e) { 
            }
			
            // The loop-local url is out of scope here, so the cache key is the source address. The
            // mask passed to putList grows as levels are found: with sd and shd present, the sd
            // list is stored with mask 1 and the shd list with mask 5.
            if (sdUrlList.size() > 0) {
                supportedDefinitions |= 1;
                UrlCache.putList(url, supportedDefinitions, 1, sdUrlList, false);
            }

            if (hdUrlList.size() > 0) {
                supportedDefinitions |= 2;
                UrlCache.putList(url, supportedDefinitions, 2, hdUrlList, false);
            }

            if (shdUrlList.size() > 0) {
                supportedDefinitions |= 4;
                UrlCache.putList(url, supportedDefinitions, 4, shdUrlList, false);
            }

            // If all three lists are empty, the method falls through and returns false.
            if (supportedDefinitions != 0) {
                adjustDefinition(needDefinition);
                if (definition == 1) {
                	urlList.addAll(sdUrlList);
                } else if (definition == 2) {
                	urlList.addAll(hdUrlList);                   	
                } else if (definition == 4) {
                	urlList.addAll(shdUrlList);                   	
                } else {
                	// A definition outside 1, 2 and 4 returns false, although the lists are
                	// already cached.
                	return result;
                }
                
                success = true;
                result = super.doRequest(needDefinition);
                return result;
            }
		} catch (Exception e) {
			e.printStackTrace();
			// success is set just before the base request, so an exception thrown inside
			// super.doRequest still returns true.
			result = success;
		}

        return result;
	}

}
