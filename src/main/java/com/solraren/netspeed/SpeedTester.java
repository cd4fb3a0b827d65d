/*
 * Runs download speed tests on its own looper thread. loadSites posts a message that WorkHandler
 * handles by fetching the site list and then testing one site at a time. For each site,
 * resolveUrls gets the site's URLs from the SearchUrlClient, and testDownload tries to download
 * 1048576 bytes from the first URL. A playlist URL is expanded into segment URLs, and the bytes
 * from those segments are added together. bytesReceived is shared with TickHandler, which samples
 * it for progress. halt sets the volatile stopped flag and quits the looper.
 */
package com.solraren.netspeed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.isearchurlservice.SearchUrlClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class SpeedTester extends Thread {
	private final int MSG_SET_SITES = 256;
	private final int MSG_TEST_SITE = 512;
	/**
	 * The other methods repeat this value as the literal 1048576 instead of reading this field.
	 */
	private final int TEST_BYTES = 1048576;
	public final String tag = "NetSpeed";
	/**
	 * SiteInfo entries set by WorkHandler from SiteListFetcher; null until a list has loaded.
	 */
	List sites;
	SpeedListener listener;
	Handler tickHandler;
	Handler workHandler;
	/**
	 * Index of the site under test; WorkHandler sets it to -1 after the last site when a listener
	 * is set.
	 */
	int currentIndex;
	/**
	 * Volatile because halt writes it from another thread while the read loop in downloadBytes
	 * checks it.
	 */
	volatile boolean stopped;
	/**
	 * Running byte total for the current site. testDownload resets it, downloadBytes adds to it on
	 * the tester thread, and TickHandler reads it without locking.
	 */
	int bytesReceived;
	private SearchUrlClient urlResolver;
	private Context context;

	public SpeedTester(Context context, SearchUrlClient searchurlclient) {
		sites = null;
		currentIndex = 0;
		workHandler = null;
		listener = null;
		urlResolver = null;
		this.context = null;
		bytesReceived = 0;
		stopped = false;
		// Handler() binds to the constructing thread's Looper, so ticks run there and not on this
		// thread; that thread must already have a Looper.
		tickHandler = new TickHandler(this);
		urlResolver = searchurlclient;
		this.context = context;
		stopped = false;
		// run creates workHandler asynchronously, so isReady stays false and loadSites drops
		// requests until that happens.
		start();
	}

	/**
	 * Reads 2048-byte chunks until at least i bytes arrive, the stream ends, or stopped is set. It
	 * returns the bytes read, which can exceed i by part of the last chunk, or -1 on any failure.
	 */
	private int downloadBytes(String s, int i) {
		int j;
		HttpURLConnection httpurlconnection = null;
		try {
			if (s.contains("@"))
				s = s.substring(1 + s.indexOf("@"));
			Map map = urlResolver.getUrlMap();
			URL url = new URL(s);
			httpurlconnection = (HttpURLConnection) url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(30000);
			httpurlconnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64; rv:26.0) Gecko/20100101 Firefox/26.0");
			// extra request headers supplied by the resolver
			if (map != null)
				try {
					Iterator iterator = map.keySet().iterator();
					while (iterator.hasNext()) {
						String s1 = (String) iterator.next();
						String s2 = (String) map.get(s1);
						// Empty keys or values are skipped. An exception here abandons the
						// remaining headers but not the download.
						if (s1.length() > 0 && s2.length() > 0)
							httpurlconnection.setRequestProperty(s1, s2);
					}
				} catch (Exception exception) {
				}
			InputStream inputstream = httpurlconnection.getInputStream();
			byte abyte0[] = new byte[2048];
			j = 0;
			while (!stopped) {
				int k = inputstream.read(abyte0, 0, 2048);
				if (k <= 0)
					break;
				j += k;
				// This total carries across calls, so the segments of one playlist add up in the
				// tick progress.
				bytesReceived = k + bytesReceived;
				if (j >= i)
					break;
			}
			inputstream.close();
			httpurlconnection.disconnect();
		} catch (Exception exception2) {
			Log.e("NetSpeed", (new StringBuilder("failed : ")).append(s)
					.toString());
			exception2.printStackTrace();
			j = -1;
			if (httpurlconnection != null)
				httpurlconnection.disconnect();
		}
		return j;
	}

	/**
	 * Fetches the playlist at s, decoded with charset s1, and keeps only lines not starting with
	 * "#" and longer than 2 characters, made absolute. On error it returns whatever was collected
	 * so far.
	 */
	private static List parsePlaylist(String s, String s1) {
		ArrayList arraylist = new ArrayList();
		HttpURLConnection httpurlconnection = null;
		try {
			URL url = new URL(s);
			String s2 = s.substring(0, s.lastIndexOf("/"));
			String s3 = (new StringBuilder(url.getProtocol())).append("://")
					.append(url.getHost())
					.append(url.getPort() == -1 ? "" : ":" + url.getPort())
					.toString();
			httpurlconnection = (HttpURLConnection) url.openConnection();
			httpurlconnection.setConnectTimeout(20000);
			httpurlconnection.setReadTimeout(20000);
			BufferedReader bufferedreader = new BufferedReader(
					new InputStreamReader(httpurlconnection.getInputStream(),
							s1));
			do {
				String s4 = bufferedreader.readLine();
				if (s4 == null) {
					bufferedreader.close();
					return arraylist;
				}
				// resolve relative entries against the playlist location
				if (!s4.startsWith("#") && s4.length() > 2) {
					if (!s4.startsWith("http"))
						if (s4.startsWith("/"))
							s4 = (new StringBuilder(String.valueOf(s3)))
									.append(s4).toString();
						else
							s4 = (new StringBuilder(String.valueOf(s2)))
									.append("/").append(s4).toString();
					arraylist.add(s4);
				}
			} while (true);
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (httpurlconnection != null)
				httpurlconnection.disconnect();
		}
		return arraylist;
	}

	/**
	 * Returns true only when a non-empty list was stored in siteinfo.urls and no entry ends with a
	 * page suffix. A null resolver or any exception gives false.
	 */
	boolean resolveUrls(SiteInfo siteinfo) {
		try {
			if (urlResolver == null)
				return false;
			List urlList = urlResolver.searchUrls(siteinfo.url, 4);
			// When exactly one result contains this marker, the url: lines of a local file replace
			// the list. If the file can't be read, the original list stays.
			if (urlList.size() == 1
					&& ((String) urlList.get(0)).contains("slice.vendor.example")) {
				String s = readFile("/var/slice_special_file");
				if (s != null)
					urlList = parseUrlList(s);
			}
			if (urlList != null && urlList.size() != 0)
				siteinfo.urls = urlList;
			else
				return false;
			// page URLs cannot be used for a download test
			Iterator iterator = siteinfo.urls.iterator();
			while (iterator.hasNext()) {
				String s1 = (String) iterator.next();
				if (s1.endsWith(".html") || s1.endsWith(".shtml")
						|| s1.endsWith(".tml"))
					return false;
			}
		} catch (Exception exception) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the whole file decoded with the platform default charset, or null on any error.
	 */
	private static String readFile(String s) {
		String s1;
		try {
			File file = new File(s);
			java.io.FileInputStream fileinputstream = new FileInputStream(file);
			java.io.ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			do {
				int i = fileinputstream.read(buffer);
				if (i == -1)
					break;
				bytearrayoutputstream.write(buffer, 0, i);
			} while (true);
			fileinputstream.close();
			s1 = bytearrayoutputstream.toString();
		} catch (Exception exception) {
			exception.printStackTrace();
			return null;
		}
		return s1;
	}

	/**
	 * Only the first URL is tried, and success means the full 1048576 bytes arrived.
	 */
	boolean testDownload(SiteInfo siteinfo) {
		try {
			if (siteinfo.urls.size() > 0) {
				bytesReceived = 0;
				if (downloadFile2((String) siteinfo.urls.get(0)) >= 1048576)
					return true;
			}
		} catch (Exception exception) {
		}
		return false;
	}

	private static List parseUrlList(String s) {
		List list;
		String t;
		try {
			String as[] = s.split("\n");
			list = new ArrayList();
			int i = as.length;
			int j = 0;
			while (j < i) {
				t = as[j].trim();
				if (t.startsWith("url:"))
					list.add(t.substring(4).trim());

				j++;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Strips an "@" prefix, then sends playlists to downloadSegments and plain files to
	 * downloadBytes.
	 */
	private int downloadFile2(String s) {
		int i;
		try {
			if (s.contains("@"))
				s = s.substring(1 + s.indexOf("@"));
			i = 1048576;
			Log.i("NetSpeed", "    downloadFile(" + s + ", " + i + ")");

			if (isPlaylist(s)) {
				return downloadSegments(s);
			} else {
				return downloadBytes(s, 1048576);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return -1;
		}
	}

	/**
	 * Each segment is asked only for the remaining budget i - j. For example, after a first
	 * segment of 600000 bytes, the next is asked for 448576 bytes. The method returns 0 on an
	 * exception or when a playlist resolves to nothing.
	 */
	private int downloadSegments(String s) {
		int i;
		int j;
		try {
			List dataList = new ArrayList();
			dataList.add(s);
			// follow nested playlists until actual segments are reached
			while (isPlaylist((String) dataList.get(0))) {
				dataList = parsePlaylist((String) dataList.get(0), "UTF-8");
				if (dataList.size() == 0) {
					dataList = null;
					break;
				}
			}

			j = 0;
			i = 1048576;

			if (dataList != null) {
				Iterator iterator1 = dataList.iterator();
				while (iterator1.hasNext()) {
					String s1 = (String) iterator1.next();
					j += downloadBytes(s1, i - j);
					if (j >= i) {
						break;
					}
				}
			}
		} catch (Exception exception) {
			return 0;
		}
		return j;
	}

	private static boolean isPlaylist(String s) {
		boolean flag;
		if (!s.contains("m3u8"))
			if (s.contains("127.0.0.1") && s.contains("key="))
				flag = true;
			else
				flag = false;
		else if (!s.contains(".ts"))
			flag = true;
		else
			flag = false;
		return flag;
	}

	public final List getSites() {
		return sites;
	}

	public final void setListener(SpeedListener speedlistener) {
		listener = speedlistener;
	}

	/**
	 * WorkHandler handles this on the tester thread after 200 ms.
	 */
	public final void loadSites(String s) {
		if (!isReady())
			return;
		Message message = new Message();
		message.what = 256;
		message.obj = s;
		workHandler.sendMessageDelayed(message, 200L);
	}

	/**
	 * The first site is the starting pick, even if it failed. A later site replaces it only if it
	 * has a positive speedLevel and a shorter downloadTime. The result is null for an empty list,
	 * and sites must not be null.
	 */
	public final SiteInfo getFastestSite() {
		SiteInfo siteinfo = null;
		for (Iterator iterator = sites.iterator(); iterator.hasNext();) {
			SiteInfo siteinfo1 = (SiteInfo) iterator.next();
			if (siteinfo == null)
				siteinfo = siteinfo1;
			else if (siteinfo1.speedLevel > 0 && siteinfo1.downloadTime < siteinfo.downloadTime)
				siteinfo = siteinfo1;
		}

		return siteinfo;
	}

	public final void halt() {
		// Setting stopped first ends any read loop in progress; the exceptions swallowed below
		// include the one thrown when workHandler is still null.
		stopped = true;
		try {
			workHandler.getLooper().quit();
			workHandler.removeCallbacksAndMessages(null);
			workHandler = null;
		} catch (Exception exception) {
		}
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final boolean isReady() {
		return workHandler != null;
	}

	public final void run() {
		android.os.Looper.prepare();
		// workHandler is assigned before loop() blocks, which is what isReady relies on.
		workHandler = new WorkHandler(this);
		android.os.Looper.loop();
	}
}
