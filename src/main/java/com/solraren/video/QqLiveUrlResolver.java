/*
 * Resolves a video page URL into playable stream URLs by collecting video ids and querying a
 * remote info service. doRequest first tries an earlier result through selectDefinition; otherwise
 * it clears state and, on each of up to three attempts, takes ids from the vids parameter or the
 * page text. When isEnabled() is false it tries the JSON info-and-key path and then HLS; if
 * neither succeeds, or isEnabled() is true, it runs the XML path. The XML path probes the first id
 * to learn which definitions exist, then builds one URL per clip or per file, adding the key
 * through transformUrl. Results go into UrlCache and, for clipped output, are wrapped by
 * IndexPlayServer with this object as its hook.
 */
package com.solraren.video;

import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.select.Elements;

public final class QqLiveUrlResolver extends UrlRequestBase implements PlayHook {
	/**
	 * Definition that refresh() asks for again; it is set after the XML probe adjusts the request,
	 * or fixed at 2 after a JSON or HLS success.
	 */
	private int pendingDefinition = 0;
	/**
	 * Info document fetched while probing the first id; it is reused for that id when its playable
	 * definition matches the chosen one, which saves a second request.
	 */
	private org.jsoup.nodes.Document xmlDoc = null;
	/**
	 * Flag (1, 2 or 4) of the last probed format whose sl value is 1; doRequest resets it to -1
	 * before each fresh resolution.
	 */
	private int bestDefinition = 0;
	/**
	 * True when the last id resolved had clip entries, so the list must be wrapped by
	 * IndexPlayServer and cached as needing that step.
	 */
	private boolean needsRegistration = false;
	/**
	 * Maps the format names shd, hd and sd to the id text found during the probe.
	 */
	private Map formatIds = new HashMap();

	private boolean loadHlsUrls(List vidList) {
		for (String vid : (List<String>) vidList) {
			String jsonStr = null;
			// Up to three attempts, repeated only while no reply has been stored.
			for (int retries = 0; jsonStr == null
					&& retries < 3; retries++) {
				try {
					jsonStr = fetchPage("http://vv.video.qq.com/gethls" +
									"?vid=" + vid +
									"&format=2&otype=json" +
									"&callback=a&charge=0&lang=zh_CN",
							8000);
					// Drops the first two characters, the opening of the callback=a wrapper, so
					// the text starts at the JSON object.
					jsonStr = jsonStr.substring(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				JSONObject root = new JSONObject(jsonStr);
				JSONObject vd = root.getJSONObject("vd");
				JSONArray vi = vd.getJSONArray("vi");
				// Only the first vi entry is used; an id with an empty vi array adds nothing and
				// does not fail the call.
				if (vi.length() > 0) {
					JSONObject vi0 = vi.getJSONObject(0);
					String hlsUrl = vi0.getString("url");

					urlList.add(hlsUrl);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply for any id aborts the whole call, and URLs from earlier ids
				// stay in urlList.
				return false;
			}
		}
		return urlList.size() > 0;
	}

	private boolean resolveXmlUrls(List vidList,
			int definition) {
		// definition flags: 1 = sd, 2 = hd, 4 = shd
		lookup: {
			if (vidList.size() > 0) {
				// Set before buildInfoUrl so the probe sends the requested definition as
				// defaultfmt.
				this.definition = definition;
				String vid = (String) vidList.get(0);
				String vidXmlUrl = buildInfoUrl(vid);
				Log
						.i("RequestQQlive", " lookforDefinitionCapability  vidXmlUrl["
								+ vidXmlUrl + "]");
				Connection cn = HttpConnection.connect(vidXmlUrl);
				cn.timeout(8000);
				org.jsoup.nodes.Document xmlDoc;
				try {
					xmlDoc = cn.get();
				} catch (IOException e1) {
					e1.printStackTrace();
					Log.e("RequestQQlive", " lookforDefinitionCapability  failed");
					// the requested definition is left unadjusted
					break lookup;
				}
				Elements elements = xmlDoc
						.select("fi");
				// Each fi describes one format by name, id and sl; a missing id or an unparsable
				// sl leaves null or -1. Example: fi entries sd with sl 0 and hd with sl 1 give
				// supportedDefinitions 3 and bestDefinition 2.
				for (org.jsoup.nodes.Element el : elements) {
					String formatStr = (el.select("name").get(0)).text()
							.trim();
					String formatId = null;
					try {
						formatId = (el.select("id")
								.get(0)).text().trim();
					} catch (Exception e) {
					}
					int formatStatus = -1;
					try {
						String status = (el
								.select("sl").get(0)).text()
								.toString().trim();
						formatStatus = Integer.parseInt(status);
					} catch (Exception e) {
					}
					if (formatStr.equalsIgnoreCase("shd")) {
						supportedDefinitions |= 4;
						if (formatStatus == 1)
							bestDefinition = 4;
						if (formatId != null) {
							formatIds.put(formatStr, formatId);
						}
					} else if (formatStr.equalsIgnoreCase("hd")) {
						supportedDefinitions |= 2;
						if (formatStatus == 1)
							bestDefinition = 2;
						if (formatId != null) {
							formatIds.put(formatStr, formatId);
						}
					} else if (formatStr.equalsIgnoreCase("sd")) {
						supportedDefinitions |= 1;
						if (formatStatus == 1)
							bestDefinition = 1;
						if (formatId != null) {
							formatIds.put(formatStr, formatId);
						}
					}
				}

				if (bestDefinition != -1) {
					this.xmlDoc = xmlDoc;
				}
			}

			Log.i("RequestQQlive",
					" lookforDefinitionCapability  ok, result = "
							+ supportedDefinitions);
			// adjustDefinition gets the requested value, and whatever this.definition holds
			// afterwards becomes the definition remembered for refresh.
			adjustDefinition(definition);
			pendingDefinition = this.definition;
		}

		boolean rslt = true;
		for (String vid : (List<String>) vidList) {
			org.jsoup.nodes.Document xmlDoc = null;
			String vidXmlUrl = buildInfoUrl(vid);
			// The probe document is reused only for the first id, and only when its playable
			// format equals the definition now in force; every other id is fetched with that final
			// definition.
			if (bestDefinition != this.definition || !vid.equals(vidList.get(0))) {
				Log.i("RequestQQlive", "vidXmlUrl[" + vidXmlUrl + "]");
				// Fetches repeat until the document has an fn element, with a 300 ms sleep between
				// tries; an IOException on any try fails the whole call.
				for (int retries = 0; xmlDoc == null
						|| xmlDoc.select("fn").size() == 0
						&& retries <= 3; retries++) {
					Connection conn = HttpConnection.connect(vidXmlUrl);
					conn.timeout(10000);
					try {
						xmlDoc = conn.get();
					} catch (IOException e) {
						e.printStackTrace();
						return false;
					}
					if (xmlDoc.select("fn").size() > 0)
						break;
					SystemClock.sleep(300);
				}
			} else {
				xmlDoc = this.xmlDoc;
				Log.i("RequestQQlive", "[doRequest] xml exist : ");
			}

			if (xmlDoc == null) {
				Log.e("RequestQQlive",
						"[doRequest] xmlDoc is null");
				return false;
			}

			Elements elements = xmlDoc
					.select("fi");
			String formatStr = "";
			String formatId = "";
			// The first fi with sl equal to 1 supplies the format name and id sent with each URL;
			// if none qualifies, both stay empty strings.
			for (org.jsoup.nodes.Element el : elements) {
				try {
					int status = Integer.parseInt((el
							.select("sl").get(0)).text()
							.trim());
					if (status == 1) {
						formatStr = (el
								.select("name").get(0)).text()
								.trim();
						formatId = (el.select("id")
								.get(0)).text().trim();
						break;
					}
				} catch (Exception e) {
				}
			}

			Log.d("RequestQQlive", "  formatName = [" + formatStr + "]");
			Log.d("RequestQQlive", "  formatId = [" + formatId + "]");

			// fn holds the base file name; a document without one makes get(0) throw out to the
			// catch in doRequest.
			String fnStr = (xmlDoc.select("fn").get(0)).text().trim();
			// just print a log...
			Log.d("RequestQQlive", "  fnStr = " + fnStr);

			String urlStr = null;
			// Prefers the url inside ul/ui, falls back to the first url anywhere, and fails the
			// call when neither exists.
			try {
				urlStr = ((xmlDoc.select("ul").get(0)).select("ui").get(0)).select("url").get(0)
						.text().trim();
			} catch (Exception e) {
			}
			if (urlStr == null) {
				try {
					urlStr = (xmlDoc.select("url")
							.get(0)).text().trim();
				} catch (Exception e) {
					return false;
				}
			}

			Elements cis = xmlDoc.select("ci");
			// Clipped video gets one URL per ci, with the clip index inserted before the file
			// extension. Example: fn movie.p1.mp4 and idx 3 give movie.p1.3.mp4, which is appended
			// to urlStr and also sent as filename.
			if (cis.size() > 0) {
				for (org.jsoup.nodes.Element ci : cis) {
					String idx = ci
							.select("idx").first().text()
							.trim();
					String cd = ci
							.select("cd").first().text()
							.trim();
					cd = formatDuration(cd);
					String s_url = AppUtils.setUrlParam(urlStr
							+ fnStr.substring(0, fnStr.lastIndexOf("."))
							+ "." + idx
							+ fnStr.substring(fnStr.lastIndexOf(".")),
							"vid", vid);
					s_url = AppUtils.setUrlParam(AppUtils.setUrlParam(
							s_url, "filename", fnStr.substring(0, fnStr
									.lastIndexOf("."))
									+ "." + idx
									+ fnStr.substring(fnStr.lastIndexOf("."))),
							"format", formatId);
					s_url = AppUtils.setUrlParam(AppUtils.setUrlParam(
							s_url, "fmt", formatStr), "duration", cd);

					Log.d("RequestQQlive", "QQF1_URL : " + s_url);
					urlList.add(s_url);
				}
				// Clip URLs get no key here; doRequest hands them to IndexPlayServer with this
				// object as the hook.
				needsRegistration = true;
			} else {
				// For a single file, the duration comes from a separate parse of the same info
				// URL, and the key is added at once through transformUrl.
				String cd = fetchDuration(vidXmlUrl);
				String s_url = AppUtils.setUrlParam(urlStr + fnStr, "vid", vid);
				s_url = AppUtils.setUrlParam(AppUtils.setUrlParam(s_url,
						"filename", fnStr), "format", formatId);
				s_url = AppUtils.setUrlParam(AppUtils.setUrlParam(s_url,
						"fmt", formatStr), "duration", cd);
				Log.d("RequestQQlive", "QQF2_URL : " + s_url);

				s_url = transformUrl(s_url);
				urlList.add(s_url);

				// Overwritten for each id, so the flag describes only the last id in the list.
				needsRegistration = false;
			}
		}

		return rslt;
	}

	/**
	 * Builds direct mp4 URLs from the JSON services: for each id it reads the host URL and
	 * duration, fetches a key and level for the file vid.mp4, and appends them as query
	 * parameters. Any parse or fetch exception fails the whole call.
	 */
	private boolean resolveJsonUrls(List vidList) {
		boolean rslt = true;
		for (String vid : (List<String>) vidList) {
			String jsonStr = null;
			for (int retries = 0; jsonStr == null
					&& retries < 3; retries++) {
				try {
					jsonStr = fetchPage("http://vv.video.qq.com/getinfo?"
									+ "vids=" + vid
									+ "&platform=11001&charge=0&otype=json",
							8000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jsonStr == null)
				return false;

			jsonStr = extractJsonObject(jsonStr);
			try {
				JSONObject root = new JSONObject(jsonStr);
				JSONObject vl = root.getJSONObject("vl");
				JSONArray vi = vl.getJSONArray("vi");
				if (vi.length() > 0) {
					JSONObject vi0 = vi.getJSONObject(0);
					String fnStr = vid + ".mp4";
					JSONObject ul = vi0.getJSONObject("ul");
					JSONArray ui = ul.getJSONArray("ui");
					JSONObject ui0 = ui.getJSONObject(0);
					String urlStr = ui0.getString("url");
					// Duration is optional: a missing td leaves cd null, and the URL is then built
					// without a duration parameter.
					String cd = null;
					try {
						cd = vi0.getString("td");
						cd = formatDuration(cd);
					} catch (Exception e) {
					}

					jsonStr = null;
					// The key fetch is retried up to three times while fetchPage returns null; an
					// exception from fetchPage goes straight to the outer catch and fails the
					// call.
					for (int retries = 0; jsonStr == null
							&& retries < 3; retries++) {
						String keyUrl = "http://vv.video.qq.com/getkey?" + "otype=json"
								+ "&vid=" + vid + "&format=2"
								+ "&filename=" + fnStr
								+ "&platform=11001&charge=0";
						jsonStr = fetchPage(keyUrl, 8000);
					}
					if (jsonStr == null)
						return false;

					jsonStr = extractJsonObject(jsonStr);
					JSONObject key = new JSONObject(jsonStr);
					String keyStr = key.getString("key");
					String levelStr = key.getString("level");
					// Ensures a slash between host and file name, giving for example
					// base/x.mp4?vkey=K&platform=2&fmt=mp4&level=L.
					if (!urlStr.endsWith("/"))
						urlStr += "/";
					String s_url = urlStr + fnStr + "?vkey=" + keyStr
							+ "&platform=2&fmt=mp4&level=" + levelStr;
					if (cd != null) {
						s_url = AppUtils.setUrlParam(s_url,
								"duration", cd);
					}

					urlList.add(s_url);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		return rslt;
	}

	/**
	 * Reparses the info document with the platform DOM parser to read the first td text, formatted
	 * as in formatDuration; any failure is logged and yields null.
	 */
	private static String fetchDuration(String vidXmlUrl) {
		String cd = null;
		InputStream in = null;
		try {
			URL url = new URL(vidXmlUrl);
			DocumentBuilder builder = DocumentBuilderFactory
					.newInstance().newDocumentBuilder();
			in = url.openStream();
			Document document = builder.parse(new InputSource(in));

			Element duration = (Element) document.getElementsByTagName(
					"td").item(0);

			cd = duration.getChildNodes().item(0).getNodeValue()
					.toString().trim();
			cd = formatDuration(cd);
		} catch (Exception e) {
			Log.e("RequestQQlive", e.toString());
		} finally {
			// The stream is closed on every path, and a failure while closing is ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return cd;
	}

	/**
	 * Turns a decimal seconds string into digits with exactly six fractional places and no point.
	 * Example: 123.45 becomes 123 followed by 450000, so 123450000; 1.1234567 becomes 1123456. A
	 * value without a point is returned unchanged.
	 */
	private static String formatDuration(String cd) {
		try {
			if (cd.contains(".")) {
				String str1 = cd.substring(0, cd.indexOf("."));
				String str2 = cd
						.substring(cd.indexOf(".") + 1);
				while (str2.length() < 6)
					str2 += "0";
				str2 = str2.substring(0, 6);
				cd = str1 + str2;
			}
		} catch (Exception e) {
			// Fallback when splitting fails: just remove the points.
			cd = cd.replace(".", "");
		}
		return cd;
	}

	/**
	 * Keeps the part before the first underscore, so abc_2 becomes abc; with no underscore, or one
	 * at index 0, the id stays as it is.
	 */
	private static String stripVidSuffix(String vid) {
		if (vid.indexOf('_') > 0)
			vid = vid.substring(0, vid.indexOf('_'));
		return vid;
	}

	/**
	 * Scrapes ids from page text: it finds vid =vid or vid = vid, else vid:, takes the next
	 * double-quoted string and splits it on '|', stripping each suffix. Example: vid:"a1_0|b2"
	 * gives [a1, b2]. With no marker the list is empty; a marker with no closing quote makes
	 * substring throw.
	 */
	private static List parseVidList(String contents) {
		List vidList = new ArrayList();
		int vidsidx = contents.indexOf("vid =vid ");
		if (vidsidx < 0)
			vidsidx = contents.indexOf("vid = vid ");
		if (vidsidx >= 0) {
			contents = contents.substring(vidsidx);
			contents = contents.substring(contents.indexOf('\"') + 1);
			String vids = contents.substring(0, contents.indexOf('\"'));
			Log.i("RequestQQlive", "vids = [" + vids + "]");
			// Each pass removes one leading segment; the final segment, which has no '|', is added
			// after the loop.
			while (vids.indexOf('|') >= 0) {
				String vid = vids.substring(0, vids.indexOf('|'));
				vids = vids.substring(vids.indexOf('|') + 1);
				Log.i("RequestQQlive", "  vid = [" + vid + "]");
				vid = stripVidSuffix(vid);
				vidList.add(vid);
			}
			Log.i("RequestQQlive", "  vid = [" + vids + "]");
			vidList.add(stripVidSuffix(vids));
		} else {
			vidsidx = contents.indexOf("vid:");
			if (vidsidx >= 0) {
				contents = contents.substring(vidsidx);
				contents = contents.substring(contents.indexOf('\"') + 1);
				String vids = contents.substring(0, contents.indexOf('\"'));
				while (vids.indexOf('|') >= 0) {
					String vid = vids.substring(0, vids.indexOf('|'));
					vids = vids.substring(vids.indexOf('|') + 1);
					Log.i("RequestQQlive", "  vid = [" + vid + "]");
					vid = stripVidSuffix(vid);
					vidList.add(vid);
				}
				Log.i("RequestQQlive", "vids = [" + vids + "]");
				vidList.add(stripVidSuffix(vids));
			}
		}

		Log.i("RequestQQlive", "  vidList.size = [" + vidList.size() + "]");
		for (int i = 0; i < vidList.size(); i++) {
			Log.i("RequestQQlive", "  vid [" + (String) vidList.get(i) + "]");
		}
		return vidList;
	}

	/**
	 * Reads the definition field rather than a parameter: 2 maps to hd, 4 to shd, and anything
	 * else to sd.
	 */
	private String buildInfoUrl(String vid) {
		String fmt = "sd";
		if (definition == 2)
			fmt = "hd";
		else if (definition == 4)
			fmt = "shd";

		String vidXmlUrl = "http://vv.video.qq.com/getinfo?"
				+ "vids=" + vid + "&otype=xml&defaultfmt="
				+ fmt + "&platform=1";

		return vidXmlUrl;
	}

	// overrides
	@Override
	public final boolean doRequest(int definition) {
		try {
			// A true return from selectDefinition serves the earlier result; when cached is set,
			// the list is wrapped by IndexPlayServer again, as after a fresh clipped resolution.
			if (selectDefinition(definition)) {
				Log.i("RequestQQlive", "cache supported. need server:" + cached);
				if (cached) {
					IndexPlayServer.getInstance().setCallback(this);
					urlList = IndexPlayServer.getInstance().buildPlayList(urlList);
				}
				return super.doRequest(definition);
			}
		} catch (Exception e) {
			// ignore and fall through to a fresh request
		}

		// Fresh resolution clears what the previous run left; bestDefinition -1 means no playable
		// format has been seen yet.
		needsRegistration = false;
		supportedDefinitions = 0;
		bestDefinition = -1;
		xmlDoc = null;
		formatIds.clear();

		super.reset();

		// Source URLs on the host checked here become the single list entry as they are, with no
		// lookup.
		if (url.indexOf("zb.v.qq.com") < 0) {
			Log.i("RequestQQlive", "[doRequest] mSourceUrl : " + "[" + url
					+ "]");
			success = false;
			for (int retries = 0; !success
					&& retries < 3; retries++) {
				long startTime = SystemClock.uptimeMillis();
				try {
					List vidList = null;
					// Ids in the vids parameter win over scraping; for example vids=a, ,b gives
					// [a, b]. The page is fetched only if no id remains.
					String strVid = AppUtils.getUrlParam(url, "vids");
					if (strVid != null) {
						vidList = new ArrayList();
						for (String vid : strVid.split(",")) {
							vid = vid.trim();
							if (vid.length() > 0) {
								vidList.add(vid);
							}
						}
					}
					if (vidList == null || vidList.size() == 0) {
						String contents = fetchPage(url, 10000);
						vidList = parseVidList(contents);
					}

					if (vidList != null && vidList.size() != 0) {
						// The JSON path runs first and HLS second; either success fixes the
						// definition at 2 and caches without registration. If both fail, the XML
						// path runs as well.
						if (!isEnabled()) {
							urlList.clear();
							success = resolveJsonUrls(vidList);
							if (!success) {
								urlList.clear();
								success = loadHlsUrls(vidList);
							}
							if (success) {
								supportedDefinitions = 2;
								this.definition = 2;

								pendingDefinition = this.definition;
								UrlCache.putList(url, supportedDefinitions,
										this.definition, urlList, false);
								return super.doRequest(definition);
							}
						}
						// Removes partial results from the failed paths before the XML path fills
						// the list.
						urlList.clear();
						success = resolveXmlUrls(vidList, definition);
					} else {
						success = false;
					}

					Log.i("RequestQQlive", "[doRequest] mResult : " + success);
					if (success) {
						UrlCache.putList(url, supportedDefinitions,
								this.definition, urlList, needsRegistration);
						// Only clipped results are wrapped; single-file URLs already carry their
						// key.
						if (needsRegistration) {
							IndexPlayServer.getInstance().setCallback(this);
							urlList = IndexPlayServer.getInstance().buildPlayList(urlList);
						}
						return super.doRequest(definition);
					}
				} catch (Exception e) {
					Log.e("RequestQQlive", "[doRequest] connectUrl error url = "
							+ url);
					Log.e("RequestQQlive", "[doRequest] connectUrl error : "
							+ e.toString());
					e.printStackTrace();
				}

				// A failure within 2 seconds adds a 500 ms pause before the next attempt; slower
				// failures retry at once.
				if (SystemClock.uptimeMillis() - startTime < 2000) {
					Log.e("RequestQQlive",
							"[doRequest] maybe Connection refused, sleep 500 ms");
					SystemClock.sleep(500);
				}
			}
		} else {
			urlList.add(url);
			success = true;
		}

		return success;
	}

	// implement interface PlayHook
	@Override
	public final String transformUrl(String url) {
		Log.d("RequestQQlive", "  onPrepareUrl ( " + url + " )");
		// Only URLs carrying vid, format and filename get a key; others, and any failed key fetch,
		// are returned unchanged.
		String vid = AppUtils.getUrlParam(url, "vid");
		String format = AppUtils.getUrlParam(url, "format");
		String fnStr = AppUtils.getUrlParam(url, "filename");
		if (vid == null || format == null || fnStr == null) {
			return url;
		}

		String getKeyUrl = "http://vv.video.qq.com/getkey";
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "vid", vid);
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "otype", "xml");
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "paltform", "1");
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "format",
				format);
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "filename",
				fnStr);
		getKeyUrl = AppUtils.setUrlParam(getKeyUrl, "charge", "1");
		Log.d("RequestQQlive", "  getKeyUrl = " + getKeyUrl);

		String vkey = null;
		org.jsoup.nodes.Document xml = null;
		// Up to four attempts, each with an 8 second timeout.
		for (int i = 0; xml == null && i < 4; i++) {
			Connection cr = HttpConnection.connect(getKeyUrl);
			cr.timeout(8000);
			try {
				xml = cr.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (xml == null) {
			Log.e("RequestQQlive", "  getKey failed.");
			return url;
		}

		if (xml.select("key").size() != 0) {
			vkey = (xml.select("key").get(0)).text()
					.trim();
			Log.d("RequestQQlive", "  vkey = " + vkey);
		} else {
			Log.e("RequestQQlive", "  no vkey = ");
			return url;
		}

		// The key is set on the incoming URL, so its other parameters are kept.
		url = AppUtils.setUrlParam(url, "vkey", vkey);
		Log.d("RequestQQlive", "  newUrl = " + url);
		return url;
	}

	@Override
	public final boolean refresh() {
		// Resolves again with pendingDefinition, the definition settled by the last resolution
		// rather than the one first requested.
		urlList.clear();
		return doRequest(pendingDefinition);
	}
}
