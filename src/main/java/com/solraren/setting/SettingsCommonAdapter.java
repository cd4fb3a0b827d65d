/*
 * Lists commonSettings.settingValues, one row per entry, reading the array's current length on
 * each getCount call. Each row has two images whose click listeners get the row's position and
 * view.
 */
package com.solraren.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solraren.tv.R;

final class SettingsCommonAdapter extends BaseAdapter {

	private int layoutId = 0;
	private LayoutInflater inflater;
	final ActivitySettingsCommon commonSettings;

	public SettingsCommonAdapter(ActivitySettingsCommon commonSettings,
			Context context) {

		this.commonSettings = commonSettings;
		inflater = LayoutInflater.from(context);
		layoutId = R.layout.settings_common_item;

	}

	@Override
	public final int getCount() {
		return commonSettings.settingValues.length;
	}

	@Override
	public final Object getItem(int position) {
		return commonSettings.settingValues[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		ImageHolder holder = null;
		View view = convertView;
		// A new row caches its two image views in a holder stored as the view's tag; a reused row
		// reads them back from that tag.
		if (view == null) {
			
			holder = new ImageHolder(this);
			view = inflater.inflate(layoutId, null);
			holder.leftImage = (ImageView) view.findViewById(R.id.image1);
			holder.rightImage = (ImageView) view.findViewById(R.id.image2);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}
		// Set on every call, so that a row view recycled for another position changes that row.
		holder.leftImage
				.setOnClickListener(new PrevOptionClickListener(this,
						position, view));

		holder.rightImage
				.setOnClickListener(new NextOptionClickListener(this,
						position, view));

		return view;
	}

}
