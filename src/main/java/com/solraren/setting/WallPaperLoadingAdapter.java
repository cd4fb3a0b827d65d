/*
 * Gallery adapter over a list of wallpaper bitmaps, where an item may be null while it is still
 * loading. createViews builds one ImageView per item ahead of time and must run before the gallery
 * asks for any view. getView ignores the recycled view and returns the prebuilt one for its
 * position. A non-null item shows its bitmap and a null item shows the loading placeholder.
 */
package com.solraren.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solraren.tv.R;

import java.util.List;

final class WallPaperLoadingAdapter extends BaseAdapter {
	private Context context;
	private ImageView[] views;
	private List items;
	/**
	 * Next free slot in views. It is never reset, so createViews fills the array exactly once.
	 */
	int nextIndex = 0;

	final ActivitySettingsWallPaper paper;

	public WallPaperLoadingAdapter(final ActivitySettingsWallPaper wallPaper,
			Context context, List items) {
		this.paper = wallPaper;
		this.context = context;
		this.items = items;

		views = new ImageView[this.items.size()];
	}

	final void createViews() {
		for (int i = 0; i < items.size(); i++) {
			ImageView image = new ImageView(context);
			image.setLayoutParams(new Gallery.LayoutParams(
					700,
					430));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			views[nextIndex++] = image;

		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (null != items.get(position)) {
			views[position].setImageBitmap((Bitmap) items.get(position));
		} else {

			if (null == items.get(position)
					|| ((Bitmap) items.get(position)).isRecycled()) {
				views[position]
						.setImageResource(R.drawable.settings_wallpaper_loading);
			}

		}
		return views[position];
	}
}
