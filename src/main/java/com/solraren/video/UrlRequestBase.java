/*
 * Base for link resolvers: a subclass fills urlList and sets success, then calls super.doRequest,
 * which rewrites a multi-segment list into a local list file when the enabled flag is set. Static
 * helpers fetch pages in several ways: HttpClient GET and POST, HttpURLConnection with a cookie or
 * a charset, and jsoup with retries. Other helpers scan strings for JSON objects, cookies and
 * query parameters. resolveAllRedirects follows 301/302 hops by hand. selectDefinition and
 * adjustDefinition pick a definition from UrlCache or supportedDefinitions. setUrl and reset clear
 * the shared url list before a new request.
 */
package com.solraren.video;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.isearchurlservice.ChipModels;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;

/**
 * Implementing RedirectHandler lets resolveRedirect install this object so the HttpClient returns
 * 301/302 responses instead of following them.
 */
public abstract class UrlRequestBase implements org.apache.http.client.RedirectHandler {
	protected Context context;
	/**
	 * Set only by updateEnabledFlag; it controls both the player prefixes and whether doRequest
	 * calls refresh.
	 */
	private static boolean enabled = false;
	
    /**
     * Definitions are bit flags, ORed into supportedDefinitions and tested with &, so 3 means SD
     * and HD, and 7 means all three.
     */
    protected static final int DEFINITION_UNKNOWN = 0;
    protected static final int DEFINITION_SD  = 1;
    protected static final int DEFINITION_HD  = 2;
    protected static final int DEFINITION_SHD = 4;
	
	protected final String userAgent = "Mozilla/5.0 (Windows NT 6.1; rv:8.0) Gecko/20100101 Firefox/8.0";
	protected final String accept = "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8";
	protected final String acceptLanguage = "zh-cn,zh;q=0.5";
	protected final String acceptCharset = "GB2312,utf-8;q=0.7,*;q=0.7";
	protected final String acceptEncoding = "gzip, deflate";
	protected final String connection = "keep-alive";
	
	protected String url = "";
	/**
	 * Holds the resolved playable URLs; after refresh it may hold a single local list-file URL
	 * instead.
	 */
	protected List<String> urlList = new ArrayList<String>();
	protected boolean success = false;
	protected String lastMessage = "";
	
	private String localUrl = "";
	private String localPath = "";
	private boolean finished = false;
	/**
	 * Starts at SHD and is overwritten by selectDefinition or adjustDefinition with the definition
	 * actually chosen.
	 */
	protected int definition = DEFINITION_SHD;
	protected int supportedDefinitions = DEFINITION_UNKNOWN;
	
	/**
	 * Raw map whose String keys are serialized by paramsToJson and emptied by reset.
	 */
	protected Map params = new HashMap();
	/**
	 * Mirrors the fresh flag of the cache item used by selectDefinition; false whenever the cache
	 * was not used.
	 */
	protected boolean cached = false;
	
	/**
	 * Adds the prefix only when level is at least 15 and the flag is on; for example level 14
	 * returns url unchanged.
	 */
	protected static String prefixForLevel(int level, String url) {
		return (level >= 15 ? (UrlRequestBase.isEnabled() ? "HiMediaPlayer@" : "") : "") + url;
	}
	
	protected static String prefixForSdk(String url) {
		int level = getSdkVersion();
		return (level >= 15 ? (UrlRequestBase.isEnabled() ? "HiMediaPlayer@" : "") : "") + url;
	}
	
	protected static String prefixForMk(String url) {
		int level = getSdkVersion();
		return (level >= 15 ? (UrlRequestBase.isEnabled() ? "MkMediaPlayer@" : "") : "") + url;
	}
	
	/**
	 * Build.VERSION.SDK is a string; an unparseable value yields 0, which suppresses every prefix.
	 */
	protected static int getSdkVersion() {
        String sdk = Build.VERSION.SDK;
        int level = 0;
        try {
        	level = Integer.parseInt(sdk);	
        } catch (Exception e) {
        }
        return level;
	}
	
	/**
	 * Uses timeOut milliseconds for both connect and socket reads. Returns the body with each line
	 * ended by \r\n, or null for an invalid URL, a non-200 status or any exception. The reader
	 * uses the platform default charset.
	 */
	protected static String fetchPage(String url, int timeOut) {
		String body = null;
		HttpClient httpclient = null;
        try{
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeOut);
            HttpConnectionParams.setSoTimeout(httpParameters, timeOut);
            httpclient = new DefaultHttpClient(httpParameters);
            
            StringBuilder builder = new StringBuilder();
            if (AppUtils.isValidUrl(url)) {
            	HttpGet httpGet = new HttpGet(url);
	            HttpResponse response = httpclient.execute(httpGet);
	            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)  {
	            	 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	            	 String line = reader.readLine();
	                 while(line != null) {
	                	 builder.append(line + "\r\n");
	                	 line = reader.readLine();
	                 }
	                 body = builder.toString();
	            } else {
	            	Log.e("RequestBase", "Download Failed, link=[" + url + "]");
	            }
            }
        }catch(Exception ex){
            Log.e("RequestBase", "Download Link File Error : " + ex.getMessage());
        } finally {
        	try {
        		if (httpclient != null) {
        			// A new client is built per call, so its connection manager is shut down here
        			// every time, even after an exception.
        			httpclient.getConnectionManager().shutdown();
        			httpclient = null;
        		}
        	} catch (Exception e) {
        	}
        }
        
        return body;
	}
	
	/**
	 * Sends the given Cookie header with 20 s timeouts and decodes the body as UTF-8. Lines are
	 * joined with no separator, unlike fetchPage. Returns null on a non-200 status or an error.
	 */
	protected static String fetchWithCookie(String url, String cookie) {
        String body = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try{
        	urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
        	urlConnection.setConnectTimeout(20000);
        	urlConnection.setReadTimeout(20000);
        	urlConnection.setRequestProperty("Cookie", cookie);
        	if (HttpStatus.SC_OK ==urlConnection.getResponseCode()) {
                StringBuilder sb = new StringBuilder();
                String line;
                reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                body = sb.toString();
             }
        	
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("Download Link File Error : " + e.getMessage()+"["+url+"]");
        } finally {
        	closeConnection(reader, urlConnection);
        }
        
        return body;
	}
	
	/** Closes the reader, if one was opened, and then the connection; a failing close is ignored. */
	private static void closeConnection(BufferedReader reader, HttpURLConnection urlConnection) {
		try {
			if (reader != null) {
				reader.close();
			}
		} catch (IOException e) {
		}
		if (urlConnection != null) {
			urlConnection.disconnect();
		}
	}

	/**
	 * Like fetchWithCookie but decodes with the caller's charset and sends a browser User-Agent;
	 * an unknown charset name raises inside the try and gives null.
	 */
	public static String fetchWithCharset(String url, String charset) {
        String body = null;
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try{
        	urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
        	urlConnection.setConnectTimeout(20000);
        	urlConnection.setReadTimeout(20000);
        	urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; WOW64; Trident/5.0)");
        	
        	int responseCode = urlConnection.getResponseCode();
        	System.out.println(responseCode);
        	if (HttpStatus.SC_OK == responseCode) {
        		StringBuilder sb = new StringBuilder();
        		reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),charset));
                String line = null;
                while((line = reader.readLine()) != null) {
                	sb.append(line);
                }
                body = sb.toString();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	System.out.println("Download Link File Error : " + e.getMessage()+"["+url+"]");
        } finally {
        	closeConnection(reader, urlConnection);
        }
        
        return body;
	}
	
	/**
	 * POSTs params as a UTF-8 form body (UrlEncodedFormEntity expects name/value pairs) with 15 s
	 * timeouts. A null list sends an empty body. The result keeps \r\n line ends like fetchPage,
	 * or is null on failure.
	 */
	protected static String postForm(String url, List params) {
		
        String body = null;
		HttpClient httpclient = null;
        try{
        	
            BasicHttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 15 * 1000);
            HttpConnectionParams.setSoTimeout(httpParameters, 15 * 1000);
            
            httpclient = new DefaultHttpClient(httpParameters);
            
            StringBuilder builder = new StringBuilder();
            
        	HttpPost httpPost = new HttpPost(url);
        	
        	if (params != null) {
        		httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        	}
	        HttpResponse response = httpclient.execute(httpPost);
	        int statusCode = response.getStatusLine().getStatusCode();
	        if(statusCode == HttpStatus.SC_OK)  {
	        	 BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        	 String line = reader.readLine();
	             while(line != null) {
	            	 builder.append(line + "\r\n");
	            	 line = reader.readLine();
	             }
	             body = builder.toString();
	        } else {
	        	Log.e("RequestBase", "Download Failed, link=[" + url + "]");
	        }
            
        }catch(Exception ex){
            Log.e("RequestBase", "Download Link File Error : " + ex.getMessage());
        } finally {
        	try {
        		if (httpclient != null) {
        			httpclient.getConnectionManager().shutdown();
        			httpclient = null;
        		}
        	} catch (Exception e) {
        		
        	}
        }
        return body;
	}
	
	/**
	 * Makes up to times jsoup GETs, repeating only while get returns null. An IOException ends the
	 * loop at once with null, and times of 0 or less returns null without a request.
	 */
	protected static Document requestWithRetry(String link, int times){
		Document document= null;
		while(times-->0){
			Connection request=HttpConnection.connect(link);
			request.timeout(15*1000);//设置超时
			try {
				document=request.get();
				if(document!=null){
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
				document=null;
				break;
			}
		}
		return document;
	}
	
	/**
	 * Starts at the first '{' and counts nested braces from index 1 until the matching '}'. For
	 * example "x{a{b}c}d" gives "{a{b}c}". Braces inside JSON strings are counted too. Returns
	 * null when there is no '{' or no matching close.
	 */
	protected static String extractJsonObject(String value) {
		boolean isValid = value.contains("{");
		try {
			if (isValid) {
				value = value.substring(value.indexOf("{"));
				int len = 0;
				int index = 1;
				int keysPairNum = 0;
				char ch;
				while (index < value.length()) {
					ch = value.charAt(index);
					if (ch == '}') {
						if (keysPairNum > 0) {
							keysPairNum--;
						} else {
							len = index;
							break;
						}
					} else if (ch == '{') {
						keysPairNum++;
					}
					index++;
				}
				
				// len stays 0 only when no match was found, because the scan starts at index 1.
				if (len > 0) {
					value = value.substring(0, len + 1);
					return value;
				}
			}
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Makes one GET with a 3 s connect timeout and returns the Location value of a 301/302
	 * response. It returns null for a null, empty or path-relative url, a 200, any other status,
	 * or an error.
	 */
	private String resolveRedirect(String url, Map headers) {
		HttpClient httpClient;
		HttpGet httpGet;
		HttpResponse httpResponse;
		
		Header locationHeaders[] = null;
		String location = null;
		
		if (url == null || url.length() <= 0 || url.startsWith("/"))
			return null;
		
        BasicHttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
        
        httpClient = new DefaultHttpClient(httpParameters);
        
        ((DefaultHttpClient)httpClient).setRedirectHandler(this);
        httpGet = new HttpGet(url);
        // Header names and values are cast to String, so the map must hold only strings.
        if (headers != null && headers.size() > 0) {
        	Iterator iterator = headers.keySet().iterator();
        	String key;
        	while (iterator.hasNext()) {
        		key = (String) iterator.next();
        		httpGet.addHeader(key, (String) headers.get(key));
        	}
        }
        try {
	        httpResponse = httpClient.execute(httpGet);
	        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	        	location = null;
	        } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY 
	        		|| httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
	        	locationHeaders = httpResponse.getHeaders("location");
	        	location = locationHeaders.length > 0 ? locationHeaders[0].getValue() : null;
	        }
        } catch (Exception ex) {
        	Log.e("RequestBase", "Download Link File Error : " + ex.getMessage());
        } finally {
        	httpClient.getConnectionManager().shutdown();
        }
        
        return location;
	}
	
	/**
	 * Follows hops until resolveRedirect yields null, an empty string or an already visited URL,
	 * then returns the last URL reached.
	 */
	protected final String resolveAllRedirects(String url, Map headers) {
		String location;
		// Remembering every URL seen stops cycles, for example A→B→A ends at B.
		Set visited = new HashSet();
		visited.add(url);
		// The loop ends with url at the last reachable hop, or the original url when the first
		// request does not redirect.
		while ((location = resolveRedirect(url, headers)) != null && location.length() > 0) {
			if (!visited.add(location)) {
				break;
			}
			url = location;
		}
		return url;
	}
	
	/**
	 * Always declining makes resolveRedirect see each hop itself.
	 */
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return false;
	}

	public URI getLocationURI(HttpResponse response, HttpContext context) {
		response.getStatusLine().getStatusCode();
		return null;
	}
	
	// Returns the value of the named cookie, read up to the next ';'
	protected static String extractCookie(String cookies, String name) {
		// The plain "name=" form is tried before "name =". The value must end with ';'; otherwise
		// indexOf gives -1, substring throws, and the catch returns null.
		try {
			String key = name + "=";
			String spacedKey = name + " =";
			if (cookies.contains(key)) {
				String value = cookies.substring(cookies.indexOf(key) + key.length());
				return value.substring(0, value.indexOf(";")).trim();
			}
			if (cookies.contains(spacedKey)) {
				String value = cookies.substring(cookies.indexOf(spacedKey) + spacedKey.length());
				return value.substring(0, value.indexOf(";")).trim();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes "key=value" together with a following '&', then trims a trailing '&' or '?'. For
	 * example, removing duration from "h/p?duration=5&size=9" gives "h/p?size=9". Removing size
	 * from that then gives "h/p".
	 */
	private static String removeParam(String key, String target) {
		try {
			key += "=";
			if (target.contains(key)) {

				String param = target.substring(target.indexOf(key));
				if (param.contains("&")) {
					param = param.substring(0, param.indexOf("&"));
				}

				// Taking the '&' along keeps the next parameter from being left behind a doubled
				// or leading separator.
				if (target.contains(param + "&")) {
					param = param + "&";
				}

				String head = target.substring(0, target.indexOf(param));
				String tail = target.substring(target.indexOf(param)
						+ param.length());
				if (tail.length() > 0) {
					target = head + tail;
				} else {
					target = head;
				}

				if (target.endsWith("&")) {
					target = target.substring(0, target.length() - 1);
				}

				if (target.endsWith("?")) {
					target = target.substring(0, target.length() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return target;
	}
	
	/**
	 * Returns the text between "key=" and the next '&' or the end. For example, duration in
	 * "p?duration=5&size=9" gives "5". Returns null when the key is absent.
	 */
	private static String extractParam(String key, String target) {
		try {
			key += "=";
			if (target.contains(key)) {
	
				String param = target.substring(target.indexOf(key));
				if (param.contains("&")) {
					param = param.substring(0, param.indexOf("&"));
				}
				return param.substring(key.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	protected static boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * Resets the flag first, then turns it on only if the chip model matches a ChipModels entry
	 * case-insensitively. A null or empty model leaves it off.
	 */
	public static void updateEnabledFlag() {
		String model = AppUtils.getChipModel();
		UrlRequestBase.enabled = false;
		if (model != null && model.length() != 0) {
			for (String validModel : ChipModels.CHIP_MODELS) {
				if (validModel.equalsIgnoreCase(model)) {
					UrlRequestBase.enabled = true;
					break;
				}
			}
		}
	}
	
	// Writes the sliced URLs into a local list file and replaces the URL list with its local URL
	private boolean refresh() {

		StringBuilder linkFileBuilder = new StringBuilder();
		
		int size = urlList.size();
		String downUrl;
		String paramDuration;
		String paramSize;
		String param;
		// Only lists of at least two URLs whose first carries duration= are rewritten; otherwise
		// the list is left as is and the method reports success.
		if (size < 2 || !(urlList.get(0).contains("duration="))) {
			finished = true;
			return true;
		}
		localPath = "/var/slice_special_file";
		localUrl = "http://slice.vendor.example" + localPath;
		// The file is "num:N", then for each segment a "url:..." line and either
		// "duration:D&size:S" or "duration:D". For example "a?duration=5&size=9" becomes "url:a"
		// and "duration:5&size:9".
		linkFileBuilder.append("num" + ":" + size + "\n");
		for (int i = 0; i < size; i++) {
			downUrl = urlList.get(i);
			
			paramDuration = extractParam("duration", downUrl);
			
			paramSize = extractParam("size", downUrl);
			downUrl = removeParam("duration", downUrl);
			downUrl = removeParam("size", downUrl);
			
			param = (paramSize != null && paramSize.length() > 0) ? 
					("duration" + ":" + paramDuration + "&" + "size" + ":" + paramSize + "\n") 
					: ("duration" + ":" + paramDuration + "\n");
			
	        linkFileBuilder.append("url" + ":" + downUrl + "\n");
	        linkFileBuilder.append(param);
		}
		
		try {
			// Each call overwrites the same file; a write failure clears success and leaves
			// urlList untouched.
			FileWriter writer = new FileWriter(localPath);
			writer.write(linkFileBuilder.toString().toCharArray(), 0, linkFileBuilder.toString().length());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
			return false;
		}
		
		// After a write, the player gets the single local URL in place of the segment list.
		urlList.clear();
		urlList.add(localUrl);
		return true;
	}
	
	public final int getSupportedDefinitions() {
		return supportedDefinitions;
	}

	public final void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * Clearing the list here keeps results of the previous url from leaking into the next request.
	 */
	public final void setUrl(String url) {
		this.url = url;
		urlList.clear();
	}

	/**
	 * The base version only post-processes: it returns false unless a subclass already set
	 * success. refresh's result is not checked, but a write failure clears success, so the
	 * returned value still reflects it.
	 */
	public boolean doRequest(int netType) {
		if (!success)
			return false;
		if (enabled)
			refresh();
		return success;
	}
	
	public final int getDefinition() {
		return definition;
	}

	/**
	 * Uses the UrlCache entry for url. The requested definition wins if its flag is set. Otherwise
	 * SHD falls back to HD then SD, HD to SHD then SD, SD to HD then SHD, and zero flags or an
	 * unknown value go to SD. For example flags 5 (SD|SHD) with HD requested choose SHD. The
	 * chosen item's URLs then replace urlList.
	 */
	protected final boolean selectDefinition(int definition) {
		// SHD <--> HD <--> SD
		
		boolean ret = true;
		
		cached = false;
		
		UrlCacheEntry entry;
		UrlCacheItem item;
		List cachedUrls;
		int nextDefinition;
		
		entry = UrlCache.get(url);
		if (entry != null) {
			
			supportedDefinitions = entry.flags;

			if (entry.flags == DEFINITION_UNKNOWN) {
				Log.e(UrlCache.tag, "not support any definition");
				nextDefinition = DEFINITION_SD;
			} else if ((entry.flags & definition) > 0) {
				Log.i(UrlCache.tag, "your definition supported");
				nextDefinition = definition;
			} else if (definition == DEFINITION_SHD) {
				if ((entry.flags & DEFINITION_HD) > 0) {
					Log.i(UrlCache.tag, "shd -> hd");
					nextDefinition = DEFINITION_HD;
				} else {
					Log.i(UrlCache.tag, "shd -> sd");
					nextDefinition = DEFINITION_SD;
				}
			} else if (definition == DEFINITION_HD) {
				if ((entry.flags & DEFINITION_SHD) > 0) {
					Log.i(UrlCache.tag, "hd -> shd");
					nextDefinition = DEFINITION_SHD;
				} else {
					Log.i(UrlCache.tag, "hd -> sd");
					nextDefinition = DEFINITION_SD;
				}
			} else if (definition == DEFINITION_SD) {
				if ((entry.flags & DEFINITION_HD) > 0) {
					Log.i(UrlCache.tag, "sd -> hd");
					nextDefinition = DEFINITION_HD;
				} else {
					Log.i(UrlCache.tag, "sd -> shd");
					nextDefinition = DEFINITION_SHD;
				}
			} else {
				Log.e(UrlCache.tag, "unknown -> sd");
				nextDefinition = DEFINITION_SD;
			}
			
			this.definition = nextDefinition;
			
			// A missing item or an empty URL list falls through to the reset below.
			item = entry.findItem(this.definition);
			if (item != null) {
				cachedUrls = item.urls;
				if (cachedUrls != null && cachedUrls.size() > 0) {
					urlList.clear();
					urlList.addAll(cachedUrls);
					success = true;
					cached = item.fresh;
					return ret;
				}
			} else {
				Log.e("URLCache", "cache not ready");
			}
		}
		
		// Any cache miss clears both definition fields and success, so the caller must resolve
		// URLs by itself.
		this.supportedDefinitions = DEFINITION_UNKNOWN;
		this.definition = DEFINITION_UNKNOWN;
		success = false;
		
		return false;
	}
	
	/**
	 * Applies the same fallback order as selectDefinition but to supportedDefinitions, without the
	 * cache. For example supported HD (2) turns SD or SHD into HD. A requested value matching no
	 * flag and no branch leaves definition unchanged.
	 */
	protected final int adjustDefinition(int definition) {
		
		if (this.supportedDefinitions == DEFINITION_UNKNOWN) {

			this.definition = DEFINITION_SD;
			
		} else if ((this.supportedDefinitions & definition) > 0) {

			this.definition = definition;
			
		} else if (definition == DEFINITION_SD) {

			if ((this.supportedDefinitions & DEFINITION_HD) > 0) {
				this.definition = DEFINITION_HD;
			} else {
				this.definition = DEFINITION_SHD;
			}
			
		} else if (definition == DEFINITION_HD) {

			if ((this.supportedDefinitions & DEFINITION_SHD) > 0) {
				this.definition = DEFINITION_SHD;
			} else {
				this.definition = DEFINITION_SD;
			}
			
		} else if (definition == DEFINITION_SHD) {

			if ((this.supportedDefinitions & DEFINITION_HD) > 0) {
				this.definition = DEFINITION_HD;
			} else {
				this.definition = DEFINITION_SD;
			}
			
		}
		
		return this.definition;
	}
	
	/**
	 * Builds a JSON array of {"k": key, "v": value} objects in HashMap iteration order, which has
	 * no fixed order. Returns null for an empty map or a JSON error.
	 */
	public final String paramsToJson() {
		
		if (this.params.size() == 0) {
			return null;
		}
		
		try {
			JSONArray paramsArray = new JSONArray();
			String key;
		
			Set keySet = this.params.keySet();
			Iterator iter = keySet.iterator();
			
			JSONObject paramObject;
			while (iter.hasNext()) {
				key = (String) iter.next();
				paramObject = new JSONObject();
				paramObject.put("k", key);
				paramObject.put("v", params.get(key));
				paramsArray.put(paramObject);
			}
			
			return paramsArray.toString();
			
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	 * Returns the live list, so changes by the caller affect this request's state.
	 */
	public final List getUrlList() {
		return urlList;
	}
	
	public final boolean isSuccess() {
		return success;
	}
	
	/**
	 * Clears only urlList and params; success, definition and supportedDefinitions must be set by
	 * the caller.
	 */
	protected final void reset() {
		this.urlList.clear();
		this.params.clear();
	}
}
