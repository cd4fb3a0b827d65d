/*
 * Keeps one weather manager per process that loads a region tree from an XML resource, matches a
 * place string to an area code, and fetches and parses forecasts for that code. The object is
 * itself a thread: run gives it a Looper and a WeatherMessageHandler, and requestWeather posts
 * delayed fetch messages to that handler. The handler builds the URL from the current areaCode,
 * the AccountHelper fetcher posts the response back to it, and parseForecast turns it into maps in
 * forecasts before listeners are told. areaCode, forecasts and listeners are touched from both the
 * caller's thread and the looper thread.
 */
package com.solraren.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AccountHelper;
import com.solraren.common.PreferenceStore;
import com.solraren.tv.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 天气管理器
 */
public final class WeatherManager extends Thread {

	/**
	 * Same value WeatherMessageHandler treats as a fetch: it builds the URL and calls the fetcher.
	 */
	private final int MSG_FETCH = 0x00000100;
	private final int MSG_PARSE = 0x00000101;

	/**
	 * Created by getInstance and cleared by release, so a later getInstance builds and starts a
	 * fresh manager.
	 */
	private static WeatherManager instance = null;

	/**
	 * Assigned on the worker thread inside run, so it stays null until that thread has started;
	 * requestWeather waits for it.
	 */
	WeatherMessageHandler handler = null;
	/**
	 * provinceName, cityName and districtName hold the levels matched by the last matchArea call,
	 * null where nothing matched.
	 */
	private String provinceName = null;
	private String cityName = null;
	private String districtName = null;
	/**
	 * Read when a fetch runs; requestWeather, setAreaCode, matchArea and refresh all overwrite it,
	 * and the last write before the fetch wins.
	 */
	private String areaCode = null;
	private String placeName = null;
	/**
	 * Filled once by loadRegions; an empty list is what triggers loading.
	 */
	private List provinces = new ArrayList();
	/**
	 * Parallel with cityCodes: the entry at index n of one pairs with index n of the other.
	 */
	private List cityNames = new ArrayList();
	private List cityCodes = new ArrayList();
	/**
	 * One map per forecast day, keyed imge1, imge2, temp1, temp2, wind1, wind2, power1, power2,
	 * week and date.
	 */
	List forecasts = new ArrayList();
	/**
	 * 32 drawables indexed by the numeric imge1 value; getIcon falls back to index 30.
	 */
	private int[] iconIds = { R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11,
			R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17,
			R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a23,
			R.drawable.a24, R.drawable.a25, R.drawable.a26, R.drawable.a27, R.drawable.a28, R.drawable.a29,
			R.drawable.a30, R.drawable.a31 };

	List listeners = new ArrayList();
	AccountHelper fetcher = null;

	private PreferenceStore preferences = null;

	/**
	 * Creates the manager and starts its thread on the first call; later calls return the same
	 * object until release clears it.
	 */
	public static WeatherManager getInstance() {
		if (instance == null) {
			instance = new WeatherManager();
			instance.start();
		}
		return instance;
	}

	/**
	 * Runs before getInstance starts this thread, so the fetcher exists before any fetch message
	 * is handled.
	 */
	private WeatherManager() {
		fetcher = new AccountHelper();
		fetcher.start();
	}

	/**
	 * Returns begDate shifted by days in the M月d日 pattern; any exception yields an empty string.
	 */
	private static String formatDate(Date begDate, int days) {
		String str = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("M月d日");
			Calendar c = Calendar.getInstance();
			c.setTime(begDate);
			c.add(Calendar.DATE, days);

			Date date = c.getTime();
			str = sdf.format(date);
		} catch (Exception e) {
		}

		return str;
	}

	/**
	 * Returns null, after printing the stack trace, when str does not match formatter.
	 */
	private static Date parseDate(String str, String formatter) {

		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(formatter);

		try {
			date = sdf.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Expects an object f holding f0, a timestamp read as yyyyMMddhhmm, and array f1 with one
	 * object per day from that date. Entries are appended, not replaced, so the caller clears
	 * forecasts first. A missing f, f0 or f1 aborts the whole parse with a log line.
	 */
	public final void parseForecast(String response) {

		JSONObject jsObj = null;
		JSONObject jsItem = null;
		JSONArray jsArray = null;
		try {
			jsObj = new JSONObject(response).getJSONObject("f");
			jsArray = jsObj.getJSONArray("f1");
			// A null date leaves week empty for every day.
			Date date = parseDate(jsObj.getString("f0"), "yyyyMMddhhmm");

			for (int i = 0; i < jsArray.length(); i++) {
				jsItem = jsArray.getJSONObject(i);
				Map mForecast = new HashMap();
				String week = "";
				if (null != date) {
					String[] weekDays = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					// w counts from 0 for Sunday, matching weekDays; day i uses (w + i) % 7, e.g.
					// a Friday gives w 5 and day 2 gives 0, 周日.
					int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					if (w >= 0 && w <= 6) {
						week = weekDays[(w + 0 + i) % 7];
					}
				}
				String day = formatDate(date, 0 + i);
				// Week and date come from i, so if parseDay drops a day the later entries keep
				// their own labels.
				parseDay(jsItem, mForecast, week, day);

			}
		} catch (JSONException e) {

			Log.e("WeatherManager", "WeatherManager 获取天气信息失败");
			e.printStackTrace();
		}
	}

	/**
	 * Each first-value key takes its primary field and falls back to the paired second field when
	 * that is empty: imge1 fa/fb, temp1 fc/fd, wind1 fe/ff, power1 fg/fh. A missing field throws
	 * before the map is added, so a day is stored whole or not at all, and false is returned.
	 */
	private boolean parseDay(JSONObject jsItem, Map mForecast, String week, String day) {
		boolean success = false;
		try {
			if (jsItem.getString("fa").length() != 0) {
				mForecast.put("imge1", jsItem.getString("fa"));
			} else {
				mForecast.put("imge1", jsItem.getString("fb"));
			}

			mForecast.put("imge2", jsItem.getString("fb"));

			mForecast.put("temp2", jsItem.getString("fd"));
			if (jsItem.getString("fc").length() == 0) {
				mForecast.put("temp1", jsItem.getString("fd"));
			} else {
				mForecast.put("temp1", jsItem.getString("fc"));
			}

			if (jsItem.getString("fe").length() == 0) {
				mForecast.put("wind1", jsItem.getString("ff"));
			} else {
				mForecast.put("wind1", jsItem.getString("fe"));
			}

			mForecast.put("wind2", jsItem.getString("ff"));

			if (jsItem.getString("fg").length() == 0) {
				mForecast.put("power1", jsItem.getString("fh"));
			} else {
				mForecast.put("power1", jsItem.getString("fg"));
			}

			mForecast.put("power2", jsItem.getString("fh"));

			mForecast.put("week", week);
			mForecast.put("date", day);
			forecasts.add(mForecast);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("WeatherManager", "+这一天信息获取失败");
			success = false;
		}
		return success;
	}

	/**
	 * Finds the first province whose name occurs in place, then the first such city in it, then
	 * the first such district of that city, and returns the deepest match's code: district, else
	 * city, else province, else the empty string. Matching is a substring test, so list order
	 * decides between overlapping names. areaCode is set as a side effect unless nothing matches.
	 */
	private String matchArea(String place) {
		int i, j;
		String code = "";
		// Cleared first so refresh sees only this call's matches.
		provinceName = null;
		cityName = null;
		districtName = null;
		for (i = 0; i < provinces.size(); i++) {
			if (place.contains(((ProvinceNode) provinces.get(i)).getName())) {
				provinceName = ((ProvinceNode) provinces.get(i)).getName();
				code = areaCode = ((ProvinceNode) provinces.get(i)).getCode();
				String name;
				for (j = 0; j < ((ProvinceNode) provinces.get(i)).cities.size(); j++) {
					name = ((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).name;
					// For a name containing (, only the text before the first space is matched,
					// e.g. X (Y) matches on X; without a space the whole name is used.
					if (name.contains("(")) {
						try {
							String[] splits = name.split(" ");
							name = splits[0];
						} catch (Exception e) {
							Log.e("WeatherManager", "解析带（的地名出错");
						}

					}
					if (place.contains(name)) {
						// Stores the full name, bracketed part included, although matching used
						// the shortened one.
						cityName = ((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).name;
						code = areaCode = ((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).code;

						for (int k = 0; k < ((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).children
								.size(); k++) {
							String districtStr = ((CityNode) (((CityNode) (((ProvinceNode) provinces.get(i)).cities
									.get(j))).children.get(k))).name;
							if (districtStr.contains("(")) {
								try {
									String[] strs = districtStr.split(" ");
									districtStr = strs[0];
								} catch (Exception e) {
									Log.e("WeatherManager", "解析带（的地名出错");
								}

							}
							if (place.contains(districtStr)) {
								districtName = ((CityNode) (((CityNode) (((ProvinceNode) provinces.get(i)).cities
										.get(j))).children.get(k))).name;
								code = areaCode = ((CityNode) (((CityNode) (((ProvinceNode) provinces.get(i)).cities
										.get(j))).children.get(k))).code;

								return code;
							}
						}
						code = areaCode = ((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).code;

						return code;
					}
				}
				// A province matched but none of its cities did.
				code = areaCode = ((ProvinceNode) provinces.get(i)).getCode();
				return code;
			}
		}
		return code;
	}

	/**
	 * Uses imge1 of the first day: empty or above 31 picks iconIds[30], 0 to 31 index directly,
	 * e.g. 7 gives a7. Returns null when forecasts is empty or the value is negative or not a
	 * number, since those exceptions are swallowed.
	 */
	public final Bitmap getIcon(Context context) {

		Bitmap img = null;
		try {
			if (forecasts.size() != 0) {
				Resources res = context.getResources();
				String key = (String) ((Map) forecasts.get(0)).get("imge1");
				if (key.length() == 0) {
					img = BitmapFactory.decodeResource(res, iconIds[30]);
				} else {
					Integer value = Integer.valueOf(key);

					if (value > 31) {
						img = BitmapFactory.decodeResource(res, iconIds[30]);
					} else {
						img = BitmapFactory.decodeResource(res, iconIds[value]);
					}
				}
			}
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * Resolves place to its most specific matched name and code, stores them under ipPlace and
	 * ipSingle and requests weather; with no match, the fixed code paired with 北京 is stored and
	 * requested. A non-empty savedSingle is then requested too, and since requestWeather drops the
	 * still-pending fetch, normally only the saved code is fetched. Exceptions after region
	 * loading are swallowed.
	 */
	public final void refresh(Context context, String place) {
		if (null == provinces || provinces.size() == 0) {
			loadRegions(context);
		}

		try {
			// A new store is created on every call.
			preferences = new PreferenceStore(context);
			String code = matchArea(place);
			String city;
			if (null != districtName) {
				city = districtName;
			} else if (null != cityName) {
				city = cityName;
			} else if (null != provinceName) {
				city = provinceName;
			} else {
				city = "";
			}

			// city is never null here, so this checks that both a name and a code were found.
			if (null != city && 0 < city.length() && (null != code && 0 < code.length())) {
				preferences.setString("ipPlace", city);
				preferences.setString("ipSingle", code);
				requestWeather(context, code);
			} else {
				// 默认北京
				preferences.setString("ipPlace", "北京");
				preferences.setString("ipSingle", "101010100");
				requestWeather(context, "101010100");
			}

			String savedCode = preferences.getString("savedSingle");
			if (null != savedCode && 0 != savedCode.length()) {
				requestWeather(context, savedCode);
				areaCode = savedCode;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Listeners are called on the looper thread, not the caller's.
	 */
	public final void addListener(WeatherListener weatherListener) {
		listeners.add(weatherListener);
	}

	/**
	 * Null or empty codes are ignored, keeping the previous one.
	 */
	public final void setAreaCode(String areaCode) {
		if (null != areaCode && 0 < areaCode.length()) {
			this.areaCode = areaCode;
		}
	}

	/**
	 * Stops the fetcher and the looper, then clears the singleton. The steps share one try, so an
	 * exception, such as handler still being null, skips the rest and is swallowed.
	 */
	public final void release() {
		try {
			fetcher.release();
			fetcher = null;
			handler.removeCallbacksAndMessages(null);
			handler.getLooper().quit();
			handler = null;
			instance = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only while provinces is empty. Province items become ProvinceNodes, each city element's
	 * items go to the ProvinceNode at the same position, and each province's city list is then cut
	 * to top-level cities that hold the rest as children. A parse error is rethrown as
	 * RuntimeException, but nodes added before it remain, so a later call does not retry.
	 */
	public final void loadRegions(Context context) {

		if (provinces == null || provinces.size() == 0) {
			int i, j;
			// Cleared so a reload does not append duplicates to the flat lists.
			if (0 != cityNames.size() || 0 != cityCodes.size()) {
				cityNames.clear();
				cityCodes.clear();
			}
			InputStream stream = context.getApplicationContext().getResources()
					.openRawResource(R.raw.region_info);

			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder builder;
				builder = factory.newDocumentBuilder();

				Document document = builder.parse(stream);
				Element root = document.getDocumentElement();

				NodeList elements = root.getElementsByTagName("province");
				if (null != elements && elements.getLength() > 0) {
					for (i = 0; i < elements.getLength(); i++) {
						NodeList childrenNodes = elements.item(i).getChildNodes();
						List list = provinces;
						if (null != childrenNodes && childrenNodes.getLength() > 0) {
							for (j = 0; j < childrenNodes.getLength(); j++) {
								Node node = childrenNodes.item(j);
								if ("item".equals(node.getNodeName())) {
									ProvinceNode itemNode = new ProvinceNode(this);
									Node text = node.getFirstChild();
									// Item text is split at colons into code then name; text
									// without a colon throws on item[1].
									String[] item = text.getNodeValue().split(":");
									itemNode.setCode(item[0]);
									itemNode.setName(item[1]);
									list.add(itemNode);
								}
							}
						}
					}
				}

				elements = root.getElementsByTagName("city");
				int z;
				if (null != elements && elements.getLength() > 0) {
					// The z-th city element is paired with the z-th ProvinceNode, so both must be
					// listed in the same order; more city elements than provinces throws.
					for (z = 0; z < elements.getLength(); z++) {
						NodeList childrenNodes = elements.item(z).getChildNodes();

						for (j = 0; j < childrenNodes.getLength(); j++) {
							Node node = childrenNodes.item(j);
							if ("item".equals(node.getNodeName())) {
								CityNode itemNode = new CityNode(this);
								Node text = node.getFirstChild();
								String[] item = text.getNodeValue().split(":");
								itemNode.code = item[0];
								itemNode.name = item[1];
								((ProvinceNode) provinces.get(z)).cities.add(itemNode);
							}
						}
					}

					// 添加直辖市和特别行政区
					cityNames.add("北京");
					cityNames.add("上海");
					cityNames.add("天津");
					cityNames.add("重庆");
					cityNames.add("香港");
					cityNames.add("澳门");

					cityCodes.add("101010100");
					cityCodes.add("101020100");
					cityCodes.add("101030100");
					cityCodes.add("101040100");
					cityCodes.add("101320100");
					cityCodes.add("101330100");

					// Appended before filtering, so the flat lists also hold cities that later
					// become children.
					for (i = 0; i < provinces.size(); i++) {
						for (j = 0; j < ((ProvinceNode) provinces.get(i)).cities.size(); j++) {
							cityNames.add(((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).name);
							cityCodes.add(((CityNode) (((ProvinceNode) provinces.get(i)).cities.get(j))).code);
						}
					}

					// Keeps all cities for names ending in the six fixed names; otherwise those
					// with sub code 00 or 01, plus 七台河 in 黑龙江 and 承德 in 河北, minus the named
					// exclusions in 山西, 陕西, 湖南 and 广东. getSubCode needs codes of nine or more
					// characters, e.g. 101010100 gives 00.
					for (z = 0; z < provinces.size(); z++) {
						ProvinceNode itemProvinceNode = (ProvinceNode) provinces.get(z);
						List arrCodeStr2 = new ArrayList();
						for (i = 0; i < itemProvinceNode.cities.size(); i++) {
							if (itemProvinceNode.getName().endsWith("北京")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("上海")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("天津")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("重庆")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("香港")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("澳门")) {
								arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
							} else if (itemProvinceNode.getName().endsWith("黑龙江")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).name.equals("七台河")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
								}
							} else if (itemProvinceNode.getName().endsWith("河北")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).name.equals("承德")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
								}
							} else if (itemProvinceNode.getName().endsWith("山西")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									if (!((CityNode) itemProvinceNode.cities.get(i)).name.equals("离石")) {
										arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
									}
								}
							} else if (itemProvinceNode.getName().endsWith("陕西")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									if (!((CityNode) itemProvinceNode.cities.get(i)).name.equals("三原")
											&& !((CityNode) itemProvinceNode.cities.get(i)).name.equals("延长")) {
										arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
									}
								}
							} else if (itemProvinceNode.getName().endsWith("湖南")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									if (!((CityNode) itemProvinceNode.cities.get(i)).name.equals("赫山区")) {
										arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
									}
								}
							} else if (itemProvinceNode.getName().endsWith("广东")) {
								if (((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									if (!((CityNode) itemProvinceNode.cities.get(i)).name.equals("顺德")) {
										arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
									}
								}
							} else {
								if (((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("00")
										|| ((CityNode) itemProvinceNode.cities.get(i)).getSubCode().equals("01")) {
									arrCodeStr2.add((CityNode) (itemProvinceNode.cities.get(i)));
								}
							}

						}
						// Uses equals, not endsWith as above. Each kept city gets as children all
						// original cities with its group code and a different name, so a dropped
						// city can sit under several kept cities, and kept cities sharing a group
						// list each other.
						if (!itemProvinceNode.getName().equals("香港") && !itemProvinceNode.getName().equals("澳门")) {
							for (i = 0; i < arrCodeStr2.size(); i++) {
								for (j = 0; j < itemProvinceNode.cities.size(); j++) {
									if ((((CityNode) arrCodeStr2.get(i)).getGroupCode()).equals(((CityNode) itemProvinceNode.cities
											.get(j)).getGroupCode())) {
										if (!((CityNode) arrCodeStr2.get(i)).name.equals(((CityNode) itemProvinceNode.cities
												.get(j)).name)) {
											((CityNode) arrCodeStr2.get(i)).children
													.add((CityNode) itemProvinceNode.cities.get(j));
										}
									}
								}
							}
						}
						// Clearing leaves the kept nodes intact, since arrCodeStr2 is a separate
						// list.
						itemProvinceNode.cities.clear();

						itemProvinceNode.cities = arrCodeStr2;
					}
				}
			} catch (Exception e) {
				// 如果有异常则说明xml文件解析失败
				Log.e("test", "Parse XML File Error : " + e.getMessage());
				// Callers get an unchecked exception; the stream is still closed in finally.
				throw new RuntimeException(e);
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}

	}

	/**
	 * Sets areaCode and schedules one fetch 200 ms later, replacing any pending fetch, so rapid
	 * calls collapse into a single request for the last code. Blocks the caller up to 1000 ms in
	 * 20 ms sleeps until the looper thread creates handler; if it never does, nothing is scheduled
	 * though areaCode has changed.
	 */
	public final void requestWeather(Context context, String code) {
		if (null == provinces || 0 == provinces.size()) {
			loadRegions(context);
		}

		if (null != code && 0 != code.length()) {
			areaCode = code;
			long startTime = SystemClock.uptimeMillis();
			while (null == handler && startTime + 1000 > SystemClock.uptimeMillis()) {
				SystemClock.sleep(20);
			}
			if (null != handler) {
				handler.removeMessages(MSG_FETCH);
				handler.sendEmptyMessageDelayed(MSG_FETCH, 200);
			}
		}
	}

	/**
	 * Also removes every pending handler message, including a fetch scheduled by any caller.
	 */
	public final void removeListener(WeatherListener weatherListener) {
		listeners.remove(weatherListener);
		if (null != handler) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * These getters return the live lists, not copies.
	 */
	public final List getProvinces() {
		return provinces;
	}

	public final List getCityNames() {
		return cityNames;
	}

	public final List getCityCodes() {
		return cityCodes;
	}

	public final String getAreaCode() {
		return areaCode;
	}

	public final List getForecasts() {
		return forecasts;
	}

	/**
	 * Body of the manager's thread: the handler is created here, so fetches, parsing and listener
	 * calls run on this thread, and loop blocks until release quits the looper.
	 */
	@Override
	public final void run() {
		Looper.prepare();
		handler = new WeatherMessageHandler(this, (byte) 0);
		Looper.loop();
	}
}
