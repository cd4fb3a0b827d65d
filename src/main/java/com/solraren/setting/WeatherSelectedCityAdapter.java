/*
 * Lists city names in settings_weather_itemcity rows and colours the row at the activity's
 * selectedIndex #FFFFF017, painting the rest #FFFFFFFF. selectedIndex is read only at bind time,
 * so the colours move only after the list rebinds.
 */
package com.solraren.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.List;

final class WeatherSelectedCityAdapter extends BaseAdapter {
	final ActivitySettingsWeather activity;
	private LayoutInflater inflater;
	private List cities = null;
	private int layoutId = 0;
	
	public WeatherSelectedCityAdapter(ActivitySettingsWeather activity, Context context, List cities) {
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
		WeatherSelectedCityViewHolder holder = null;
		// New rows are inflated with no parent and cache their text view in the tag.
		if(view == null) {
			holder = new WeatherSelectedCityViewHolder(this);
			view = this.inflater.inflate(this.layoutId, null);
			holder.cityText = (TextView)view.findViewById(R.id.settings_weather_itext);
			view.setTag(holder);
		}
		else {
			holder = (WeatherSelectedCityViewHolder)view.getTag();
		}

		if(holder != null) {
			// Both branches set a colour because a reused row still carries the colour from the
			// position it last showed.
			if(pos == this.activity.selectedIndex) {
				holder.cityText.setTextColor(Color.parseColor("#FFFFF017"));
			}
			else {
				holder.cityText.setTextColor(Color.parseColor("#FFFFFFFF"));
			}

			// Items must be CharSequence; anything else throws on this cast.
			holder.cityText.setText((CharSequence)this.cities.get(pos));
		}

		return view;
	}
}
