package com.solraren.video;

import android.net.Uri;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Flvcd 解析
 */
public class FlvcdUrlParser extends UrlRequestBase {

	private boolean parseM3uList(String m3uList) throws IOException {
		String line = null;
		BufferedReader reader = null;
		ByteArrayInputStream in = new ByteArrayInputStream(m3uList.getBytes());
		reader = new BufferedReader(new InputStreamReader(in));
		
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("http://")) {
				String[] urls = line.split("\\|");
				for (String u : urls) {
					u = u.trim();
					if (u.startsWith("http://")) {
						urlList.add(u);
					}
				}
			}
		}
		
		Log.d("Flvcd", "m3u list size:" + urlList.size());
		return true;
	}

	@Override
	public final boolean doRequest(final int definition2) {
		reset();
		
		boolean retValue = true;
		supportedDefinitions = 2;
		adjustDefinition(definition2);
		
		// The source URL is percent-encoded so it can travel intact as the kw query value.
		final String sFlvcdParserUrl = "http://www.flvcd.com/parse.php?flag=&format=super&kw=" + Uri.encode(url);
		Log.d("Flvcd", "sFlvcdParserUrl=" + sFlvcdParserUrl);
		
		int retry = 0;
		while (true) {
			try {
				final Document doc = Jsoup.connect(sFlvcdParserUrl).get();
				final Elements mElements = doc.select("input[value]");
				for (Element elem : mElements) {
					if (elem.attr("type").equals("hidden") && elem.attr("name").equals("inf")
							&& elem.attr("value").startsWith("http://")) {
						parseM3uList(elem.attr("value"));
						success = true;
						break;
					}
				}
				
				// The anchor fallback runs only when the "inf" input yielded no URLs.
				if (urlList.size() == 0) {
					Log.d("Flvcd", doc.toString());
					Elements as = doc.select("a[onclick]");
					Log.d("Flvcd", "aElems.size() = " + as.size());
					if (as.size() > 0) {
						for (Element elem : as) {
							try {
								String href = elem.attr("href").trim();
								if (href.startsWith("http://")) {
									urlList.add(href);
								}
							} catch (Exception ignore) {
								ignore.printStackTrace();
							}
						}
					}
				}
				
				if (urlList.size() > 0) {
					success = true;
				}
				
				// The loop ends after any page that loads, even one with no URLs. In that case
				// retValue stays true, and only success shows whether URLs were found.
				break;
			} catch (IOException e) {
				e.printStackTrace();
				lastMessage = "获取片源遇到错误:" + e.getMessage();
				// Retries continue while retry is 0, 1 or 2, allowing four connections before
				// returning false.
				if (retry++ >= 3) {
					retValue = false;
					break;
				}
			}
		}
		
		return retValue;
	}

}
