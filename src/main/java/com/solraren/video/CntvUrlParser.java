/*
 * Turns a CNTV page or API URL into playable stream URLs held in the inherited urlList, and sets
 * success plus the definition fields. doRequest first asks selectDefinition whether a stored
 * result can be reused; otherwise it clears the per-request state and picks a path by URL.
 * Live-back API URLs go to fetchLiveBackUrls and live-list API URLs go to refresh. Any other URL
 * is treated as a web page: extractParam scrapes videoCenterId and filePath from it, then
 * loadVideoInfo queries the info API for that id. A successful page path stores the list with
 * UrlCache.putList before delegating to super.doRequest.
 */
package com.solraren.video;

import android.util.Log;

import com.solraren.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CNTV 解析
 */
public final class CntvUrlParser extends UrlRequestBase {

	/**
	 * Id scraped from the page HTML; doRequest clears it before each fresh parse and stops
	 * retrying the page fetch once it is non-null.
	 */
	private String videoCenterId = null;
	/**
	 * Path segment scraped from the page; loadVideoInfo uses it to build the fallback .txt info
	 * URL.
	 */
	private String filePath = null;
	

	/**
	 * Accepts either a "videoCenterId:'abc'" pair, which becomes abc, or a call-style "field",
	 * "/a/b/")" form, which takes the next comma-separated item, cuts it at ")" and strips the
	 * quotes to give /a/b/. It returns null when the field is absent, the value is empty, or
	 * anything throws.
	 */
	private static String extractParam(final String src, final String field) {
		String ret = null;
		try {
			final int start = src.indexOf(field);
			if (start >= 0) {
				final String[] kvArray = src.substring(start).split(",");
				String value = kvArray[0];
				if (value.contains("videoCenterId:")) {
					value = value.replaceAll("videoCenterId:", "").replaceAll("'", "");
				} else if (kvArray.length > 1) {
					value = kvArray[1].trim();
					if (value.contains(")")) {
						value = value.substring(0, value.indexOf(")"));
					}
					value = value.replace("\"", "");
				}
				value = value.trim();
				if (value.length() != 0) {
					ret = value;
				}
			}
		} catch (Exception e) {
		}
		
		return  ret;
	}

	/**
	 * Fills urlList from the info JSON and sets success, which the retry loop in doRequest checks.
	 * The supportedDefinitions bits are 1 for SD, 2 for HD and 4 for SHD.
	 */
	private void loadVideoInfo(String getinfoUrl, int defintion) {
		try {
			String infoText = fetchPage(getinfoUrl, 10000);
			JSONObject json = new JSONObject(infoText);
			
			JSONObject video = null;
			String hlsUrl = "";
			try {
				json.getString("default_stream");
			} catch (Exception e) {
			}
			try {
				hlsUrl = json.getString("hls_url");
			} catch (Exception e) {
			}
			
			// The URL is used only when isEnabled() returns false; it then becomes the only entry,
			// and both definition fields are set to 2.
			if (hlsUrl != null && hlsUrl.length() > 0 && !isEnabled()) {
				definition = supportedDefinitions = 2;
				urlList.add(hlsUrl);
				success = true;
				return;
			}
			
			try {
				video = json.getJSONObject("video");
			} catch (Exception e) {
			}
			if (video == null) {
				String tmpKeyWord = url.substring(url.indexOf("http://") + "http://".length());
				tmpKeyWord = tmpKeyWord.substring(tmpKeyWord.indexOf("/") + 1);
				tmpKeyWord = tmpKeyWord.substring(0, tmpKeyWord.indexOf("/"));
				Log.d("cntv", "tmpKeyWord=" + tmpKeyWord);
				Log.d("cntv", "mSourceUrl=" + url);
				String txtInfoUrl = url.replace("/" + tmpKeyWord, filePath).replace(".shtml", ".txt");
				Log.d("cntv", "txtInfoUrl=" + txtInfoUrl);
				infoText = fetchPage(txtInfoUrl, 10000);
				if (infoText == null) {
					success = false;
					return;
				}
				// the .txt document itself holds the video description
				video = new JSONObject(infoText);
			}
			
			JSONArray chapters = null;
			JSONArray chapters2 = null;
			JSONArray streams = null;
			try {
				chapters = video.getJSONArray("chapters");
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				chapters2 = video.getJSONArray("chapters2");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Rebuilt from scratch, so bits from an earlier attempt cannot survive.
			supportedDefinitions = 0;
			if (chapters != null || chapters2 != null) {
				if (chapters != null && chapters.length() > 0) {
					supportedDefinitions |= 1;
				}
				if (chapters2 != null && chapters2.length() > 0) {
					supportedDefinitions |= 2;
				}
			} else {
				try {
					streams = video.getJSONArray("streams");
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (streams == null) {
					this.success = false;
					return;
				}
				
				String shdUrl = null;
				String hdUrl = null;
				String sdUrl = null;
				
				// Streams are bucketed by bitRate: above 800 is SHD, 401–800 is HD, and 400 or
				// less is SD. A later stream in the same bucket overwrites an earlier one, and
				// entries with missing fields or a non-numeric rate are skipped.
				for (int i = 0; i < streams.length(); i++) {
					JSONObject st = streams.getJSONObject(i);
					try {
						final String rtmpHost = st.getString("rtmpHost");
						final String bitRate = st.getString("bitRate");
						final String streamName = st.getString("streamName");
						final int bits = Integer.parseInt(bitRate);
						if (bits > 800) {
							shdUrl = rtmpHost + streamName;
						} else if (bits > 400) {
							hdUrl = rtmpHost + streamName;
						} else {
							sdUrl = rtmpHost + streamName;
						}
					} catch (Exception e) {
					}
				}
				
				if (shdUrl == null && hdUrl == null && sdUrl == null) {
					this.success = false;
					return;
				}
				
				if (shdUrl != null) {
					supportedDefinitions |= 4;
				}
				if (hdUrl != null) {
					supportedDefinitions |= 2;
				}
				if (sdUrl != null) {
					supportedDefinitions |= 1;
				}
				
				adjustDefinition(defintion);
				Log.i("cntv", "mDefinitionType : " + definition);
				
				// When the adjusted definition has no URL of its own, this falls back to the SD
				// URL if one exists.
				if (definition == 4 && shdUrl != null) {
					Log.i("cntv", "[shd]" + shdUrl);
					urlList.add(shdUrl);
				} else if (definition == 2 && hdUrl != null) {
					Log.i("cntv", "[hd]" + hdUrl);
					urlList.add(hdUrl);
				} else {
					if (sdUrl != null) {
						Log.i("cntv", "[sd]" + sdUrl);
						urlList.add(sdUrl);
					}
				}
				
				this.success = true;
				return;
			}
			
			adjustDefinition(defintion);
			Log.i("cntv", "mDefinitionType : " + definition);
			
			// Only the list matching the adjusted definition is used; any other definition, or a
			// missing list, counts as failure.
			if (definition == 2 && chapters2 != null) {
				Log.i("cntv", "HD chapers : " + chapters2.length());
				for (int i = 0; i < chapters2.length(); i++) {
					JSONObject ch2 = chapters2.getJSONObject(i);
					String duration = ch2.getString("duration");
					String url2 = ch2.getString("url");
					// Six zeros are appended to the duration value, so "30" becomes "30000000".
					url2 = AppUtils.setUrlParam(url2, "duration", duration + "000000");
					Log.i("cntv", "[" + i + "]" + url2);
					urlList.add(url2);
				}
			} else if (definition == 1 && chapters != null) {
				Log.i("cntv", "SD chapers : " + chapters.length());
				for (int i = 0; i < chapters.length(); i++) {
					JSONObject ch = chapters.getJSONObject(i);
					String duration = ch.getString("duration");
					String url2 = ch.getString("url");
					url2 = AppUtils.setUrlParam(url2, "duration", duration + "000000");
					Log.i("cntv", "[" + i + "]" + url2);
					urlList.add(url2);
				}
			} else {
				this.success = false;
				return;
			}
			
			this.success = true;
		} catch (Exception e) {
			e.printStackTrace();
			this.success = false;
		}
	}

	/**
	 * 获取cntv 直播回看列表
	 */
	private boolean fetchLiveBackUrls(int defintion) {
		boolean result = false;
		
		// Failed attempts are retried while retry is 0, 1 or 2, which allows four fetches in
		// total.
		int retry = 0;
		while (true) {
			try {
				String jsonText = fetchPage(url, 10000);
				JSONObject json = new JSONObject(jsonText);
				
				// Live-back results are always reported as HD only.
				supportedDefinitions = 2;
				definition = 2;
				success = false;
				// Cleared on each attempt so that a retry does not add onto URLs from a failed
				// pass.
				urlList.clear();
				try {
					final String hls_url = json.getString("hls_url").trim();
					if (hls_url.length() > 0) {
						urlList.add(hls_url);
					}
				} catch (Exception ex) {
				}
				
				// The chapter list is read only when no HLS URL was found.
				if (urlList.size() == 0) {
					String urlParts = null;
					final JSONObject video = json.getJSONObject("video");
					final JSONArray videoArr = video.getJSONArray("chapters");
					for (int i = 0; i < videoArr.length(); i++) {
						JSONObject v = videoArr.getJSONObject(i);
						urlParts = v.getString("url");
						String duration = v.getString("duration");
						urlParts = AppUtils.setUrlParam(urlParts, "duration", duration + "000000");
						Log.i("cntv", "[" + i + "]" + urlParts);
						urlList.add(urlParts);
					}
				}
				
				// Only a non-empty list is written to the cache.
				if (urlList.size() > 0) {
					success = true;
					UrlCache.putList(url, supportedDefinitions, definition, urlList, false);
				}
				
				// The result of the parent request is returned whether or not any URL was found.
				success = super.doRequest(defintion);
				return success;
			} catch (Exception e) {
				Log.e("cntv", "[getLiveUrlList] error url = " + url);
				e.printStackTrace();
				success = false;
			}
			
			if (!success && retry++ < 3) {
				continue;
			}
			
			break;
		}
		
		return result;
	}

	/**
	 * 获取cntv直播列表
	 */
	private boolean refresh() {
		boolean result = false;
		
		int retry = 0;
		while (true) {
			try {
				String jsonText = fetchPage(url, 10000);
				JSONObject json = new JSONObject(jsonText);
				
				String ipad = null;
				String iphone = null;
				supportedDefinitions = 2;
				definition = 2;
				
				try {
					ipad = json.getString("ipad").trim();
				} catch (Exception ex) {
				}
				try {
					iphone = json.getString("iphone").trim();
				} catch (Exception ex) {
				}
				// The "ipad" URL is preferred, and "iphone" is used only when ipad is missing or
				// blank.
				if (ipad != null && ipad.length() > 0) {
					urlList.add(ipad);
				} else {
					if (iphone != null && iphone.length() > 0) {
						urlList.add(iphone);
					}
				}
				
				if (urlList.size() > 0) {
					success = true;
				} else {
					success = false;
				}
				
				result = success;
				return result;
			} catch (Exception e) {
				Log.e("cntv", "[getLiveUrlList] error url = " + url);
				e.printStackTrace();
				success = false;
			}
			
			if (!success && retry++ < 3) {
				continue;
			}
			
			break;
		}
		
		return result;
	}
	
	@Override
	public final boolean doRequest(int defintion) {
		boolean result = false;
		
		// A true result means a stored result can serve this definition, so parsing is skipped.
		if (selectDefinition(defintion)) {
			Log.i("cntv", "cache supported.");
			result = super.doRequest(defintion);
			return result;
		}
		
		// Per-request state is cleared so that values from a previous URL cannot leak into this
		// parse.
		supportedDefinitions = 0;
		reset();
		videoCenterId = null;
		filePath = null;
		
		Log.i("cntv", "[doRequest] mSourceUrl : [" + url + "]");
		if (url.contains("api/liveback.do")) {
			result = fetchLiveBackUrls(defintion);
			return result;
		} else if (url.contains("api/getLiveUrlCommonApi.do")) {
			result = refresh();
			return result;
		}
		
		try {
			String webText = null;
			int retry = 0;
			// The page is fetched up to four times, stopping as soon as a videoCenterId is found.
			while (true) {
				try {
					webText = fetchPage(url, 10000);
					if (webText != null) {
						videoCenterId = extractParam(webText, "videoCenterId");
						filePath = extractParam(webText, "filePath");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				//如果未获取到videoCenterId,尝试重新获取
				if (videoCenterId != null || (retry++) >= 3) {
					break;
				}
			}
			
			if (videoCenterId == null) {
				success = false;
				return success; //fetch page error
			}
			Log.i("cntv", "[doRequest] videoCenterId : [" + videoCenterId + "]");
			
			String getinfoUrl = "http://vdn.apps.cntv.cn/api/getHttpVideoInfo.do?pid=" + videoCenterId;
			Log.i("cntv", "[doRequest] getinfoUrl : [" + getinfoUrl + "]");
			
			retry = 0;
			// loadVideoInfo sets success itself, and it is called up to four times until that flag
			// is true.
			while (true) {
				loadVideoInfo(getinfoUrl, defintion);
				if (success || retry++ >= 3) {
					break;
				}
			}
			if (!success) {
				return success; //fetch page error
			}
			
			// The list is cached before delegating, so a later selectDefinition call can reuse it.
			UrlCache.putList(url, supportedDefinitions, definition, urlList, false);
			result = super.doRequest(defintion);
		} catch (Exception e) {
			Log.e("cntv", "[doRequest] connectUrl error url = " + url);
			Log.e("cntv", "[doRequest] connectUrl error : " + e.toString());
			e.printStackTrace();
			// On an unexpected error, whatever success was last set becomes the result.
			result = success;
		}
		
		return result;
	}

}
