/*
 * Turns a video page URL into playable stream URLs by trying several lookups in turn, and fills
 * the inherited urlList, definition flags and cache. doRequest first asks selectDefinition for a
 * cached answer. Otherwise it maps non-play pages to a play page through fetchWebfspsUrl and cuts
 * mediaId and episode from the path. It then tries selectEpisode (media JSON, an fsps entry, then
 * parseMpUrls), then the play-info JSON sorted by byterate to build ts URLs, then the panel lookup
 * by episode number, and last a hashid scraped from the page. mediaId and episode are set by
 * doRequest before selectEpisode reads them.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FunshionParser extends UrlRequestBase {

	/**
	 * Media id cut from the URL path by doRequest and cleared at the start of each uncached
	 * request; selectEpisode and the panel lookup need it non-null.
	 */
	private String mediaId = null;
	/**
	 * Episode key from the URL, compared with an entry's serialid or number; null means the first
	 * fsps entry is taken.
	 */
	private String episode = null;

	/**
	 * Depth-first search of nested JSONObjects for the first array stored under key. Arrays inside
	 * arrays are not entered, and an error on one key only skips that key, so null means none was
	 * found. Example: {a:{b:{fsps:[...]}}} yields the inner array.
	 */
	private JSONArray findArray(JSONObject obj, String key) {
		try {
			Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String _k = keys.next();
				System.out.println("key = " + _k);
				if (key.equals(_k))
					return obj.getJSONArray(key);

				try {
					// Exact class test, so only nested objects recurse; strings, numbers and
					// arrays are passed over.
					if (obj.get(_k).getClass() == JSONObject.class) {
						JSONArray arr = findArray(obj.getJSONObject(_k), key);
						if (arr != null)
							return arr;
					}
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Keeps the list ascending by bits: the item goes before the first element with strictly
	 * larger bits, so equal bits keep arrival order. Example: [400, 900] plus 600 gives [400, 600,
	 * 900].
	 */
	private static void insertSorted(List list, FunshionUrl item) {
		for (int i = 0; i < list.size(); i++) {
			if (((FunshionUrl) list.get(i)).bits > item.bits) {
				list.add(i, item);
				return;
			}
		}
		list.add(item);
	}

	// definition flags: 1 = SD, 2 = HD, 4 = SHD
	private boolean parseMpUrls(JSONObject obj, int qlt) {
		// Reads up to three mpurls variants, orders them by bits and maps the lowest to SD, the
		// next to HD and the next to SHD, setting a flag and a cache entry for each. It then adds
		// the URL for the chosen definition. Without mpurls, a single purl is used as SD. Any
		// parse failure returns false; otherwise true once urlList is non-empty.
		try {
			JSONObject mpurls = null;
			try {
				mpurls = obj.getJSONObject("mpurls");
			} catch (Exception ex) {
			}

			if (mpurls != null) {
				List mpurlsList = new ArrayList();
				try {
					JSONObject _obj = mpurls.getJSONObject("dvd");
					String u = _obj.getString("url");
					// Empty URLs are skipped; missing or non-numeric bits leave 0, which sorts
					// that variant first.
					if (u.length() > 0) {
						int b = 0;
						try {
							b = Integer.parseInt(_obj.getString("bits"));
						} catch (Exception ex) {
						}
						insertSorted(mpurlsList, new FunshionUrl(this, u, b));
					}
				} catch (Exception ex) {
				}
				try {
					JSONObject _obj = mpurls.getJSONObject("highdvd");
					String u = _obj.getString("url");
					if (u.length() > 0) {
						int b = 0;
						try {
							b = Integer.parseInt(_obj.getString("bits"));
						} catch (Exception ex) {
						}
						insertSorted(mpurlsList, new FunshionUrl(this, u, b));
					}
				} catch (Exception ex) {
				}
				try {
					JSONObject _obj = mpurls.getJSONObject("tv");
					String u = _obj.getString("url");
					if (u.length() > 0) {
						int b = 0;
						try {
							b = Integer.parseInt(_obj.getString("bits"));
						} catch (Exception ex) {
						}
						insertSorted(mpurlsList, new FunshionUrl(this, u, b));
					}
				} catch (Exception ex) {
				}

				String u_sd = null;
				String u_hd = null;
				String u_shd = null;
				// Ranks come from position, not from the key: with only dvd and tv present, the
				// one with lower bits becomes SD and the other HD.
				if (mpurlsList.size() > 0) {
					u_sd = ((FunshionUrl) mpurlsList.get(0)).url;
					supportedDefinitions |= 1;
				}
				if (mpurlsList.size() > 1) {
					u_hd = ((FunshionUrl) mpurlsList.get(1)).url;
					supportedDefinitions |= 2;
				}
				if (mpurlsList.size() > 2) {
					u_shd = ((FunshionUrl) mpurlsList.get(2)).url;
					supportedDefinitions |= 4;
				}
				// definition is read only after adjustDefinition(qlt) has run on the flags
				// gathered above.
				adjustDefinition(qlt);

				if (u_sd != null && u_sd.length() > 0)
					UrlCache.put(url, supportedDefinitions, 1, u_sd);
				if (u_hd != null && u_hd.length() > 0)
					UrlCache.put(url, supportedDefinitions, 2, u_hd);
				if (u_shd != null && u_shd.length() > 0)
					UrlCache.put(url, supportedDefinitions, 4,
							u_shd);

				if (definition == 1) {
					urlList.add(u_sd);
				} else if (definition == 2) {
					urlList.add(u_hd);
				} else if (definition == 4) {
					urlList.add(u_shd);
				}
				if (urlList.size() > 0)
					return true;
			} else {
				// getString throws when purl is absent, which lands in the outer catch and returns
				// false.
				String purl = obj.getString("purl");
				if (purl != null && purl.length() > 0) {
					if (purl != null && purl.length() > 0) {
						// A lone purl replaces any earlier flags with SD alone.
						supportedDefinitions = 1;
						definition = 1;
						UrlCache.put(url, supportedDefinitions,
								1, purl);
						urlList.add(purl);
						return true;
					}
				}
			}
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * Builds the m3u8 request for a cid at the given bits value.
	 */
	private static String buildTsUrl(String cid, String bitrate) {
		String playUrl = "http://jobsfe.funshion.com/play/v1/ts/" + cid
				+ ".m3u8" + "?bits=" + bitrate;
		return playUrl;
	}

	/**
	 * Fetches the media JSON for mediaId, finds the fsps episode array through a chain of
	 * fallbacks, and passes the matching entry to parseMpUrls. Returns false when the fetch or the
	 * data.pinfos lookup fails.
	 */
	private boolean selectEpisode(int qlt) {
		boolean supported = false;

		JSONObject episodeObj = null;
		try {
			String jsonUrl = "http://jsonfe.funshion.com/media/?cli=ipad&ver=1.2.3.2&sid=0002&mid="
					+ mediaId;
			String text = fetchPage(jsonUrl, 15000);
			JSONObject jsonObj = new JSONObject(text);
			episodeObj = jsonObj.getJSONObject("data").getJSONObject("pinfos");
		} catch (Exception ex) {
			return supported;
		}

		JSONArray fspsArray = null;
		try {
			JSONObject _obj = episodeObj.getJSONObject("content");
			if (_obj != null)
				fspsArray = _obj.getJSONObject("gylang").getJSONArray("fsps");
		} catch (Exception ex) {
		}
		// Each later lookup runs only if the earlier ones found nothing, so the first path that
		// exists wins: gylang, yslang, top-level fsps, then a deep search.
		if (fspsArray == null) {
			try {
				JSONObject _obj = episodeObj.getJSONObject("content");
				if (_obj != null)
					fspsArray = _obj.getJSONObject("yslang").getJSONArray(
							"fsps");
			} catch (Exception ex) {
			}
		}
		if (fspsArray == null) {
			try {
				fspsArray = episodeObj.getJSONArray("fsps");
			} catch (Exception ex) {
			}
		}
		if (fspsArray == null) {
			try {
				fspsArray = findArray(episodeObj, "fsps");
			} catch (Exception ex) {
			}
		}
		if (fspsArray != null) {
			boolean failed = false;
			for (int i = 0; i < fspsArray.length(); i++) {
				try {
					JSONObject _obj = fspsArray.getJSONObject(i);

					String epSn = null;
					try {
						epSn = _obj.getString("serialid");
					} catch (Exception ex) {
					}

					String number = null;
					try {
						number = _obj.getString("number");
					} catch (Exception ex) {
					}

					// With no episode requested the first entry is used. Otherwise serialid is
					// tried before number, and the first match's result is returned even when
					// parseMpUrls fails.
					if (episode == null) {
						return parseMpUrls(_obj, qlt);
					} else {
						if (epSn != null && episode.equals(epSn)) {
							return parseMpUrls(_obj, qlt);
						} else if (number != null && episode.equals(number)) {
							return parseMpUrls(_obj, qlt);
						}
					}
				} catch (Exception ex) {
					// An unreadable entry stops the scan and skips the first-entry fallback, going
					// straight to parsing pinfos itself.
					failed = true;
					break;
				}
			}

			// no matching episode: take the first entry
			if (!failed) {
				try {
					// getJSONObject(0) throws on an empty array, which falls through to the pinfos
					// attempt.
					return parseMpUrls(fspsArray.getJSONObject(0), qlt);
				} catch (Exception ex) {
				}
			}

		}

		try {
			// Last resort, for when pinfos itself carries mpurls or purl.
			return parseMpUrls(episodeObj, qlt);
		} catch (Exception ex) {
		}

		return supported;
	}

	/**
	 * Scrapes the webfsps script assignment from the page, cuts from its first '{' to the next ';'
	 * and parses that as JSON. mp4.fsps.one plus a query suffix then becomes an absolute site URL.
	 * Returns null if the marker is absent or any step throws.
	 */
	private static String fetchWebfspsUrl(String url) {
		String webfsps_url = null;

		try {
			String page = fetchPage(url, 10000);

			if (null != page && page.contains("window.minfo.webfsps")) {
				int listDataPos = page.indexOf("window.minfo.webfsps");

				page = page.substring(listDataPos);
				listDataPos = page.indexOf("{");
				page = page.substring(listDataPos);
				listDataPos = page.indexOf(";");
				page = page.substring(0, listDataPos);

				JSONObject webfspsObj = new JSONObject(page);
				JSONObject _obj = webfspsObj.getJSONObject("mp4")
						.getJSONObject("fsps");

				String websfsu = _obj.getString("one");

				String suffix = "?f=t.html";

				webfsps_url = websfsu + suffix;
				String urlhost = "http://www.funshion.com";
				// Adds a slash only when the relative path lacks one; for example "play/1" becomes
				// host + "/play/1".
				if (!webfsps_url.startsWith("/"))
					urlhost += "/";
				webfsps_url = urlhost + webfsps_url;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return webfsps_url;
	}

	/**
	 * Fetches the panel JSON and returns the hashid of the first data.fsps.mult entry whose
	 * integer number equals the episode. A non-numeric episode, a fetch failure or no match gives
	 * null.
	 */
	private static String findHashIdByNumber(String jsonUrl, String number) {
		String hashId = null;

		try {
			int num = Integer.parseInt(number);
			String text = fetchPage(jsonUrl, 15000);
			JSONObject obj = new JSONObject(text);
			JSONObject paramObj = obj.getJSONObject("data").getJSONObject(
					"fsps");
			JSONArray multUrls = paramObj.getJSONArray("mult");
			for (int i = 0; i < multUrls.length(); i++) {
				JSONObject urlObj = multUrls.getJSONObject(i);
				int n = urlObj.getInt("number");
				if (n == num) {
					hashId = urlObj.getString("hashid");
					break;
				}
			}
		} catch (Exception ex) {
		}

		return hashId;
	}

	/**
	 * Same cut as fetchWebfspsUrl, but on the playinfo marker, returning mp4.hashid; null when the
	 * marker is missing or parsing fails.
	 */
	private static String extractHashId(String url) {
		String hashId = null;

		try {
			String page = fetchPage(url, 10000);
			int listDataPos = page.indexOf("window.minfo.playinfo");
			if (listDataPos < 0) {
				Log.e("funshion", "listDataPos = " + listDataPos
						+ " can't find data!");
			} else {
				page = page.substring(listDataPos);
				listDataPos = page.indexOf("{");
				page = page.substring(listDataPos);
				listDataPos = page.indexOf(";");
				page = page.substring(0, listDataPos);

				JSONObject infoObj = new JSONObject(page);
				JSONObject _obj = infoObj.getJSONObject("mp4");
				hashId = _obj.getString("hashid");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("funshion", ex.toString());
		}

		return hashId;
	}

	/**
	 * Queries the mp4 endpoint for hashId up to four times and collects the first URL of the first
	 * playlist entry. The loop stops once the inherited success flag is true, so if success is
	 * already true on entry, only one attempt is made.
	 */
	private List fetchPlayUrls(String hashId) {
		Log.i("funshion", "[doRequest] hashid : [" + hashId + "]");

		String getplayUrl = "http://jobsfe.funshion.com/query/v1/mp4/"
				+ hashId + ".json";
		Log.i("funshion", "[doRequest] getplayUrl : [" + getplayUrl + "]");

		List urls = new ArrayList();
		for (int i = 0; i <= 3; i++) {
			try {
				String text = fetchPage(getplayUrl, 10000);
				JSONObject playInfoObj = new JSONObject(text);
				JSONArray playinfoArray = playInfoObj.getJSONArray("playlist");
				String playUrl = null;
				if (playinfoArray.length() > 0) {
					JSONObject obj = playinfoArray.getJSONObject(0);
					JSONArray playUrls = obj.getJSONArray("urls");
					if (playUrls.length() > 0) {
						playUrl = playUrls.getString(0);
					}
				}

				if (playUrl != null) {
					urls.add(playUrl);
					Log.i("funshion", "play url : " + playUrl);
					success = true;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (success)
				break;
		}

		return urls;
	}

	@Override
	public final boolean doRequest(int qlt) {
		Log.i("funshion", "[doRequest] mSourceUrl : [" + url + "]");

		// A cache hit skips all network work.
		if (selectDefinition(qlt)) {
			Log.i("funshion", "cache supported.");
			return super.doRequest(qlt);
		}

		String hashId = null;
		String cid = null;
		String bitrate = null;

		// Per-request state is cleared so an earlier request's mediaId, episode and flags don't
		// carry over.
		mediaId = null;
		episode = null;
		supportedDefinitions = 0;
		reset();

		String page_url = url;
		// Pages outside the play paths are first mapped to a play page through the webfsps script,
		// with up to four attempts; if all fail, the request ends.
		if (!page_url.contains("/vplay/") && !page_url.contains("/subject/play/")) {
			String webfsps_url = null;
			for (int i = 0; i <= 3; i++) {
				try {
					webfsps_url = fetchWebfspsUrl(page_url);
				} catch (Exception ex) {
				}

				if (webfsps_url != null)
					break;
			}

			if (webfsps_url == null) {
				success = false;
				return success;
			} else {
				page_url = webfsps_url;
			}
		}

		String _url = page_url;
		// Labeled so that a missing play-info response can break out to the panel and scrape
		// fallbacks below.
		parse: try {
			if (_url.contains("?"))
				_url = _url.substring(0, _url.indexOf("?"));

			// Trims subject/play URLs to the media id and the first segment after it. Example:
			// .../subject/play/123/4/extra becomes .../subject/play/123/4.
			if (_url.contains("subject/play")) {
				String tail = _url.substring(_url.indexOf("subject/play/")
						+ "subject/play/".length());
				if (tail.contains("/")) {
					tail = tail.substring(tail.indexOf("/") + 1);
					if (tail.contains("/")) {
						_url = _url.substring(0, _url.length() - tail.length()
								+ tail.indexOf("/"));
					}
				}
			}

			// The play path is rewritten to the play-info API and "/mp4" is appended, so the
			// example above ends in get_webplayinfo/123/4/mp4, from which mediaId 123 and episode
			// 4 are cut.
			_url = _url.replace("www.funshion.com/subject/play",
					"api.funshion.com/ajax/get_webplayinfo");
			_url += "/" + "mp4";

			if (_url.contains("http://api.funshion.com/ajax/get_webplayinfo/")) {
				String mid = _url.replace(
						"http://api.funshion.com/ajax/get_webplayinfo/", "");
				try {
					// A missing separator throws here; the catch leaves mediaId or episode null
					// instead of failing the request.
					mediaId = mid.substring(0, mid.indexOf("/"));
					String ep = mid.substring(mid.indexOf("/") + 1);
					episode = ep.substring(0, ep.indexOf("/"));
				} catch (Exception ex) {
				}
			} else if (_url.contains("http://www.funshion.com/vplay/")) {
				// The vplay form is still present only when no rewrite applied. Example:
				// m-55.e-3/mp4 gives mediaId 55 and episode 3, and the '/' cuts remove the
				// appended /mp4.
				String vplay = _url.replace("http://www.funshion.com/vplay/", "");
				try {
					if (vplay.startsWith("m-")) {
						mediaId = vplay.substring(vplay.indexOf("m-") + 2);
						if (mediaId.contains(".e"))
							mediaId = mediaId.substring(0, mediaId.indexOf(".e"));
						if (mediaId.contains("/"))
							mediaId = mediaId.substring(0, mediaId.indexOf("/"));
						if (mediaId.contains("?"))
							mediaId = mediaId.substring(0, mediaId.indexOf("?"));
					}
					if (vplay.contains(".e-")) {
						episode = vplay.substring(vplay.indexOf(".e-") + 3);
						if (episode.contains("/"))
							episode = episode.substring(0, episode.indexOf("/"));
						if (episode.contains("?"))
							episode = episode.substring(0, episode.indexOf("?"));
					}
				} catch (Exception ex) {
				}
			}

			// The media JSON route is tried first; if it fails, the play-info response is fetched
			// instead.
			if (mediaId != null && mediaId.length() > 0) {
				if (selectEpisode(qlt)) {
					success = true;
					return super.doRequest(qlt);
				}
			}

			String page = null;
			// Up to three fetches, stopping at the first non-null page.
			for (int i = 0; i < 3; i++) {
				page = fetchPage(_url, 10000);
				if (page != null)
					break;
			}

			// no play info: fall back to the episode panel lookup
			if (page == null) {
				break parse;
			}

			JSONObject jsonObj = new JSONObject(page);
			JSONArray playInfoArr = jsonObj.getJSONArray("playinfos");

			String u_sd = null;
			String u_hd = null;
			String u_shd = null;
			String sd_cid = null;
			String hd_cid = null;
			String shd_cid = null;
			String sd_bitrate = null;
			String hd_bitrate = null;
			String shd_bitrate = null;

			List bitrateList = new ArrayList();

			// Builds bitrateList ascending by byterate. Entries without a hashid are skipped, and
			// an unparsable byterate counts as 0, with bitrate set to null.
			for (int i = 0; i < playInfoArr.length(); i++) {
				try {
					hashId = playInfoArr.getJSONObject(i).getString("hashid");
				} catch (Exception ex) {
					continue;
				}
				cid = null;
				try {
					cid = playInfoArr.getJSONObject(i).getString("cid");
				} catch (Exception ex) {
				}
				bitrate = null;
				long br = 0;
				try {
					bitrate = playInfoArr.getJSONObject(i)
							.getString("byterate");
					br = Long.parseLong(bitrate);
				} catch (Exception ex) {
					bitrate = null;
				}

				if (bitrateList.size() == 0) {
					bitrateList.add(new FunshionStream(this, hashId, cid,
							bitrate));
				} else {
					int j = 0;
					for (j = 0; j < bitrateList.size(); j++) {
						long _br = 0;
						try {
							_br = Long
									.parseLong(((FunshionStream) bitrateList
											.get(j)).bitrate);
						} catch (Exception ex) {
						}
						// A new stream goes before the first one with a larger rate, so equal
						// rates keep arrival order.
						if (_br > br)
							break;
					}
					if (j >= bitrateList.size()) {
						bitrateList.add(new FunshionStream(this, hashId, cid,
								bitrate));
					} else {
						bitrateList.add(j, new FunshionStream(this, hashId,
								cid, bitrate));
					}
				}
			}

			// Cleared so that if no definition is chosen below, the later fallbacks see hashId as
			// null.
			hashId = null;
			cid = null;
			bitrate = null;
			// Only the three lowest rates become SD, HD and SHD; any further streams are ignored.
			for (int i = 0; i < bitrateList.size(); i++) {
				FunshionStream _stream = (FunshionStream) bitrateList.get(i);
				if (u_sd == null) {
					u_sd = _stream.hashId;
					sd_cid = _stream.cid;
					sd_bitrate = _stream.bitrate;
					supportedDefinitions |= 1;
					Log.i("funshion", "SD:" + u_sd);
				} else if (u_hd == null) {
					u_hd = _stream.hashId;
					hd_cid = _stream.cid;
					hd_bitrate = _stream.bitrate;
					supportedDefinitions |= 2;
					Log.i("funshion", "HD:" + u_hd);
				} else if (u_shd == null) {
					u_shd = _stream.hashId;
					shd_cid = _stream.cid;
					shd_bitrate = _stream.bitrate;
					supportedDefinitions |= 4;
					Log.i("funshion", "SHD:" + u_shd);
				}
			}

			if (supportedDefinitions != 0) {
				adjustDefinition(qlt);
				if (definition == 1) {
					hashId = u_sd;
					cid = sd_cid;
					bitrate = sd_bitrate;
				} else if (definition == 2) {
					hashId = u_hd;
					cid = hd_cid;
					bitrate = hd_bitrate;
				} else if (definition == 4) {
					hashId = u_shd;
					cid = shd_cid;
					bitrate = shd_bitrate;
				}
			}

			// The ts route needs getSdkVersion() of at least 15 and both cid and bitrate of the
			// chosen definition. Otherwise hashId stays set, and the mp4 query below is used with
			// that rate.
			if (getSdkVersion() >= 15) {
				if (cid != null && bitrate != null) {
					String playUrl = buildTsUrl(cid, bitrate);
					String tsUrl = prefixForMk(playUrl);
					urlList.add(tsUrl);

					success = true;

					// Every definition that has both values is cached under the page url, not only
					// the one being played.
					if (sd_cid != null && sd_bitrate != null) {
						String sd_tsurl = buildTsUrl(sd_cid, sd_bitrate);
						sd_tsurl = prefixForMk(sd_tsurl);
						UrlCache.put(url, supportedDefinitions,
								1, sd_tsurl);
					}

					if (hd_cid != null && hd_bitrate != null) {
						String hd_tsurl = buildTsUrl(hd_cid, hd_bitrate);
						hd_tsurl = prefixForMk(hd_tsurl);
						UrlCache.put(url, supportedDefinitions,
								2, hd_tsurl);
					}

					if (shd_cid != null && shd_bitrate != null) {
						String shd_tsurl = buildTsUrl(shd_cid, shd_bitrate);
						shd_tsurl = prefixForMk(shd_tsurl);
						UrlCache.put(url, supportedDefinitions,
								4, shd_tsurl);
					}

					return super.doRequest(qlt);
				}
			}
		} catch (Exception ex) {
			// Any parse error discards the partial result and falls through to the panel lookup or
			// the scrape.
			hashId = null;
			supportedDefinitions = 0;
			ex.printStackTrace();
		}

		// The panel lookup needs both ids. Up to four tries look for the episode's hashid; the
		// first hit fetches play URLs as SD and stops retrying, whether or not any URLs came back.
		if (hashId == null && mediaId != null && episode != null) {
			try {
				String jsonUrl = "http://api.funshion.com/ajax/vod_panel/"
						+ mediaId + "/" + "w-1";
				for (int i = 0; i <= 3; i++) {
					hashId = findHashIdByNumber(jsonUrl, episode);

					if (hashId == null) {
						continue;
					} else {
						supportedDefinitions = 1;
						definition = 1;
						List urls = fetchPlayUrls(hashId);
						if (urls != null && urls.size() > 0) {
							urlList.addAll(urls);
							if (urlList.size() > 0) {
								success = true;
								return true;
							}
						}

						break;
					}
				}
			} catch (Exception ex) {
			}
		}

		try {
			// The final fallback scrapes the hashid from the page with HD as the only flag,
			// pausing 3 s after each failed attempt except the last.
			if (hashId == null) {
				supportedDefinitions = 0;
				supportedDefinitions |= 2;
				adjustDefinition(qlt);

				for (int i = 0; i <= 3; i++) {
					hashId = extractHashId(page_url);

					if (hashId == null && i < 3) {
						Thread.sleep(3000);
					}

					if (hashId != null)
						break;
				}
			}

			if (hashId == null) {
				success = false;
				return success;
			}

			Log.i("funshion", "[doRequest] hashid : [" + hashId + "]");

			String getplayUrl = "http://jobsfe.funshion.com/query/v1/mp4/"
					+ hashId + ".json";
			// Carries the chosen stream's rate when the play-info path arrived here with a hashid.
			if (bitrate != null) {
				getplayUrl += "?bits=" + bitrate;
			}
			Log.i("funshion", "[doRequest] getplayUrl : [" + getplayUrl + "]");

			int i_rebits = 0;
			// Up to four query attempts; success is reassigned on every pass, so it reflects only
			// the latest one.
			for (i_rebits = 0; i_rebits <= 3; i_rebits++) {
				try {
					String text = fetchPage(getplayUrl, 10000);

					JSONObject playInfoObj = new JSONObject(text);
					JSONArray playinfoArray = playInfoObj
							.getJSONArray("playlist");
					String playUrl = null;
					if (playinfoArray.length() > 0) {
						JSONObject obj = playinfoArray.getJSONObject(0);
						JSONArray playUrls = obj.getJSONArray("urls");
						if (playUrls.length() > 0) {
							playUrl = playUrls.getString(0);
						}
					}

					if (playUrl != null) {
						urlList.add(playUrl);
						Log.i("funshion", "play url : " + playUrl);
						success = true;
					} else {
						success = false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					success = false;
				}

				if (success) {
					break;
				}
			}

			if (!success) {
				return success;
			}

			// The resulting list is cached under the current flags and definition before handing
			// off.
			UrlCache.putList(url, supportedDefinitions, definition, urlList,
					false);
			return super.doRequest(qlt);
		} catch (Exception ex) {
			Log.e("funshion", "[doRequest] connectUrl error url = " + url);
			Log.e("funshion", "[doRequest] connectUrl error : " + ex.toString());
			ex.printStackTrace();
		}

		return success;
	}
}
