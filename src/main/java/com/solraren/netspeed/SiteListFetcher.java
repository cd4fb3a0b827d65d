/*
 * Downloads an XML site list with jsoup and turns each website element into a SiteInfo. fetchSites
 * returns null when the download or the parse fails.
 */
package com.solraren.netspeed;

import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SiteListFetcher {

	/**
	 * Tries up to nRetry times with a 10-second timeout. An IOException returns null at once, so
	 * another attempt happens only when get yields null.
	 */
	private static Document fetchWithRetry(String url, int nRetry) {
		while (nRetry-- > 0) {
			Connection from = Jsoup.connect(url);
			from.timeout(10000);
			Document result = null;
			try {
				result = from.get();
				if (result != null)
					return result;
			}
			catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		return null;
	}

	/**
	 * If a website element lacks wid, title, resname, icon or url, get(0) throws and the whole
	 * result is null. The two average fields default to 0 when absent or not a number. A document
	 * with no website elements yields an empty list.
	 */
	private static List parseSites(Document result) {
		try {
			List<SiteInfo> r = new ArrayList<SiteInfo>();
			
			for (Element rws : result.getElementsByTag("website")){
				SiteInfo site = new SiteInfo();				
				site.id = rws.getElementsByTag("wid").get(0).text().toString().trim();
				site.title = rws.getElementsByTag("title").get(0).text().toString().trim();
				site.resName = rws.getElementsByTag("resname").get(0).text().toString().trim();
				site.icon = rws.getElementsByTag("icon").get(0).text().toString().trim();
				site.url = rws.getElementsByTag("url").get(0).text().toString().trim();
				
				try{
				String sAveGetUrl = rws.getElementsByTag("ave_geturl").get(0).text().toString().trim();
				site.aveGetUrl = Long.parseLong(sAveGetUrl);
				}
				catch(Exception e) {
					site.aveGetUrl = 0;
				}
				try{
				site.aveGetDownload = Long.parseLong(rws.getElementsByTag("ave_getdownload").get(0).text().toString().trim());
				}catch(Exception e)
				{
					site.aveGetDownload = 0;
				}
				r.add(site);
			}
			return r;
		}
		catch (Exception e){
			return null;
		}
	}

	public static List fetchSites(String url) {
		try {
			Document result = fetchWithRetry(url, 3);
			if (result == null) {
				Log.e("NetSpeed", "Can't get list");
				return null;
			}
			else
				return parseSites(result);

		}
		catch (Exception e1) {
		}
		return null;
	}
}
