/*
 * Shows a full-screen multi-day weather forecast as a row of focusable tiles. A remote-control
 * user picks the forecast location from a slide-in panel of five lists: saved cities with delete,
 * the same saved cities for selection, then provinces, cities and districts. Region data and
 * forecasts come from the WeatherManager singleton: a click resolves an area code, calls
 * requestWeather, and stores the code as the manager's area code and under the "savedSingle"
 * preference. onWeatherChanged hands the result to messageHandler as message 4099 or 4100 rather
 * than touching views itself. One savedCities list instance backs both saved-city adapters and is
 * persisted through PreferenceStore; onCreate registers the weather listener and onDestroy
 * unregisters it and drains the handler.
 */
package com.solraren.setting;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.ActivityManager2;
import com.solraren.common.AppUtils;
import com.solraren.common.FocusMover;
import com.solraren.common.PreferenceStore;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for tile focus, the five lists' keys, clicks and selections,
 * the panel slide animations and weather updates, so every handler below branches on which view
 * raised the event.
 */
public class ActivitySettingsWeather extends Activity implements
		View.OnFocusChangeListener, View.OnKeyListener,
		Animation.AnimationListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, WeatherListener {
	/**
	 * One Map per forecast day with the string keys "temp1", "temp2", "imge1", "imge2", "wind1",
	 * "wind2", "power1", "power2", "week" and "date"; onWeatherChanged replaces the whole list and
	 * refreshWeatherList builds one tile per entry.
	 */
	private List weatherItems = new ArrayList();
	/**
	 * savedCityAdapter and recentCityAdapter wrap the same savedCities list, so a change to that
	 * list has to be followed by notifyDataSetChanged on both.
	 */
	private WeatherDeleteAdapter savedCityAdapter = null;
	private WeatherSelectedCityAdapter recentCityAdapter = null;
	private WeatherCityAdapter provinceAdapter = null;
	private WeatherCityAdapter cityAdapter = null;
	private WeatherCityAdapter districtAdapter = null;
	/**
	 * Positions into provinces and into that province's cities; click handlers for the city and
	 * district lists read them to resolve the clicked node, so they must match what the lists
	 * currently show.
	 */
	private int selectedProvince = 0;
	private int selectedCity = 0;
	private TextView timeText = null;
	private TextView cityText = null;
	/**
	 * Carries the clock tick (4097), the weather result messages (4099/4100), the post-refresh
	 * message (4102) and the delayed post-delete message (4101).
	 */
	public SettingsWeatherHandler messageHandler = new SettingsWeatherHandler(
			this);
	public LinearLayout loadingLayout = null;
	public LinearLayout errorLayout = null;
	LinearLayout itemListLayout = null;
	private RelativeLayout mainLayout = null;
	FocusMover popupHelper = null;
	RelativeLayout listLayout = null;
	/**
	 * Indexed directly by a numeric weather code from 0 to 31; getWeatherIcon falls back to index
	 * 30 for empty or larger codes.
	 */
	int[] weatherIcons = { R.drawable.b0, R.drawable.b1, R.drawable.b2,
			R.drawable.b3, R.drawable.b4, R.drawable.b5, R.drawable.b6,
			R.drawable.b7, R.drawable.b8, R.drawable.b9, R.drawable.b10,
			R.drawable.b11, R.drawable.b12, R.drawable.b13, R.drawable.b14,
			R.drawable.b15, R.drawable.b16, R.drawable.b17, R.drawable.b18,
			R.drawable.b19, R.drawable.b20, R.drawable.b21, R.drawable.b22,
			R.drawable.b23, R.drawable.b24, R.drawable.b25, R.drawable.b26,
			R.drawable.b27, R.drawable.b28, R.drawable.b29, R.drawable.b30,
			R.drawable.b31 };
	/**
	 * Entries 0 to 31 are indexed directly by weather code; getWeatherText uses entry 32 for code
	 * 53 and entry 33 for code 99 and any other code above 31.
	 */
	String[] weatherNames = { "晴", "多云", "阴", "阵雨", "雷阵雨", "雷阵雨伴有冰雹",
			"雨夹雪", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨", "阵雪", "小雪",
			"中雪", "大雪", "暴雪", "雾", "冻雨", "沙尘暴", "小到中雨", "中到大雨", "大到暴雨",
			"暴雨到大暴雨", "大暴雨到特大暴雨", "小到中雪", "中到大雪", "大到暴雪", "浮尘", "扬沙",
			"强沙尘暴", "霾", "无" };

	/**
	 * Indexed by wind code 0 to 9; the empty last entry (index 10) is returned for any code
	 * outside that range.
	 */
	String[] windNames = { "无持续风向", "东北风", "东风", "东南风", "南风", "西南风", "西风",
			"西北风", "北风", "旋转风", "" };

	/**
	 * Indexed by power code 0 to 9; entry 0 is empty, so code 0 and out-of-range codes add no text
	 * after the direction.
	 */
	String[] windPowerNames = { "", "3-4级", "4-5级", "5-6级", "6-7级", "7-8级",
			"8-9级", "9-10级", "10-11级", "11-12级" };

	RelativeLayout cityListLayout = null;

	private ListView savedCityList = null;
	private ListView recentCityList = null;
	private ListView provinceList = null;
	private ListView cityList = null;
	private ListView districtList = null;
	PreferenceStore settingsStore = null;
	private List provinces = new ArrayList();
	public List cityNames = new ArrayList();
	public List cityCodes = new ArrayList();
	/**
	 * Ordered city names shown in the saved and recent lists; after onCreate, row 0 holds the
	 * located or default city and addSavedCity inserts newer picks at row 1.
	 */
	List savedCities = null;
	/**
	 * Located city name and its area code from the "ipPlace"/"ipSingle" preferences; onCreate
	 * substitutes 北京 and 101010100 when no located city is stored.
	 */
	String ipCity = null;
	private String ipCityCode = null;
	/**
	 * Row in savedCities whose name equals the displayed city, or -1; it is recomputed after each
	 * change and the recent adapter is notified so it can redraw.
	 */
	int selectedIndex = -1;

	/**
	 * Maps a weather code string to a drawable. For example "7" gives weatherIcons[7], while ""
	 * and "53" both give weatherIcons[30]. A non-numeric string throws NumberFormatException,
	 * which refreshWeatherList catches and turns into the error layout.
	 */
	private int getWeatherIcon(String code) {
		int icon;
		if (code.length() == 0) {
			icon = weatherIcons[30];
		} else {
			int codeValue = Integer.valueOf(code).intValue();
			if (codeValue > 31)
				icon = weatherIcons[30];
			else {
				icon = weatherIcons[codeValue];
			}
		}
		return icon;
	}

	/**
	 * Moves the FocusMover highlight over a focused tile. For example, a 400x400 tile at screen
	 * (100, 200) gives x = 100 + 17 + 45 = 162, y = 200 - 19 + 7 = 188, width 400 - 44 = 356 and
	 * height 400 + 35 = 435.
	 */
	void showPopupAt(View view) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		int width = view.getWidth() - 44;
		int height = 35 + view.getHeight();
		int x = 17 + location[0];
		int y = -19 + location[1];
		this.popupHelper.moveTo(x + 45, y + 7, width, height, view);
	}

	/**
	 * Turns a weather code into display text: "" gives "未知", "5" gives weatherNames[5], "53" gives
	 * weatherNames[32], and "99" or "40" give weatherNames[33].
	 */
	private String getWeatherText(String code) {
		String text = null;
		if (code.length() == 0)
			text = "未知";
		else {
			int codeValue = Integer.valueOf(code).intValue();
			if (codeValue == 53)
				text = this.weatherNames[32];
			else if (codeValue == 99)
				text = this.weatherNames[33];
			else if (codeValue < 32)
				text = this.weatherNames[codeValue];
			else
				text = this.weatherNames[33];
		}
		return text;
	}

	/**
	 * Removing any pending tick before posting a new one keeps a single tick queued, so calling
	 * this again does not speed up the clock.
	 */
	final void updateTime() {
		this.timeText.setText(AppUtils.getTimeText());
		// refresh the clock every 10 seconds
		messageHandler.removeMessages(4097);
		messageHandler.sendEmptyMessageDelayed(4097, 10000L);
	}

	/**
	 * Turns a wind code into a direction: "" gives "未知", "0" to "9" index windNames directly, and
	 * "12" or "-1" give the empty windNames[10].
	 */
	private String getWindDirection(String code) {
		String direction = null;
		if (code.length() == 0)
			direction = "未知";
		else {
			int codeValue = Integer.valueOf(code).intValue();
			if ((codeValue > 9) || (codeValue < 0))
				direction = this.windNames[10];
			else
				direction = this.windNames[codeValue];
		}
		return direction;
	}

	/**
	 * Slides the city panel 720 px down over one second; fillAfter keeps it at the final offset.
	 * Callers set the panel GONE right after starting this animation.
	 */
	private void hideCityList() {
		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE,
				0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 720.0F);
		animation.setFillAfter(true);
		animation.setDuration(1000L);
		animation.setAnimationListener(this);
		this.cityListLayout.startAnimation(animation);
	}

	/**
	 * Turns a wind power code into text: "" gives "未知", "1" to "9" give a range such as
	 * windPowerNames[3], and 0 or out-of-range codes give the empty entry.
	 */
	private String getWindPower(String code) {
		String power = null;
		if (code.length() == 0)
			power = "未知";
		else {
			int codeValue = Integer.valueOf(code).intValue();
			if ((codeValue > 9) || (codeValue < 0))
				power = this.windPowerNames[0];
			else
				power = this.windPowerNames[codeValue];
		}
		return power;
	}

	/**
	 * Records a picked city in savedCities with row 0 left untouched. A name already at row 0 or 1
	 * stays where it is, a name found further down moves to row 1, and a new name is inserted at
	 * row 1. For example, ["A","B","C"] plus "C" gives ["A","C","B"], and then "D" gives
	 * ["A","D","C","B"]. The list is then persisted and selectedIndex is pointed at the name.
	 */
	private void addSavedCity(String cityName) {
		int index = 0;
		// List.add(1, …) on an empty list throws IndexOutOfBoundsException, so the first name goes
		// to row 0 and a fresh recent adapter is bound to the list.
		if (this.savedCities.size() == 0) {
			this.savedCities.add(0, cityName);
			this.recentCityAdapter = new WeatherSelectedCityAdapter(this, this,
					this.savedCities);
			this.recentCityList.setAdapter(this.recentCityAdapter);
			this.recentCityList.setVisibility(View.VISIBLE);
			this.savedCityAdapter.notifyDataSetChanged();
			this.savedCityList.setVisibility(View.VISIBLE);
		} else {
			int found = 0;
			int position = 0;
			while (position < this.savedCities.size()) {
				if (((String) this.savedCities.get(position)).equals(cityName)) {
					// Rows 0 and 1 are already at the top positions this method manages, so only
					// matches further down are moved.
					if ((position != 0) && (position != 1)) {
						this.savedCities.remove(position);
						this.savedCities.add(1, cityName);
						this.recentCityAdapter.notifyDataSetChanged();
						this.recentCityList.setVisibility(View.VISIBLE);
						this.savedCityAdapter.notifyDataSetChanged();
						this.savedCityList.setVisibility(View.VISIBLE);
						found = 1;
					} else {
						found = 1;
					}
					break;
				}
				++position;
			}
			// The name was not in the list, so it becomes the newest entry directly under row 0.
			if (found == 0) {
				this.savedCities.add(1, cityName);
				this.recentCityAdapter.notifyDataSetChanged();
				this.recentCityList.setVisibility(View.VISIBLE);
				this.savedCityAdapter.notifyDataSetChanged();
				this.savedCityList.setVisibility(View.VISIBLE);
			}
		}
		// Persisting here saves the order after every pick, not only when the activity is
		// destroyed.
		this.settingsStore.setRecentWeather(this.savedCities);
		// The picked name is now in the list, so this loop finds it and updates the highlighted
		// row.
		while (index < this.savedCities.size()) {
			if (((String) this.savedCities.get(index)).equals(cityName)) {
				this.selectedIndex = index;
				this.recentCityAdapter.notifyDataSetChanged();
				break;
			}
			++index;
		}
	}

	/**
	 * Rebuilds the tile row from weatherItems and then swaps the loading and error layouts for the
	 * list. Any exception, such as a missing map key or a non-numeric code, shows the error layout
	 * instead. Tiles added before the failure stay in place.
	 */
	final void refreshWeatherList() {
		// Old tiles are cleared so a new forecast replaces the previous days instead of appending
		// to them.
		if (this.itemListLayout.getChildCount() != 0) {
			this.itemListLayout.removeAllViews();
		}
		try {
			LayoutInflater inflater = LayoutInflater.from(this);
			for (int day = 0; day < this.weatherItems.size(); ++day) {
				RelativeLayout tile = (RelativeLayout) inflater
						.inflate(R.layout.settings_weather_itemgallery, null);
				// Tiles are focusable so the remote can move between them; each focus change calls
				// showPopupAt through onFocusChange.
				tile.setFocusable(true);
				tile.setFocusableInTouchMode(true);
				tile.setOnFocusChangeListener(this);
				ImageView backgroundImage = (ImageView) tile
						.findViewById(R.id.settings_gallery_image1);
				ImageView innerImage = (ImageView) tile
						.findViewById(R.id.settings_gallery_image2);
				ImageView firstIcon = (ImageView) tile
						.findViewById(R.id.settings_gallery_image3);
				ImageView secondIcon = (ImageView) tile
						.findViewById(R.id.settings_gallery_image33);
				ImageView singleIcon = (ImageView) tile
						.findViewById(R.id.settings_gallery_image333);
				ImageView firstDayImage = (ImageView) tile
						.findViewById(R.id.settings_gallery_image4);
				TextView temperatureText = (TextView) tile
						.findViewById(R.id.settings_gallery_text1);
				TextView weatherText = (TextView) tile
						.findViewById(R.id.settings_gallery_text2);
				TextView windText = (TextView) tile
						.findViewById(R.id.settings_gallery_text3);
				TextView dateText = (TextView) tile
						.findViewById(R.id.settings_gallery_text4);

				// Days 0 to 4 each get their own background pair, day 5 reuses the day-1 art, and
				// later days keep the layout's default; only day 0 shows the extra first-day
				// image.
				if (day == 0) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item1);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item1in);
					firstDayImage.setVisibility(View.VISIBLE);
				}
				if (day == 1) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item2);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item2in);
				}
				if (day == 2) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item3);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item3in);
				}
				if (day == 3) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item4);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item4in);
				}
				if (day == 4) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item5);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item5in);
				}

				if (day == 5) {
					backgroundImage
							.setBackgroundResource(R.drawable.settings_weather_item2);
					innerImage
							.setBackgroundResource(R.drawable.settings_weather_item2in);
				}

				// Shows "temp2 ~ temp1℃"; for example temp2 "12" and temp1 "20" give "12 ~ 20℃".
				temperatureText.setText(((String) ((Map) this.weatherItems
						.get(day)).get("temp2"))
						+ " ~ "
						+ ((String) ((Map) this.weatherItems.get(day))
								.get("temp1")) + "℃");
				String weatherName;
				// When both weather codes are equal a single centred icon is shown; otherwise two
				// icons are shown and the names are joined by "转". For example codes "0" and "1"
				// give weatherNames[0] + "转" + weatherNames[1].
				if (((String) ((Map) this.weatherItems.get(day)).get("imge1"))
						.equals(((Map) this.weatherItems.get(day)).get("imge2"))) {
					singleIcon
							.setBackgroundResource(this
									.getWeatherIcon((String) ((Map) this.weatherItems
											.get(day)).get("imge1")));
					singleIcon.setVisibility(View.VISIBLE);
					weatherName = getWeatherText((String) ((Map) this.weatherItems
							.get(day)).get("imge1"));
				} else {
					firstIcon.setBackgroundResource(this
							.getWeatherIcon((String) ((Map) this.weatherItems
									.get(day)).get("imge1")));
					secondIcon.setBackgroundResource(this
							.getWeatherIcon((String) ((Map) this.weatherItems
									.get(day)).get("imge2")));
					firstIcon.setVisibility(View.VISIBLE);
					secondIcon.setVisibility(View.VISIBLE);
					weatherName = getWeatherText((String) ((Map) this.weatherItems
							.get(day)).get("imge1"))
							+ "转"
							+ getWeatherText((String) ((Map) this.weatherItems
									.get(day)).get("imge2"));
				}
				weatherText.setText(weatherName);
				// With equal directions only wind1 and power1 are used. With different directions
				// an equal power is written once at the end, as "d1 - d2p"; unequal powers are
				// written after each direction, as "d1p1 - d2p2".
				if (((String) ((Map) this.weatherItems.get(day)).get("wind1"))
						.equals(((Map) this.weatherItems.get(day)).get("wind2"))) {
					String direction = getWindDirection((String) ((Map) this.weatherItems
							.get(day)).get("wind1"));
					String power = getWindPower((String) ((Map) this.weatherItems
							.get(day)).get("power1"));
					windText.setText(direction + power);

				}

				else {
					String direction1 = getWindDirection((String) ((Map) this.weatherItems
							.get(day)).get("wind1"));
					String direction2 = getWindDirection((String) ((Map) this.weatherItems
							.get(day)).get("wind2"));
					String power1 = getWindPower((String) ((Map) this.weatherItems
							.get(day)).get("power1"));
					String power2 = getWindPower((String) ((Map) this.weatherItems
							.get(day)).get("power2"));
					if (power1.equals(power2))
						windText.setText(direction1 + " - " + direction2 + power2);
					else {
						windText.setText(direction1 + power1 + " - " + direction2
								+ power2);
					}
				}

				dateText.setText(((String) ((Map) this.weatherItems
						.get(day)).get("week"))
						+ "  "
						+ ((String) ((Map) this.weatherItems.get(day))
								.get("date")));
				// Every tile gets a fixed 400x400 size, which showPopupAt's offsets are computed
				// against.
				tile
						.setLayoutParams(new LinearLayout.LayoutParams(400,
								400));
				this.itemListLayout.addView(tile);
			}
			// Message 4102 is posted 100 ms later, after the new tiles have been added to the
			// layout.
			this.messageHandler.sendEmptyMessageDelayed(4102, 100L);
			this.loadingLayout.setVisibility(View.GONE);
			this.errorLayout.setVisibility(View.GONE);
			this.listLayout.setVisibility(View.VISIBLE);
		} catch (Exception exception) {
			// Only the error and loading layouts change here; listLayout keeps its previous
			// visibility.
			Log.e("ActivitySettingsWeather",
					"reFlesh()-->获取天气信息失败");
			this.errorLayout.setVisibility(View.VISIBLE);
			this.loadingLayout.setVisibility(View.GONE);
			exception.printStackTrace();
		}
	}

	@Override
	public final void onWeatherChanged() {
		// Takes the manager's current forecast list and reports success (4099) or an empty result
		// (4100) through the handler rather than touching views here.
		this.weatherItems = WeatherManager.getInstance().getForecasts();
		if (this.weatherItems.size() != 0)
			this.messageHandler.sendEmptyMessage(4099);
		else
			this.messageHandler.sendEmptyMessage(4100);
	}

	public void onAnimationEnd(Animation animation) {
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Finishes with the left-in/right-out transition instead of the default one.
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.activity_left_in,
				R.anim.activity_right_out);
	}

	/**
	 * Registers the activity with ActivityManager2 (undone in onDestroy), builds the views and
	 * list wiring, and requests weather for the stored area code or the default. It then builds
	 * savedCities with the located or default city at row 0.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		ActivityManager2.pushActivity(this);
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so these window
		// calls must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.settings_weather);
		this.settingsStore = new PreferenceStore(this);
		this.mainLayout = ((RelativeLayout) findViewById(R.id.settings_weather_main));
		// Scales the root layout before the child views are looked up and measured.
		AppUtils.scaleLayout(this, this.mainLayout);
		this.timeText = ((TextView) findViewById(R.id.settings_weather_time));
		updateTime();
		this.listLayout = ((RelativeLayout) findViewById(R.id.settings_weather_list));
		this.itemListLayout = ((LinearLayout) findViewById(R.id.settings_weather_itemlist));
		// The focus highlight is drawn inside listLayout, the container the forecast tiles live
		// in.
		this.popupHelper = new FocusMover(this, this.listLayout);
		this.loadingLayout = ((LinearLayout) findViewById(R.id.settings_weather_loding));
		this.errorLayout = ((LinearLayout) findViewById(R.id.settings_weather_err));
		this.cityText = ((TextView) findViewById(R.id.settings_weather_city));
		this.cityListLayout = ((RelativeLayout) findViewById(R.id.settings_weather_citylist));
		this.savedCityList = ((ListView) findViewById(R.id.pop_list0));
		this.recentCityList = ((ListView) findViewById(R.id.pop_list1));
		this.provinceList = ((ListView) findViewById(R.id.pop_list2));
		this.cityList = ((ListView) findViewById(R.id.pop_list3));
		this.districtList = ((ListView) findViewById(R.id.pop_list4));
		// All five lists report clicks, selections and keys to this activity, which tells them
		// apart by identity in each handler.
		this.savedCityList.setOnItemClickListener(this);
		this.recentCityList.setOnItemClickListener(this);
		this.provinceList.setOnItemClickListener(this);
		this.cityList.setOnItemClickListener(this);
		this.districtList.setOnItemClickListener(this);
		this.savedCityList.setOnItemSelectedListener(this);
		this.recentCityList.setOnItemSelectedListener(this);
		this.provinceList.setOnItemSelectedListener(this);
		this.cityList.setOnItemSelectedListener(this);
		this.districtList.setOnItemSelectedListener(this);
		this.savedCityList.setOnKeyListener(this);
		this.recentCityList.setOnKeyListener(this);
		this.provinceList.setOnKeyListener(this);
		this.cityList.setOnKeyListener(this);
		this.districtList.setOnKeyListener(this);
		// Registering before requestWeather ensures the result of the request below reaches
		// onWeatherChanged.
		WeatherManager.getInstance().addListener(this);
		// Regions are loaded once per process; later visits reuse the manager's lists, and these
		// fields hold references to them rather than copies.
		if (WeatherManager.getInstance().getProvinces().size() == 0)
			WeatherManager.getInstance().loadRegions(this);
		this.provinces = WeatherManager.getInstance().getProvinces();
		this.cityNames = WeatherManager.getInstance().getCityNames();
		this.cityCodes = WeatherManager.getInstance().getCityCodes();
		// cityNames and cityCodes are parallel lists, so the name shown is the one at the index
		// where the stored code matches; with no match, cityText keeps its layout text.
		if (WeatherManager.getInstance().getAreaCode() != null) {
			WeatherManager.getInstance().requestWeather(this,
					WeatherManager.getInstance().getAreaCode());
			this.loadingLayout.setVisibility(View.VISIBLE);
			for (int codeIndex = 0; codeIndex < this.cityCodes.size(); ++codeIndex) {
				if (!WeatherManager.getInstance().getAreaCode()
						.equals(this.cityCodes.get(codeIndex)))
					continue;
				this.cityText.setText((CharSequence) this.cityNames.get(codeIndex));
				break;
			}
		} else {
			// Without a stored area code, the default 101010100 is requested and shown as 北京, the
			// same pair used below as the fallback located city.
			WeatherManager.getInstance().requestWeather(this, "101010100");
			this.loadingLayout.setVisibility(View.VISIBLE);
			this.cityText.setText("北京");
		}
		List provinceNameList = new ArrayList();
		for (int provinceIndex = 0; provinceIndex < this.provinces.size(); ++provinceIndex) {
			provinceNameList.add(((ProvinceNode) this.provinces.get(provinceIndex)).getName());
		}
		this.provinceAdapter = new WeatherCityAdapter(this, getApplicationContext(),
				provinceNameList);
		this.provinceList.setAdapter(this.provinceAdapter);

		// A missing saved list becomes an empty one so the reordering below can work on it.
		this.savedCities = this.settingsStore.getRecentWeather();
		if (this.savedCities == null) {
			this.savedCities = new ArrayList();
		}
		// The located city is pinned to row 0: an existing entry is moved there and a missing one
		// is inserted there.
		this.ipCity = this.settingsStore.getString("ipPlace");
		if ((this.ipCity != null) && (this.ipCity.length() > 0)) {
			this.ipCityCode = this.settingsStore.getString("ipSingle");

			// the located city is always kept at the top of the list
			boolean found = false;
			int position = 0;
			while (position < savedCities.size()) {
				if (((String) savedCities.get(position)).equals(ipCity)) {
					if (position != 0) {
						savedCities.remove(position);
						savedCities.add(0, ipCity);
						found = true;
					} else {
						found = true;

					}
					break;
				}
				++position;
			}
			if (found == false) {
				savedCities.add(0, ipCity);
			}
		} else {
			// With no located city the default pair is used; remove(Object) drops its first
			// existing occurrence so adding it at row 0 does not create a duplicate.
			this.ipCity = "北京";
			this.ipCityCode = "101010100";
			this.savedCities.remove(ipCity);
			this.savedCities.add(0, ipCity);
		}
		// Both adapters are built on the same savedCities instance, which is why later edits
		// notify both.
		if ((this.savedCities == null) || (this.savedCities.size() == 0)) {
			this.savedCities = new ArrayList();
			this.recentCityAdapter = new WeatherSelectedCityAdapter(this, this,
					this.savedCities);
			this.recentCityList.setAdapter(this.recentCityAdapter);
			this.savedCityAdapter = new WeatherDeleteAdapter(this, this,
					this.savedCities);
			this.savedCityList.setAdapter(this.savedCityAdapter);
		} else {
			this.recentCityAdapter = new WeatherSelectedCityAdapter(this, this,
					this.savedCities);
			this.recentCityList.setAdapter(this.recentCityAdapter);
			this.recentCityList.setVisibility(View.VISIBLE);
			this.savedCityAdapter = new WeatherDeleteAdapter(this, this,
					this.savedCities);
			this.savedCityList.setAdapter(this.savedCityAdapter);
			this.savedCityList.setVisibility(View.VISIBLE);
		}
		// Highlights the row whose name matches the displayed city, if any.
		for (int index = 0; index < savedCities.size(); ++index) {
			if (((String) savedCities.get(index)).equals(this.cityText.getText())) {
				this.selectedIndex = index;
				this.recentCityAdapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Unregisters from the manager so it stops calling a destroyed activity, persists savedCities
	 * (deletions are saved only here), and clears every pending handler message so no tick or
	 * result runs after destruction.
	 */
	protected void onDestroy() {
		WeatherManager.getInstance().removeListener(this);
		this.settingsStore.setRecentWeather(this.savedCities);
		this.messageHandler.removeMessages(4097);
		this.messageHandler.removeCallbacksAndMessages(null);
		ActivityManager2.finishActivity(this);
		super.onDestroy();
	}

	/**
	 * Only gaining focus moves the highlight; losing focus leaves it for the next tile's call.
	 */
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus)
			showPopupAt(view);
	}

	/**
	 * Clicks first switch to the loading view when a request will follow: for the recent, city and
	 * district lists, and for provinces only the six directly selectable regions. The rest of the
	 * method then handles deletion, reselecting a saved city, or drilling down the province, city
	 * and district hierarchy.
	 */
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (parent != this.savedCityList) {
			if (parent == this.provinceList) {
				String provinceName = ((ProvinceNode) this.provinces.get(position))
						.getName();
				if ((provinceName.equals("北京")) || (provinceName.equals("上海"))
						|| (provinceName.equals("天津")) || (provinceName.equals("重庆"))
						|| (provinceName.equals("香港")) || (provinceName.equals("澳门"))) {
					this.listLayout.setVisibility(View.GONE);
					this.loadingLayout.setVisibility(View.VISIBLE);
					this.errorLayout.setVisibility(View.GONE);
				}
			} else {
				this.listLayout.setVisibility(View.GONE);
				this.loadingLayout.setVisibility(View.VISIBLE);
				this.errorLayout.setVisibility(View.GONE);
			}
		}
		if (parent == this.savedCityList) {
			// the located city in the first row cannot be removed
			if ((position != 0) || (this.ipCity == null)
					|| (this.ipCity.length() <= 0)) {
				// Deleting shifts later rows up, so selectedIndex is recomputed by name; it ends
				// at -1 when the displayed city is no longer in the list.
				this.savedCities.remove(position);
				for (int index = 0; index < this.savedCities.size(); ++index) {
					if (((String) this.savedCities.get(index)).equals(this.cityText
							.getText())) {
						this.selectedIndex = index;
						this.recentCityAdapter.notifyDataSetChanged();
						break;
					}
					this.selectedIndex = -1;
				}

				// With one row left, focus and the highlight move to the recent list; with none
				// left they move to the province list, both saved lists are hidden and
				// "savedSingle" is cleared.
				if (this.savedCities.size() == 1) {
					this.recentCityList.requestFocus();
					this.recentCityList
							.setSelector(R.drawable.settings_weather_test);
					this.savedCityList.setSelector(new ColorDrawable(0));
				}
				this.savedCityAdapter.notifyDataSetChanged();
				this.recentCityAdapter.notifyDataSetChanged();
				if (this.savedCities.size() == 0) {
					this.provinceList.requestFocus();
					this.provinceList
							.setSelector(R.drawable.settings_weather_test);
					this.recentCityList.setVisibility(View.INVISIBLE);
					this.savedCityList.setVisibility(View.INVISIBLE);
					this.savedCityList.setSelector(new ColorDrawable(0));
					this.recentCityList.setSelector(new ColorDrawable(0));
					this.settingsStore.setString("savedSingle", "");
				} else if (this.savedCities.size() == 1) {
					this.settingsStore.setString("savedSingle", "");
				}
				// Removing before posting debounces message 4101, so several quick deletions
				// produce one message 500 ms after the last.
				this.messageHandler.removeMessages(4101);
				this.messageHandler.sendEmptyMessageDelayed(4101, 500L);
			}
		} else if (parent == this.recentCityList) {
			// Row 0 of the recent list uses the stored located code directly; other rows look
			// their name up in the parallel cityNames/cityCodes lists, the first match wins, and a
			// name with no match requests nothing.
			if ((position == 0) && (this.ipCity != null)
					&& (this.ipCity.length() > 0)) {
				WeatherManager.getInstance().requestWeather(this,
						this.ipCityCode);
				this.cityText.setText(this.ipCity);
				WeatherManager.getInstance().setAreaCode(this.ipCityCode);
				this.settingsStore.setString("savedSingle", this.ipCityCode);

			} else {
				for (int nameIndex = 0; nameIndex < this.cityNames.size(); ++nameIndex) {
					if (((String) this.savedCities.get(position))
							.equals(this.cityNames.get(nameIndex))) {
						Log.e("ActivitySettingsWeather",
								(String) this.cityNames.get(nameIndex)
										+ (String) this.cityCodes.get(nameIndex));
						WeatherManager.getInstance().requestWeather(this,
								(String) this.cityCodes.get(nameIndex));
						this.cityText.setText((CharSequence) this.savedCities
								.get(position));
						WeatherManager.getInstance().setAreaCode(
								(String) this.cityCodes.get(nameIndex));
						this.settingsStore.setString("savedSingle",
								(String) this.cityCodes.get(nameIndex));
						break;
					}
				}
			}
			// Re-marks the displayed city's row so the recent list highlights the new choice.
			for (int index = 0; index < this.savedCities.size(); ++index) {
				if (!((String) this.savedCities.get(index))
						.equals(this.cityText.getText()))
					continue;
				this.selectedIndex = index;
				this.recentCityAdapter.notifyDataSetChanged();
				break;
			}
		} else if (parent == this.provinceList) {
			// Picking a province clears the district column; selectedProvince is what the later
			// city and district clicks index into.
			this.districtList.setVisibility(View.INVISIBLE);
			String provinceName = ((ProvinceNode) this.provinces.get(position))
					.getName();
			String code = ((ProvinceNode) this.provinces.get(position))
					.getCode();
			this.selectedProvince = position;
			// municipalities and special regions are selectable directly
			if ((provinceName.equals("北京")) || (provinceName.equals("上海"))
					|| (provinceName.equals("天津")) || (provinceName.equals("重庆"))
					|| (provinceName.equals("香港")) || (provinceName.equals("澳门"))) {
				// These six regions are requested without choosing a city, by their area code in the
				// fixed entries at the head of cityCodes (a province code is only a 5-digit prefix).
				code = (String) this.cityCodes.get(this.cityNames.indexOf(provinceName));
				addSavedCity(provinceName);
				this.cityText.setText(provinceName);
				WeatherManager.getInstance().requestWeather(this, code);
				WeatherManager.getInstance().setAreaCode(code);
				this.settingsStore.setString("savedSingle", code);
			}
			// A province with no cities hides the city column, so DPAD_RIGHT in onKey has nowhere
			// to go.
			if (((ProvinceNode) this.provinces.get(position)).cities.size() == 0) {
				this.cityList.setVisibility(View.INVISIBLE);
			}

		} else if (parent == this.cityList) {
			// The city is resolved through selectedProvince, which onItemSelected and onItemClick
			// set for the province list, then saved, requested, stored and shown.
			this.recentCityList.setVisibility(View.VISIBLE);
			this.selectedCity = position;
			String cityName = ((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(position)).name;
			String cityCode = ((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(position)).code;
			addSavedCity(cityName);
			Log.e("ActivitySettingsWeather", cityName + cityCode);
			WeatherManager.getInstance().requestWeather(this, cityCode);
			WeatherManager.getInstance().setAreaCode(cityCode);
			this.settingsStore.setString("savedSingle", cityCode);
			this.cityText.setText(cityName);
			if (((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(position)).children
					.size() == 0) {
				this.districtList.setVisibility(View.INVISIBLE);
			}
		} else if (parent == this.districtList) {
			// Resolving a district needs both selectedProvince and selectedCity to match the
			// columns on screen; selectedCity is set by city clicks and by city selections made
			// while the city list has focus.
			this.recentCityList.setVisibility(View.VISIBLE);
			String districtName = ((CityNode) ((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(this.selectedCity)).children
					.get(position)).name;
			String districtCode = ((CityNode) ((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(this.selectedCity)).children
					.get(position)).code;
			this.cityText.setText(districtName);
			addSavedCity(districtName);
			Log.e("ActivitySettingsWeather", districtName + districtCode);
			WeatherManager.getInstance().requestWeather(this, districtCode);
			WeatherManager.getInstance().setAreaCode(districtCode);
			this.settingsStore.setString("savedSingle", districtCode);
		}
	}

	/**
	 * Moving the selection in the saved or recent list mirrors it in the other, since both show
	 * the same rows, and keeps the row 61 px from the top. Selecting a province rebuilds the city
	 * column. Selecting a city rebuilds the district column.
	 */
	public void onItemSelected(android.widget.AdapterView<?> parent,
			View view, int position, long id) {
		int index = 0;
		if (parent == this.savedCityList) {
			this.recentCityList.setSelection(position);
			this.recentCityList.setSelectionFromTop(
					this.recentCityList.getSelectedItemPosition(), 61);
		} else if (parent == this.recentCityList) {
			this.savedCityList.setSelection(position);
			this.savedCityList.setSelectionFromTop(
					this.savedCityList.getSelectedItemPosition(), 61);
		} else if (parent == this.provinceList) {
			// A new province resets selectedCity to 0 and hides districts until a city is chosen.
			this.selectedCity = 0;
			this.selectedProvince = position;
			this.districtList.setVisibility(View.INVISIBLE);
			if (((ProvinceNode) this.provinces.get(position)).cities.size() != 0) {
				this.cityList.setVisibility(View.VISIBLE);
				List cityNameList = new ArrayList();
				for (index = 0; index < ((ProvinceNode) this.provinces.get(position)).cities
						.size(); ++index) {
					cityNameList
							.add(((CityNode) ((ProvinceNode) this.provinces
									.get(position)).cities.get(index)).name);
				}
				this.cityAdapter = new WeatherCityAdapter(this, getApplicationContext(),
						cityNameList);
				this.cityList.setAdapter(this.cityAdapter);
			} else {
				this.cityList.setVisibility(View.INVISIBLE);
			}

		} else if ((parent == this.cityList)
				&& (this.cityList.hasFocus())) {
			this.selectedCity = position;

			if (((CityNode) ((ProvinceNode) this.provinces
					.get(this.selectedProvince)).cities.get(position)).children
					.size() != 0) {
				this.districtList.setVisibility(View.VISIBLE);
				List districtNameList = new ArrayList();
				for (index = 0; index < ((CityNode) ((ProvinceNode) this.provinces
						.get(this.selectedProvince)).cities.get(position)).children
						.size(); ++index) {
					districtNameList
							.add(((CityNode) ((CityNode) ((ProvinceNode) this.provinces
									.get(this.selectedProvince)).cities
									.get(position)).children.get(index)).name);
				}
				this.districtAdapter = new WeatherCityAdapter(this,
						getApplicationContext(), districtNameList);
				this.districtList.setAdapter(this.districtAdapter);
			} else {
				this.districtList.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Moves focus between the five columns with DPAD_LEFT and DPAD_RIGHT in the order saved,
	 * recent, province, city, district. The target list gets the highlight selector and the source
	 * gets a transparent ColorDrawable(0). Up and down keep the row 61 px from the top and are not
	 * consumed, so the list still moves its selection.
	 */
	public boolean onKey(View view, int keyCode,
			KeyEvent event) {
		boolean handled = false;
		// Returning true consumes the key, so the list's own focus search does not run.
		if (view == this.savedCityList) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// At row 1 of the saved list, DPAD_UP is consumed so the selection cannot reach
				// row 0, the pinned city; DPAD_LEFT is consumed because no column lies to the
				// left.
				if (this.savedCityList.getSelectedItemPosition() == 1) {
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						handled = true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
						this.savedCityList.setSelectionFromTop(
								this.savedCityList.getSelectedItemPosition(), 61);
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
						this.recentCityList.requestFocus();
						this.recentCityList
								.setSelector(R.drawable.settings_weather_test);
						this.savedCityList.setSelector(new ColorDrawable(0));
						handled = true;
					} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
						handled = true;
					}
				} else if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
					this.savedCityList.setSelectionFromTop(
							this.savedCityList.getSelectedItemPosition(), 61);
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					this.recentCityList.requestFocus();
					this.recentCityList
							.setSelector(R.drawable.settings_weather_test);
					this.savedCityList.setSelector(new ColorDrawable(0));
					handled = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					handled = true;
				}
			}
		} else if (view == this.recentCityList) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
					this.recentCityList.setSelectionFromTop(
							this.recentCityList.getSelectedItemPosition(), 61);
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					this.provinceList.requestFocus();
					this.provinceList
							.setSelector(R.drawable.settings_weather_test);
					this.recentCityList.setSelector(new ColorDrawable(0));
					handled = true;
				}

				else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Row 0 has no deletable counterpart, so LEFT from it is consumed without
					// moving focus.
					if (this.recentCityList.getSelectedItemPosition() != 0) {
						this.savedCityList.requestFocus();
						this.savedCityList
								.setSelector(R.drawable.settings_weather_test2);
						this.recentCityList.setSelector(new ColorDrawable(0));
					}
					handled = true;
				}
		} else if (view == this.provinceList) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
					this.provinceList.setSelectionFromTop(
							this.provinceList.getSelectedItemPosition(), 61);
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// When both right-hand columns are visible, focus just moves to the city list.
					// When only the city list is visible, it selects city 0 and builds that city's
					// district list here, because onItemSelected ignores city selections made
					// without focus. In both cases, and when the city list is hidden, the key is
					// consumed.
					if ((this.cityList.getVisibility() == View.VISIBLE)
							&& (this.districtList.getVisibility() == View.VISIBLE)) {
						this.cityList.requestFocus();
						this.cityList.setSelector(R.drawable.settings_weather_test);
						this.provinceList.setSelector(new ColorDrawable(0));
						handled = true;

					} else if ((this.cityList.getVisibility() == View.VISIBLE)
							&& (this.districtList.getVisibility() == View.INVISIBLE)) {
						this.cityList.requestFocus();
						this.cityList.setSelector(R.drawable.settings_weather_test);
						this.cityList.setSelection(0);
						this.provinceList.setSelector(new ColorDrawable(0));
						if (((CityNode) ((ProvinceNode) this.provinces
								.get(this.selectedProvince)).cities.get(0)).children
								.size() != 0) {
							this.districtList.setVisibility(View.VISIBLE);
							List districtNameList = new ArrayList();
							for (int index = 0; index < ((CityNode) ((ProvinceNode) this.provinces
									.get(this.selectedProvince)).cities.get(0)).children
									.size(); ++index) {
								districtNameList
										.add(((CityNode) ((CityNode) ((ProvinceNode) this.provinces
												.get(this.selectedProvince)).cities
												.get(0)).children.get(index)).name);
							}
							this.districtAdapter = new WeatherCityAdapter(this,
									getApplicationContext(), districtNameList);
							this.districtList
									.setAdapter(this.districtAdapter);
						} else {
							this.districtList.setVisibility(View.INVISIBLE);
						}
					}
					handled = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Returning to the recent list happens only when it is visible; the key is
					// consumed either way so focus never leaves the panel.
					if (this.recentCityList.getVisibility() == View.VISIBLE) {
						this.recentCityList.requestFocus();
						this.recentCityList
								.setSelector(R.drawable.settings_weather_test);
						this.provinceList.setSelector(new ColorDrawable(0));
					}
					handled = true;
				}
			}
		} else if (view == this.cityList) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN))
					this.cityList.setSelectionFromTop(
							this.cityList.getSelectedItemPosition(), 61);
				else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					// Right from the city column goes to districts only when they are shown; the
					// key is consumed in every case.
					if (this.districtList.getVisibility() == View.VISIBLE) {
						this.districtList.requestFocus();
						this.districtList
								.setSelector(R.drawable.settings_weather_test);
						this.cityList.setSelector(new ColorDrawable(0));
					}
					handled = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (this.provinceList.getVisibility() == View.VISIBLE) {
						this.provinceList.requestFocus();
						this.provinceList
								.setSelector(R.drawable.settings_weather_test);
						this.cityList.setSelector(new ColorDrawable(0));
					}
					handled = true;
				}
			}
		} else if ((view == this.districtList)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if ((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)) {
				this.districtList.setSelectionFromTop(
						this.districtList.getSelectedItemPosition(), 61);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (this.cityList.getVisibility() == View.VISIBLE) {
					this.cityList.requestFocus();
					this.cityList.setSelector(R.drawable.settings_weather_test);
					this.districtList.setSelector(new ColorDrawable(0));
				}
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				handled = true;
			}
		}

		return handled;
	}

	/**
	 * Menu toggles the city panel. Back closes the panel if it is shown and
	 * otherwise falls through to the default back handling, which is onBackPressed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back are consumed when they open or close the panel; other keys fall through to
		// the default handling at the end.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Opening slides the panel up from 720 px over 600 ms, hides the tile highlight, and
			// focuses the recent list, or the province list when the recent list's adapter is
			// empty.
			if (this.cityListLayout.getVisibility() == View.GONE) {
				this.cityListLayout.setVisibility(View.VISIBLE);
				TranslateAnimation animation = new TranslateAnimation(
						Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 720.0F, Animation.ABSOLUTE, 0.0F);
				animation.setFillAfter(true);
				animation.setDuration(600L);
				animation.setAnimationListener(this);
				this.cityListLayout.startAnimation(animation);
				this.popupHelper.setImageVisibility(View.GONE);
				if (this.recentCityList.getAdapter().getCount() == 0) {
					this.provinceList.requestFocus();
					this.provinceList
							.setSelector(R.drawable.settings_weather_test);
				} else {
					this.recentCityList.requestFocus();
					this.recentCityList
							.setSelector(R.drawable.settings_weather_test);
				}
				return handled;
			} else if (this.cityListLayout.getVisibility() == View.VISIBLE) {
				// Closing clears every list's selector so no stale highlight shows the next time
				// the panel opens, and shows the tile highlight again.
				hideCityList();
				this.popupHelper.setImageVisibility(View.VISIBLE);
				this.cityListLayout.setVisibility(View.GONE);
				this.savedCityList.setSelector(new ColorDrawable(0));
				this.recentCityList.setSelector(new ColorDrawable(0));
				this.provinceList.setSelector(new ColorDrawable(0));
				this.cityList.setSelector(new ColorDrawable(0));
				this.districtList.setSelector(new ColorDrawable(0));
				return handled;
			}
		}
		// Back with the panel hidden goes to the default handling, which reaches onBackPressed;
		// with the panel shown it only closes the panel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (this.cityListLayout.getVisibility() == View.GONE)
				return super.onKeyDown(keyCode, event);
			else if (this.cityListLayout.getVisibility() == View.VISIBLE) {
				hideCityList();
				this.popupHelper.setImageVisibility(View.VISIBLE);
				this.cityListLayout.setVisibility(View.GONE);
				this.savedCityList.setSelector(new ColorDrawable(0));
				this.recentCityList.setSelector(new ColorDrawable(0));
				this.provinceList.setSelector(new ColorDrawable(0));
				this.cityList.setSelector(new ColorDrawable(0));
				this.districtList.setSelector(new ColorDrawable(0));
				return handled;
			}
		}
		// Keys other than Menu and Back, and Menu when the panel is neither GONE nor VISIBLE, get
		// the default activity handling.
		handled = super.onKeyDown(keyCode, event);
		return handled;
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	protected void onStop() {
		super.onStop();
	}
}
