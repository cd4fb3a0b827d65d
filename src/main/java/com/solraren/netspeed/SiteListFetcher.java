package com.solraren.netspeed;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class SiteListFetcher {

	/**
	 * Retries only while the call returns null, up to nRetry attempts. An IOException ends the
	 * retries at once with null.
	 */
	private static a.a.b.e fetchWithRetry(String url, int nRetry) {
		while (nRetry-- > 0) {
			a.a.a_2 from = a.a.a.d.c(url);
			from.a(10000);
			a.a.b.e result = null;
			try {
				result = from.a();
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
	 * Builds one SiteInfo per "website" element. A missing or non-numeric ave_geturl or
	 * ave_getdownload becomes 0, but any other failure discards the whole list and returns null.
	 */
	private static List parseSites(a.a.b.e result) {
		try {
			List<SiteInfo> r = new ArrayList<SiteInfo>();
			
			for (a.a.b.i rws : (Iterable<a.a.b.i>) result.a("website")){
				SiteInfo site = new SiteInfo();				
				site.id = rws.a("wid").a(0).t().toString().trim();
				site.title = rws.a("title").a(0).t().toString().trim();
				site.resName = rws.a("resname").a(0).t().toString().trim();
				site.icon = rws.a("icon").a(0).t().toString().trim();
				site.url = rws.a("url").a(0).t().toString().trim();
				
				try{
				String sAveGetUrl = rws.a("ave_geturl").a(0).t().toString().trim();
				site.aveGetUrl = Long.parseLong(sAveGetUrl);
				}
				catch(Exception e) {
					site.aveGetUrl = 0;
				}
				try{
				site.aveGetDownload = Long.parseLong(rws.a("ave_getdownload").a(0).t().toString().trim());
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

	/**
	 * Returns null when fetching fails after 3 attempts or parsing fails. Callers must treat null
	 * as "no list".
	 */
	public static List fetchSites(String url) {
		try {
			a.a.b.e result = fetchWithRetry(url, 3);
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
