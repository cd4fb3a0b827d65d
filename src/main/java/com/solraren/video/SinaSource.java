package com.solraren.video;

import android.util.Log;

import java.io.IOException;

import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Resolves segment URLs for a page by reading SD/HD vids from its scripts and querying the play
 * API.
 */
public final class SinaSource extends UrlRequestBase {
	private final String apiUrlPrefix = "http://v.iask.com/v_play.php?vid=";
	String hdVid = "";
	String sdVid = "";
	private String apiUrl = "";

	private void requestSinaUrls(int definition){
		this.success = false;
		// Definition 1 uses the SD vid; any other value uses the HD vid.
		if(definition == 1) {
			apiUrl = apiUrlPrefix + sdVid;
		} else {
			apiUrl = apiUrlPrefix + hdVid;
		}

		try {
			Document doc = HttpConnection.connect(apiUrl).get();
			Elements elements = doc.select("durl");
			// With several "durl" segments, each URL gets a millisecond duration. A single segment
			// is used bare.
			if (elements.size() > 1) {
				for (Element element : elements) {
					this.success = true;
					String cUrl = element.select("url").text() + "?duration=" + element.select("length").text() + "000";
					Log.d("Sina", "cUrl : " + cUrl);
					this.urlList.add(cUrl);
				}
			} else if(elements.size() == 1) {
				this.success = true;
				String cUrl = elements.get(0).select("url").text();
				Log.d("Sina", "cUrl : " + cUrl);
				this.urlList.add(cUrl);
			} else {
				this.success = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			this.lastMessage = "获取片源遇到错误:" + e.getMessage();
		}
	}

	@Override
	public final boolean doRequest(int definition) {
		try {
			if (selectDefinition(definition)) {
				Log.i("Sina", "cache supported.");
				return super.doRequest(definition);
			}
		}catch(Exception e){

		}

		reset();

		hdVid = "";
		sdVid = "";

		for (int i = 0; i < 4; i++) {
			this.success = false;
			try {
				Document doc = HttpConnection.connect(this.url).get();
				Elements elements = doc.select("script");
				for (Element s : elements) {
					String line = s.toString();
					if(line.contains("worldVideoList:")){
						// Expects "worldVideoList:[sd,hd,…" within 100 characters. For example,
						// "[111,222," gives sd "111" and hd "222".
						line = line.substring(line.indexOf("worldVideoList:"));
						line = line.substring(0, Math.min(100, line.length()));
						int pos = line.indexOf("[");
						sdVid = line.substring(pos + 1);
						pos = sdVid.indexOf(",");
						sdVid = sdVid.substring(0, pos);
						pos = line.indexOf(",");
						hdVid = line.substring(pos + 1);
						pos = hdVid.indexOf(",");
						hdVid = hdVid.substring(0, pos);
					}else if(line.contains(" vid:'")){
						line = line.substring(line.indexOf(" vid:'"));
						line = line.substring(0, Math.min(100, line.length()));
						int pos;
						// When a "|" is present, the HD vid is the text after it, up to the next
						// quote.
						if(line.contains("|")){
							pos = line.indexOf("|");
							hdVid = line.substring(pos + 1);
						}else{
							pos = line.indexOf("'");
							hdVid = line.substring(pos + 1);
						}
						pos = hdVid.indexOf("'");
						hdVid = hdVid.substring(0, pos);
					}else if(line.contains("vid :'")){
						line = line.substring(line.indexOf("vid :'"));
						int pos = line.indexOf("'");
						hdVid = line.substring(pos + 1);
						pos = hdVid.indexOf("'");
						hdVid = hdVid.substring(0, pos);
					}
					// apiUrl is reset to the prefix before the vid is appended in requestSinaUrls.
					apiUrl = apiUrlPrefix;
					Log.d("Sina", "mSDVid=" + sdVid + " mHDVid=" + hdVid + " Api=" + apiUrl + "\nLine=" + line);
					// A script yielding no vid moves on to the next script.
					if(hdVid.equals("") && sdVid.equals("")){
						this.success = false;
						continue;
					}
					this.success = true;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				this.lastMessage = "获取片源遇到错误:" + e.getMessage();
			}
			if (this.success) {
				break;
			}
		}

		if (!this.success) {
			return false;
		}

		this.supportedDefinitions = 0;
		// Integer.decode also accepts "0x" hex and leading-zero octal. A vid of 0 does not count
		// as supported.
		try {
			if (sdVid.length() > 0 && (Integer.decode(sdVid) != 0)) {
				this.supportedDefinitions |= 1;
			}
			if (hdVid.length() > 0 && (Integer.decode(hdVid) != 0)) {
				this.supportedDefinitions |= 2;
			}
		} catch (NumberFormatException e) {
			return this.success = false;
		}

		definition = adjustDefinition(definition);
		for (int i = 0; i < 4; i++) {
			requestSinaUrls(definition);
			if (this.success) {
				break;
			}
		}
		// Only a successful lookup is cached.
		if(this.success) {
			UrlCache.putList(this.url, this.supportedDefinitions, this.definition, this.urlList, false);
		}
		return super.doRequest(definition);
	}
}
