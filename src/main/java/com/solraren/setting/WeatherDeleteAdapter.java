/*
 * Supplies one icon-only row per entry in items, using the settings_weather_itemdelete layout and
 * a WeatherDeleteViewHolder kept in the row tag. The item values are never shown; only their count
 * and positions matter.
 */
package com.solraren.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solraren.tv.R;

import java.util.List;

final class WeatherDeleteAdapter extends BaseAdapter {
	final ActivitySettingsWeather activity;
	private LayoutInflater inflater;
	private List items = null;
	private int layoutId = 0;
	
	public WeatherDeleteAdapter(ActivitySettingsWeather activity, Context context, List items) {
		super();
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.layoutId = R.layout.settings_weather_itemdelete;
	}
	
	@Override
	public final int getCount() {
		return this.items.size();
	}
	
	@Override
	public final Object getItem(int pos) {
		return this.items.get(pos);
	}
	
	@Override
	public final long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public final View getView(int pos, View view, ViewGroup vg) {
		WeatherDeleteViewHolder holder = null;
		if(view == null) {
			holder = new WeatherDeleteViewHolder(this);
			view = this.inflater.inflate(this.layoutId, null);
			holder.icon = (ImageView)view.findViewById(R.id.settings_weather_iimage);
			view.setTag(holder);
		}
		else {
			holder = (WeatherDeleteViewHolder)view.getTag();
		}

		if(holder != null) {
			// Row 0 gets the auto icon only while the activity's ipCity is non-empty. Every other
			// row, and row 0 otherwise, gets the delete icon. The icon is set on every bind
			// because a reused row keeps its previous image.
			if(pos == 0 && this.activity.ipCity != null && this.activity.ipCity.length() > 0) {
				holder.icon.setImageResource(R.drawable.settings_weather_auto);
			}
			else {
				holder.icon.setImageResource(R.drawable.settings_weather_delete);
			}
		}

		return view;
	}
}
