/*
 * Gallery adapter over a list of drawable resource ids for built-in wallpapers. createViews
 * decodes each resource once into its own 700 by 430 ImageView. getView ignores the recycled view
 * and returns the prebuilt view for its position, so createViews must run before the gallery asks
 * for any view.
 */
package com.solraren.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.solraren.common.AppUtils;

import java.util.List;

final class WallPaperResourceAdapter extends BaseAdapter {
	private Context context;
	private ImageView[] views;
	private List resourceIds;
	/**
	 * Next free slot in views. It is never reset, so createViews fills the array exactly once.
	 */
	int nextIndex = 0;

	final ActivitySettingsWallPaper paper;

	public WallPaperResourceAdapter(final ActivitySettingsWallPaper wallPaper,
			Context context, List ids) {
		this.paper = wallPaper;
		this.context = context;
		this.resourceIds = ids;

		views = new ImageView[resourceIds.size()];
	}

	final void createViews() {
		for (int resourceID : (List<Integer>) resourceIds) {
			BitmapFactory.Options resOptions = AppUtils.getBitmapOptions();
			// inSampleSize 2 decodes at half width and height, a quarter of the pixels; for
			// example, 1920 by 1080 becomes 960 by 540.
			resOptions.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), resourceID, resOptions);

			ImageView image = new ImageView(context);
			image.setImageBitmap(bitmap);
			image.setLayoutParams(new Gallery.LayoutParams(
					700,
					430));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			views[nextIndex++] = image;

		}
	}

	@Override
	public int getCount() {
		return resourceIds.size();
	}

	@Override
	public Object getItem(int position) {
		return resourceIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		return views[position];
	}
}
