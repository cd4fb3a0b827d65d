/*
 * Binds a list of city names into rows of the settings_weather_itemcity layout. Recycled rows are
 * reused through a WeatherCityViewHolder stored in each row's tag.
 */
package com.solraren.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.List;

final class WeatherCityAdapter extends BaseAdapter {
	final ActivitySettingsWeather activity;
	private LayoutInflater inflater;
	private List cities = null;
	private int layoutId = 0;
	
	public WeatherCityAdapter(ActivitySettingsWeather activity, Context context, List cities) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.cities = cities;
		this.layoutId = R.layout.settings_weather_itemcity;
	}
	
	@Override
	public final int getCount() {
		return this.cities.size();
	}
	
	@Override
	public final Object getItem(int pos) {
		return this.cities.get(pos);
	}
	
	@Override
	public final long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public final View getView(int pos, View view, ViewGroup vg) {
		WeatherCityViewHolder holder = null;
		// A new row is inflated without a parent and its text view is looked up once. A reused row
		// gets that view back from its tag.
		if(view == null) {
			holder = new WeatherCityViewHolder(this);
			view = this.inflater.inflate(this.layoutId, null);
			holder.cityText = (TextView)view.findViewById(R.id.settings_weather_itext);
			view.setTag(holder);
		}
		else {
			holder = (WeatherCityViewHolder)view.getTag();
		}

		if(holder != null) {
			// Each item is cast to CharSequence, so the list must hold text; any other type throws
			// ClassCastException here.
			holder.cityText.setText((CharSequence)this.cities.get(pos));
		}

		return view;
	}
}
