/*
 * Shows the activity's mediaList as a grid of titled thumbnails. getView lazily grows a parallel
 * items list of GridItem entries, one per position, and asks the activity to download each picture
 * once; setBitmap later stores the result by position. Showing the last entry while the activity
 * has more pages posts message 512 to its handler.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class GridPageAdapter extends BaseAdapter {

	final ActivityListBase activity;

	private LayoutInflater inflater;

	List items;

	GridPageAdapter(final ActivityListBase activity) {
		super();
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
		this.items = new ArrayList();
	}

	/**
	 * Recycles every stored bitmap and empties items, so the next getView rebuilds entries and
	 * requests each picture again.
	 */
	public final void clearImages() {
		for (int i = 0; i < this.items.size(); i++) {
			Bitmap bitmap = ((GridItem) this.items.get(i)).bitmap;
			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		this.items.clear();
	}

	/**
	 * Returns false for a position getView has not yet reached, since items only grows as cells
	 * are displayed.
	 */
	public final boolean setBitmap(final int idx, final Bitmap bitmap) {
		if (idx < 0 || idx >= this.items.size()) {
			return false;
		}

		((GridItem) this.items.get(idx)).bitmap = bitmap;
		return true;
	}

	@Override
	public final int getCount() {
		return this.activity.mediaList.size();
	}

	@Override
	public final Object getItem(final int position) {
		return position;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View view;
		GridItemViewHolder gridItemViewHolder;

		if (convertView == null) {
			gridItemViewHolder = new GridItemViewHolder(this);
			view = inflater.inflate(R.layout.list_page_adapter_grid_item, null);
			gridItemViewHolder.icon = ((ImageView) view.findViewById(R.id.item_icon));
			gridItemViewHolder.name = ((TextView) view.findViewById(R.id.item_name));
			view.setTag(gridItemViewHolder);
		} else {
			view = convertView;
			gridItemViewHolder = (GridItemViewHolder) convertView.getTag();
		}

		// Pads items up to position; a first call for position 5 on an empty list adds six
		// entries, indices 0 to 5.
		while (position >= this.items.size()) {
			final GridItem item = new GridItem(this);
			this.items.add(item);
		}

		final GridItem item2 = (GridItem) this.items.get(position);
		if (item2.bitmap != null) {
			gridItemViewHolder.icon.setImageBitmap(item2.bitmap);
		} else {
			gridItemViewHolder.icon.setImageResource(R.drawable.ximg_default_img);
			// loaded is set as soon as the request is made, so redraws before the bitmap arrives
			// show the placeholder without requesting again.
			if (!item2.loaded) {
				this.activity.downloadPicture2(((MediaItem) this.activity.mediaList.get(position)).getPicture(), position);
				item2.loaded = true;
			}
		}

		gridItemViewHolder.name.setText(((MediaItem) this.activity.mediaList.get(position)).getTitle());
		// With 20 entries, position 19, currentPage 1 and pageCount 3, message 512 is scheduled
		// 100 ms ahead; removing any pending one first keeps repeated calls to a single queued
		// message.
		if (position >= this.activity.mediaList.size() - 1 && this.activity.currentPage < this.activity.pageCount) {
			this.activity.handler.removeMessages(512);
			this.activity.handler.sendEmptyMessageDelayed(512, 100L);
		}

		return view;
	}

}
