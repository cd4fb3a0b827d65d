package com.solraren.video;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Resolves play URLs for a page. It tries the list keyed by tvId first, then the XML info keyed by
 * vid/pid/ptype, then the "vd" JSON; definitions are bit flags 4, 2 and 1.
 */
public final class QiyiSource extends UrlRequestBase implements PlayHook {
	private final String infoUrlPrefix = "http://cache.video.qiyi.com/v/";
	private final String vdUrlPrefix = "http://cache.video.qiyi.com/vd";
	private Document document;
	String vid = "";
	String pid = "";
	String ptype = "";
	String version = "2";
	String tvId = "";
	private int definition2 = 0;

	private boolean tryMtlList(String url, int definition){
		try {
			String listUrl = "http://cache.m.iqiyi.com/qmt/" + url +"/";
			String strJson = null;

			// Up to three fetches. If all return null, the JSONObject constructor throws, and the
			// outer catch returns false.
			for (int i = 0; i < 3; i++) {
				strJson = fetchPage(listUrl, 8000);
				if(strJson != null){
					break;
				}
			}

			JSONObject dataObj = new JSONObject(strJson).getJSONObject("data");

			if(dataObj != null){
				JSONArray mtlArray = null;
				try {
					mtlArray = dataObj.getJSONArray("mtl");
				} catch (Exception e) {
				}
				JSONArray mplArray = null;
				// "mpl" is read only when "mtl" is missing or empty.
				if(mtlArray == null || mtlArray.length() == 0){
					try{
						mplArray = dataObj.getJSONArray("mpl");
					}catch (Exception e){
					}
				}else{
					mplArray = mtlArray;
				}

				if(mplArray == null || mplArray.length() == 0){
					return false;
				}

				String hdurl = null;
				String udurl = null;
				String szurl = null;
				boolean udm4u = false;
				boolean hdm4u = false;
				boolean szm4u = false;

				for (int i = 0; i < mplArray.length(); i++) {
					JSONObject json = mplArray.getJSONObject(i);

					boolean tmpM4u = false;

					String currentUrl = json.getString("m3u");
					String urlM4u = null;
					try{
						urlM4u = json.getString("m4u");
					}catch (Exception e){

					}
					// Fall back to the m4u link when no m3u link is given
					if(currentUrl == null || currentUrl.length() == 0){
						if(urlM4u != null && urlM4u.length() > 0){
							tmpM4u = true;
							currentUrl = urlM4u;
						}
					}

					String mtl = json.getString("vd");
					try {
						currentUrl = currentUrl.trim();
						if (currentUrl.length() == 0) {
							continue;
						}
					} catch (Exception e) {

					}

					int nDefinition = 0;
					try{
						nDefinition = Integer.parseInt(mtl);
					}catch (Exception e){

					}

					// A "vd" of 3 or more maps to flag 4, 2 to flag 2, 1 to flag 1; 0 or an
					// unparseable value is ignored. A later entry of the same level replaces an
					// earlier one.
					if(nDefinition >= 3){
						szurl = currentUrl;
						szm4u = tmpM4u;
						this.supportedDefinitions |= 4;
					}else if(nDefinition == 2){
						udurl = currentUrl;
						udm4u = tmpM4u;
						this.supportedDefinitions |= 2;
					}else if(nDefinition == 1){
						hdurl = currentUrl;
						hdm4u = tmpM4u;
						this.supportedDefinitions |= 1;
					}
				}
				this.urlList.clear();
				// this.definition is read right after this call, so the call must stay before
				// the selection below.
				adjustDefinition(definition);
				boolean useM4u;
				if(this.definition == 4 && szurl != null) {
					useM4u = szm4u;
					this.urlList.add(szurl);
				}else if(this.definition == 2 && udurl != null){
					useM4u = udm4u;
					this.urlList.add(udurl);
				}else if(this.definition == 1 && hdurl != null){
					useM4u = hdm4u;
					this.urlList.add(hdurl);
				}else{
					useM4u = false;
				}
				if(this.urlList.size() > 0) {
					try {
						String strUrl = null;
						// An m3u playlist is fetched and stored under a hashed key; the list entry
						// and the cache are updated only if the store succeeds.
						if(!useM4u){
							strUrl = fetchPage(this.urlList.get(0),10000);
							String key = CrcUrlStore.hashKey(this.urlList.get(0));
							boolean success = CrcUrlStore.put(key,strUrl);
							if(success){
								KeyPlayServer ms =KeyPlayServer.getInstance();
								strUrl = ms.buildPlayUrl(key);
								this.urlList.set(0,strUrl);
								UrlCache.put(this.url,this.supportedDefinitions,this.definition,strUrl);
							}
						}else{
							strUrl = fetchDirectUrl(this.urlList.get(0));
							if(strUrl != null && strUrl.length() > 0){
								this.urlList.set(0,strUrl);
							}
						}
					} catch (Exception e) {
					}
					// Returns true even if the fetch or rewrite failed; the list then keeps the
					// unrewritten URL.
					return true;
				}
				return false;
			}
			return false;
		}catch(Exception e){
			e.printStackTrace();
			Log.d("QiYi", "e ( " + e.toString() + " )");
			return false;
		}
	}

	private void requestVideoMethod2(int definition){
		try{
			// URL form: http://cache.video.qiyi.com/vd/<tvId>/<vid>/
			this.supportedDefinitions = 0;
			this.urlList.clear();
			String remoteUrl = vdUrlPrefix + "/" + tvId + "/" + vid + "/";
			Log.d("QiYi", "RequestVideo_method2 infoUrl=" + remoteUrl);
			String remotePage = fetchPage(remoteUrl, 10000);
			JSONObject objVideo = new JSONObject(remotePage);
			String dd = objVideo.getString("dd");
			Log.d("QiYi", "dd=" + dd);
			JSONArray vsArray = objVideo.getJSONArray("tkl");
			// Only the first "tkl" entry is used.
			if (vsArray.length() > 0) {
				JSONArray vsURLArray = vsArray.getJSONObject(0)
						.getJSONArray("vs");
				JSONObject standardFlvs = null;
				JSONObject highFlvs = null;
				JSONObject superFlvs = null;
				for (int i = 0; i < vsURLArray.length(); i++) {
					JSONObject currentVsURLObj = vsURLArray.getJSONObject(i);
					String bid = currentVsURLObj.getString("bid");
					Log.d("QiYi", "bid=" + bid);
					// bid "3" maps to flag 4, "2" to flag 2, and any other bid to flag 1.
					if (bid.equals("3")) {
						this.supportedDefinitions |= 4;
						superFlvs = currentVsURLObj;
					} else if (bid.equals("2")) {
						this.supportedDefinitions |= 2;
						highFlvs = currentVsURLObj;
					} else {
						this.supportedDefinitions |= 1;
						standardFlvs = currentVsURLObj;
					}
				}
				JSONObject videoDowloadURLObj = null;
				adjustDefinition(definition);
				if (this.definition == 4) {
					videoDowloadURLObj = superFlvs;
				} else if (this.definition == 2) {
					videoDowloadURLObj = highFlvs;
				} else if (this.definition == 1) {
					videoDowloadURLObj = standardFlvs;
				} else {
					this.success = false;
					return;
				}
				if (videoDowloadURLObj != null) {
					JSONArray dloadlFlvsArray;
					boolean isFlv = false;
					try {
						dloadlFlvsArray = videoDowloadURLObj
								.getJSONArray("flvs");
					} catch (Exception e) {
						dloadlFlvsArray = null;
						e.printStackTrace();
					}
					// "flvs" is preferred; "fs" is used when it is missing or empty.
					if (dloadlFlvsArray == null || dloadlFlvsArray.length() == 0) {
						dloadlFlvsArray = videoDowloadURLObj.getJSONArray("fs");
					} else {
						isFlv = true;
					}
					for (int j = 0; j < dloadlFlvsArray.length(); j++) {
						String flvURL = dloadlFlvsArray.getJSONObject(j)
								.getString("l");
						String duration = dloadlFlvsArray.getJSONObject(j).getString("d");
						// Each segment URL is the "dd" prefix followed by the segment's "l" path.
						String currentUrl = dd + flvURL;
						// Short "fs" durations are in a coarser unit than milliseconds
						if (!isFlv && duration.length() <= 5) {
							currentUrl = com.solraren.common.AppUtils.setUrlParam(currentUrl, "duration", duration + "000000");
						} else {
							currentUrl = com.solraren.common.AppUtils.setUrlParam(currentUrl, "duration", duration + "000");
							isFlv = true;
						}
						Log.d("QiYi", "method_2 aUrl:" + currentUrl);
						this.urlList.add(currentUrl);
					}
					if (this.urlList.size() > 0) {
						this.success = true;
					} else {
						this.success = false;
					}
					return;
				}
				this.success = false;
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e("QiYi", e.toString());
		}
	}

	private static String fetchDirectUrl(String url){
		try {
			String strJson = fetchPage(url, 10000);
			strJson = extractJsonObject(strJson);
			JSONObject jsonObj = new JSONObject(strJson);
			jsonObj = jsonObj.getJSONObject("data");
			String u = jsonObj.getString("l").trim();
			if(u != null && u.length() > 0){
				return u;
			}
		}catch(Exception e){

		}
		return null;
	}

	private void prepareXml() {
		String infoUrl = infoUrlPrefix + vid + "/" + pid + "/"+ ptype + "/";
		Log.i("QiYi", "PrepareXmlBuf url = " + infoUrl);
		try {
			document = HttpConnection.connect(infoUrl).get();
			Elements data = document.select("data");
			boolean correctVid = false;
			// The entry whose version equals `version` supplies the vid. If that vid differs from
			// the current one, the document is fetched again below with the new vid.
			for (Element element : data) {
				String ver = element.attr("version");
				String v = element.text();
				if(ver.equals(version)){
					if(v.equals(vid)){
						correctVid = true;
					}
					vid = v;
				}
				Log.d("QiYi", "ver = " + ver + " vid = " + v);

				if("3".equals(ver)){
					this.supportedDefinitions |= 4;
				}else if("2".equals(ver)){
					this.supportedDefinitions |= 2;
				}else if("1".equals(ver)){
					this.supportedDefinitions |= 1;
				}
			}

			if(!correctVid) {
				infoUrl = infoUrlPrefix + vid + "/" + pid + "/" + ptype + "/";
				document = HttpConnection.connect(infoUrl).get();
			}
			Log.d("QiYi", "mDefinitionCapability = " + this.supportedDefinitions + " vid = " + vid);
		} catch (IOException e) {
			e.printStackTrace();
			this.lastMessage = "获取片源遇到错误:" + e.getMessage();
			this.success = false;
		}
	}

	private void parseScriptInfo() {
		this.success = false;
		try {
			String content = fetchPage(this.url, 10000);
			if (content == null) {
				this.success = false;
			}else{
				Document doc = Parser.parse(content, "");
				Elements scripts = doc.select("script");
				try{
					for(Element s : scripts){
						String line = s.toString();
						String infoDetail;
						// Accepts "info=" or "info =". The JSON is taken from the first "{" after
						// it.
						if(line.contains("info=")){
							infoDetail = line.substring(line.indexOf("info="));
						}else if(line.contains("info =")){
							infoDetail = line.substring(line.indexOf("info ="));
						}else{
							continue;
						}

						String infoJson = infoDetail.substring(infoDetail.indexOf("{"));
						JSONObject j = new JSONObject(infoJson);
						pid = j.getString("pid");
						ptype = j.getString("ptype");
						vid = j.getString("videoId");
						tvId = j.getString("tvId");
						this.success = true;
						break;
					}
				}catch(Exception e){
				}

				if(!this.success){
					// First fallback: data attributes on a div. Both tvId and vid must be
					// non-empty.
					Elements divs = doc.select("div[data-player-tvid]");
					if(divs.size() > 0){
						try{
							tvId = divs.get(0).attr("data-player-tvid").trim();
							vid = divs.get(0).attr("data-player-videoid").trim();
							if(tvId != null && tvId.length() > 0 && vid != null && vid.length() > 0){
								this.success = true;
								return;
							}
						}catch (Exception e){
						}
					}

					String strScript = "";
					for(Element s : scripts){
						strScript = s.toString();
						break;
					}
					// Last fallback: fixed field positions in the first script. If the layout
					// differs, this throws and this.success stays false.
					String[] lines = strScript.split(" : ");
					pid = lines[3].split("\"")[1];
					ptype = lines[4].split("\"")[1];
					vid = lines[6].split("\"")[1];
					tvId = lines[9].split("\"")[1];
					this.success = true;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			this.lastMessage = "获取片源遇到错误:" + e.getMessage();
		}
	}

	private void parseVidFromScript(){
		try {
			Connection conn = HttpConnection.connect(this.url);
			conn.timeout(10000);
			Document doc = conn.get();
			Elements scripts = doc.select("script");
			for(Element s : scripts){
				String line = s.toString();
				// vid is the first single-quoted value after " vid ". If several scripts match,
				// the last one wins.
				if(line.contains("from_type") && line.contains("iqiyi")){
					int pos = line.indexOf(" vid ");
					if(pos >= 0){
						vid = line.substring(pos + 5);
						vid = vid.substring(vid.indexOf("'") + 1);
						vid = vid.substring(0,vid.indexOf("'")).trim();
					}
				}
			}
		}catch(Exception e){

		}
	}

	private void collectUrlList() {
		Elements fileElements = document.select("file");
		Elements durationElements = document.select("duration");
		int nSize = fileElements.size();
		for (int i = 0; i < nSize; i++) {
			String src = fileElements.get(i).text();
			// File and duration elements are paired by index. Seconds become milliseconds by
			// appending "000".
			String duration = durationElements.get(i).text();
			src = com.solraren.common.AppUtils.setUrlParam(src, "duration", duration + "000");
			Log.d("QiYi", "newuri[" + i + "]" + src);
			this.urlList.add(src);
		}
		// Set even when no file elements were found.
		this.success = true;
	}

	@Override
	public final boolean doRequest(int definition) {
		try {
			if (selectDefinition(definition)) {
				Log.i("QiYi", "cache supported. need server:" + this.cached);
				// Cached lists are routed through the local play server only when this.cached is set.
				if (this.cached) {
					IndexPlayServer.getInstance().setCallback(this);
					this.urlList = IndexPlayServer.getInstance().buildPlayList(this.urlList);
				}
				return super.doRequest(definition);
			}
		} catch (Exception e) {

		}

		reset();

		// Pages on this host carry no tvId. The vid is read from a script and tvId is sent as "0".
		if(!this.url.contains("http://61.iqiyi.com")) {
			for (int i = 0; i < 4; i++) {
				parseScriptInfo();
				if (this.success) {
					break;
				}
			}

			if (!this.success) {
				return false;
			}

			this.supportedDefinitions = 0;

			Log.d("QiYi", "*definition = " + definition);

			// The checks run in order 4, 2, 1, so the lowest set bit wins. For example, definition
			// 6 gives version "2".
			if ((definition & 4) > 0) {
				version = "3";
			}
			if ((definition & 2) > 0) {
				version = "2";
			}
			if ((definition & 1) > 0) {
				version = "1";
			}

			Log.d("QiYi", "mPid = " + pid);
			Log.d("QiYi", "mPtype = " + ptype);
			// The list keyed by tvId returns without touching the cache or the play server below.
			if (tryMtlList(tvId, definition)) {
				this.success = true;
				return true;
			}
			if (pid != null && pid.length() > 0 && ptype != null && ptype.length() > 0) {
				for (int i = 0; i < 4; i++) {
					prepareXml();
					if (this.success) {
						break;
					}
				}

				definition = adjustDefinition(definition);
				Log.d("QiYi", "definition = " + definition);
				// refresh() replays the request with this value.
				definition2 = definition;
				collectUrlList();
				Log.d("QiYi", "mUrlList.size() = " + this.urlList.size());
				// By precedence, this is (one entry on f.video.qiyi.com) or (empty list).
				if ( this.urlList.size() == 1 && (this.urlList.get(0).contains("f.video.qiyi.com")) || this.urlList.size() == 0) {
					requestVideoMethod2(definition);
				}
			} else {
				requestVideoMethod2(definition);
			}
		}else{
			vid = "";
			parseVidFromScript();
			if(vid.length() > 0) {
				tvId = "0";
				requestVideoMethod2(definition);
			}else{
				this.success = false;
				return false;
			}
		}

		// This object is registered as the play server's callback before the list is wrapped.
		UrlCache.putList(this.url,this.supportedDefinitions,this.definition,this.urlList,true);
		IndexPlayServer.getInstance().setCallback(this);
		this.urlList = IndexPlayServer.getInstance().buildPlayList(this.urlList);
		return super.doRequest(definition);
	}

	@Override
	public final String transformUrl(String url) {
		Log.i("QiYi", "onPrepareUrl ( " + url + " )");
		String newUrl = null;
		Date dt = new Date();
		// Device clock not set: take the time from a server instead
		if(dt.getYear() < 100){
			try{
				String strTime = fetchPage("http://timeserver.example:8080/api/getdatetime", 10000);
				dt = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss z").parse(strTime);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		// Scrambled timestamp inserted into the video path
		long timestamp = dt.getTime() / 1000;
		long itime2 = 0x8E8AD05A ^ timestamp;
		// The int cast keeps the low 32 bits, and parsing the binary string back reads them as
		// unsigned. For example, an int of -1 becomes 4294967295.
		long itime3 = Long.parseLong(Integer.toBinaryString((int)itime2), 2);
		newUrl = url.replace("http://data.video.qiyi.com/videos", "http://data.video.qiyi.com/" + itime3 + "/videos");
		boolean isF4v = false;
		// The rewrite starts from the unmodified url, so it replaces the data.video rewrite above.
		if(url.contains("f.video.qiyi.com")){
			newUrl = url.replace("http://f.video.qiyi.com/videos", "http://f.video.qiyi.com/" + itime3 + "/videos");
			isF4v = true;
		}
		int nRetry = 0;
		Log.d("QiYi", "onPrepareUrl url ( " + newUrl + " )");
		String strData = null;
		do {
			strData = fetchPage(newUrl, 8000);
			if(strData != null){
				break;
			}
		} while (++nRetry < 3);
		// If all three fetches fail, the input url is returned unchanged; a bad JSON reply returns
		// null.
		if(strData != null) {
			try {
				url = new JSONObject(strData).getString("l");
				if(isF4v && url.contains("/videos/")){
					// replace() changes every "http" in the string, not only the scheme. The query
					// is then dropped, and .f4v becomes .mp4.
					newUrl = url.replace("http", "rtmp").replace(itime3 + "/videos/", "flvwww/mp4:");
					if (newUrl.contains("?")) {
						newUrl = newUrl.substring(0, newUrl.indexOf("?"));
					}
					url = newUrl.replace(".f4v",".mp4");
				}
			} catch (Exception e) {
				url = null;
				e.printStackTrace();
				Log.d("QiYi", "e ( " + e.toString() + " )");
			}
			Log.d("QiYi", "onPrepareUrl newUrl ( " + url + " )");
		}
		return url;
	}

	@Override
	public final boolean refresh(){
		this.urlList.clear();
		return doRequest(definition2);
	}
}
