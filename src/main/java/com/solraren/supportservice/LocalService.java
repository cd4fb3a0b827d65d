/*
 * Background service that loads the region list, looks up the device's ip, location and weather,
 * and rebroadcasts account events as intents. onStart initialises everything once per instance. It
 * parses the bundled region XML into provinces and cities, finds a settings package context to
 * read a saved city code from, and starts a network checker. It then queues message 257 on its
 * handler. Requests go through the AccountHelper with reply ids 1 (ip), 2 (location) and 3
 * (weather), and each one sent adds to pendingRequests. Clients reach the service through the
 * binder returned by onBind.
 */
package com.solraren.supportservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.solraren.accountsys.AccountListener;
import com.solraren.accountsys.AccountManager;
import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;
import com.solraren.common.NetworkChecker;
import com.solraren.common.NetworkStatus;
import com.solraren.common.ResultCallback;
import com.solraren.tv.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LocalService extends Service implements AccountListener, ResultCallback {
	public static final String BOOKING_CHANGED_ACTION = "com.solraren.supportservice.LocalService.BookingChanged";
	public static final String FAVOR_CHANGED_ACTION = "com.solraren.supportservice.LocalService.FavorChanged";
	public static final String RECORD_CHANGED_ACTION = "com.solraren.supportservice.LocalService.RecordChanged";
	public static final String USERINFO_CHANGED_ACTION = "com.solraren.supportservice.LocalService.UserInfoChanged";
	public static final String LOCATION_CHANGED_ACTION = "com.solraren.supportservice.LocalService.LocationChanged";
	public static final String WEATHER_CHANGED_ACTION = "com.solraren.supportservice.LocalService.WeatherChanged";
	private static final String KEY_REGION_CODE = "REGION_CITY_CODE";
	private static final String TAG="LocalService";
	
	String weatherUrl = "http://service.example:8080/uvs/mikan/weather";
	String ipUrl = "http://iframe.ip138.com/ic.asp";
	String locationUrl = "http://ip.taobao.com/service/getIpInfo.php";

	String deviceKey = null;
	String location = null;
	String cityCode = "";
	String weatherInfo = "";
	String ip = "";
	String ipInfo = "";

	boolean ipLookupDone = false;

	AccountHelper helper = null;

	private Context settingsContext = null;

	int pendingRequests = 0;
	BookingEventManager eventManager = null;

	private NetworkChecker networkChecker = null;

	static void noOp() {
	}
	
	/**
	 * Each item's text is "code:name". An item with no colon makes substring(0, -1) throw. An
	 * empty item has no first child and throws too. Either failure escapes into the catch in
	 * onStart.
	 */
	private void parseEntries(NodeList node, List lst){
		RegionEntry rinfo;
		int i;

		for(i = 0; i < node.getLength(); i++){
			Node n = node.item(i);
			if("item".equalsIgnoreCase(n.getNodeName())){
				// item text format: <code>:<name>
				String val = n.getFirstChild().getNodeValue();
				int p = val.indexOf(":");
				String id = val.substring(0, p);
				String txt = val.substring(p+1);
				
				// Codes of a length other than nine are always kept, and nine-digit codes only
				// when they end in 00 or 01. For example, "123456700" and "1234" are kept, but
				// "123456705" is dropped.
				if(id.length() != 9 || id.endsWith("00") || id.endsWith("01")){
					rinfo = new RegionEntry(this);
					rinfo.code = id;
					rinfo.name = txt;
					lst.add(rinfo);
				}
			}
		}
	}
	
	List provinces = new ArrayList();
	List cities = new ArrayList();

	/**
	 * Returns the saved region code, or null when it is missing, empty or unreadable. A null
	 * settingsContext also ends up as null through the catch.
	 */
	final String loadCityCode(){
		String code = null;

		try{
			SharedPreferences pref = settingsContext.getSharedPreferences("region_info", MODE_WORLD_READABLE);
			code = pref.getString(KEY_REGION_CODE, null);
			
			if(code == null || code.length() == 0){
				code = null;
			}
		}catch(Exception e){
		}
		
		return code;
	}
	
	/**
	 * Returns the text between the first '[' and the next ']'. For example, "a[b]c" gives "b".
	 * With no '[', indexOf gives -1, so the search starts at 0 and "x]y" gives "x". With no ']'
	 * afterwards, substring throws and "" is returned.
	 */
	static final String extractBracketed(String txt){
		String r = "";
		int p1,p2;

		try{
			p1 = txt.indexOf("[") + 1;
			txt = txt.substring(p1);
			p2 = txt.indexOf("]");
			r = txt.substring(0, p2);
		}catch(Exception e){
		}
		
		return r;
	}

	/**
	 * A non-"0" code gives a fixed placeholder. Otherwise the five data fields are joined with no
	 * separators. Any parse error, including a missing field, returns "".
	 */
	static String parseLocation(String jsonStr) {
		String location = "";
		
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			if(!"0".equals(jsonObj.getString("code"))){
				location = "未知";
			}else{
			// 国家
				JSONObject dObj = jsonObj.getJSONObject("data");
				String country = dObj.getString("country");
				String region = dObj.getString("region");
				String city = dObj.getString("city");
				String county = dObj.getString("county");
				String isp = dObj.getString("isp");
	
				location = country + region + city + county + isp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return location;
	}

	// Only checks the text when an ip has already been obtained; '*' is accepted as a wildcard part.
	static boolean isIpAddress(LocalService service, String text) {
		return service.ip != null && service.ip.length() > 0
				? Pattern.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$")
				.matcher(text).matches() : false;
	}

	/**
	 * Failures are printed and swallowed, so callers never see a broadcast error.
	 */
	final void broadcastAction(String action) {
		Intent intent;
		try {
			intent = new Intent(action);
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Finds the province whose name matches, then a city of that province whose name matches.
	static String findCityCode(LocalService service, String name) {
		if (name == null || name.length() == 0) {
			return null;
		}

		String provinceCode = null;
		for (Iterator it = service.provinces.iterator(); it.hasNext();) {
			RegionEntry entry = (RegionEntry) it.next();
			// Matching is by substring in either direction, and the first province in XML order
			// wins.
			if (name.contains(entry.name) || entry.name.contains(name)) {
				provinceCode = entry.code;
				break;
			}
		}

		if (provinceCode == null) {
			return null;
		}

		for (Iterator it = service.cities.iterator(); it.hasNext();) {
			RegionEntry entry = (RegionEntry) it.next();
			// A city must start with the province's code. For example, under province "12" only
			// codes like "1201..." are considered.
			if (entry.code.startsWith(provinceCode)
					&& (name.contains(entry.name) || entry.name.contains(name))) {
				return entry.code;
			}
		}

		return null;
	}

	/**
	 * Before onStart creates the helper, no request is sent and pendingRequests stays unchanged.
	 */
	static void requestIp(LocalService service) {
		Log.i(TAG, "getting ip...");
		if (service.helper != null) {
			service.helper.request(service.handler, service.ipUrl, 1, 1);
			service.pendingRequests++;
		}
	}

	static void requestLocation(LocalService service) {
		Log.i(TAG, "getting location...");
		if (service.helper != null) {
			service.helper.request(service.handler,
					AppUtils.setUrlParam(service.locationUrl, "ip", service.ip), 2, 1);
			service.pendingRequests++;
		}
	}

	// Weather of the city code set in the settings, else of the city found from the ip; the reply
	// comes back under id 3.
	static void requestWeather(LocalService service) {
		Log.i(TAG, "getting weather...");
		if (service.helper != null) {
			// An empty or null cityCode falls back to location, which starts as null.
			String code = (service.cityCode != null && service.cityCode.length() > 0)
					? service.cityCode : service.location;
			service.helper.request(service.handler,
					AppUtils.setUrlParam(service.weatherUrl, "code", code), 3, 1);
			service.pendingRequests++;
		}
	}

	static void setIpLookupDone(LocalService service) {
		service.ipLookupDone = true;
	}

	static void resetPendingRequests(LocalService service) {
		service.pendingRequests = 0;
	}

	Handler handler = new LocalServiceHandler(this);

	@Override
	public final void onResult(NetworkStatus stat) {
		// Only a connection while the ip lookup is still unfinished restarts it. Once ipLookupDone
		// is set, network changes are ignored.
		if (stat == NetworkStatus.NETWORK_STAT_CONNECTED) {
			if (!ipLookupDone) {
				pendingRequests = 0;

				// restart the ip lookup
				handler.removeMessages(257);
				handler.sendEmptyMessage(257);
			}
		}
	}
	
	@Override
	public final boolean onEvent(int event, Object param){
		int i;

		switch(event){
			case 4098: // account status changed
				// param must be an Integer, and a null param throws NullPointerException during
				// unboxing.
				i = (Integer)param;
				if(1 == i){
					broadcastAction(USERINFO_CHANGED_ACTION);
				}
				break;
			case 4128: // favorites changed
				broadcastAction(FAVOR_CHANGED_ACTION);
				break;
			case 4144: // records changed
				Log.e(TAG, "onAccountMessage--->record changed");
				broadcastAction(RECORD_CHANGED_ACTION);
				break;
			default:
				break;
		}
		
		// Always returns false, whatever the event.
		return false;
	}

	private final LocalServiceStub binder = new LocalServiceBinder(this);

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		// A non-null helper marks the service as initialised, so later starts skip the whole
		// setup.
		if (helper == null) {
			Log.d(TAG, "[LocalService]-------------STARTTTTTTTTTTTTTTTTTTTTTTTTTT");

			AccountManager.getInstance(this).startServices();
			AccountManager.getInstance().addListener(this);

			eventManager = BookingEventManager.getOrCreate(this);

			helper = new AccountHelper();
			helper.start();

			deviceKey = AppSettings.getPublicKey();

			// The region XML must parse. Any failure, including a malformed item, is rethrown as a
			// RuntimeException out of onStart.
			InputStream is = getResources().openRawResource(R.raw.region_info);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			Element root;

			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document doc = db.parse(is);
				root = doc.getDocumentElement();

				NodeList node = root.getElementsByTagName("province");
				if(node != null && node.getLength() > 0){
					for(int i = 0; i < node.getLength(); i++){
						parseEntries(node.item(i).getChildNodes(), provinces);
					}
				}
				node = root.getElementsByTagName("city");
				if(node != null && node.getLength() > 0){
					for(int i = 0; i < node.getLength(); i++){
						parseEntries(node.item(i).getChildNodes(), cities);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Parse XML File Error : " + e.getMessage());
				throw new RuntimeException(e);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
				}
			}
			
			// The first settings package is tried before the second, and the first context
			// obtained wins. Failures just leave settingsContext null.
			try {
				Context ctx = createPackageContext("com.uniview.isettings",
						Context.CONTEXT_INCLUDE_CODE
								| Context.CONTEXT_IGNORE_SECURITY);

				if (ctx != null) {
					settingsContext = ctx;
				}
			} catch (Exception e) {
			}

			if (settingsContext == null) {
				try {
					Context ctx = createPackageContext("com.uniview.csettings",
							Context.CONTEXT_INCLUDE_CODE
									| Context.CONTEXT_IGNORE_SECURITY);

					if (ctx != null) {
						settingsContext = ctx;
					}
				} catch (Exception e) {
				}
			}
			
			// Without a settings context, cityCode stays "" and no message 260 is scheduled.
			if(settingsContext != null){
				cityCode = loadCityCode();
				// check the city code for changes later
				handler.sendEmptyMessageDelayed(260, 10000);
			}

			// ipLookupDone and pendingRequests are reset before message 257 is queued, so the
			// lookup starts from a clean state.
			ipLookupDone = false;

			networkChecker = new NetworkChecker(this);
			networkChecker.setListener(this);

			pendingRequests = 0;			
			
			// Removing queued copies first keeps a single message 257 pending.
			handler.removeMessages(257);
			handler.sendEmptyMessage(257);
		}
	}
}
