/*
 * Feeds the ranking list with rank numbers and titles and loads each row's cover lazily.
 * homePage.pendingList holds one CoverHolder per row index: getView grows it, asks imageLoader
 * once per index, and shows the stored bitmap. PageHandler stores a downloaded bitmap through
 * setItemBitmap and calls notifyDataSetChanged so the row is redrawn.
 */
package com.solraren.tv;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.model.BaseRecord;

import java.util.List;

final class RankingAdapter extends BaseAdapter {

	final ActivityHomePage homePage;

	private int layoutResId = 0;

	private Context context = null;

	private List items = null;

	private LayoutInflater inflater = null;

	public RankingAdapter(ActivityHomePage _homePage, Context _context, List _items) {

		homePage = _homePage;

		context = _context;

		items = _items;

		layoutResId = R.layout.ranking_list_item;

		inflater = homePage.getLayoutInflater();
	}

	public final void recycleBitmaps() {

		// Recycles every stored cover and empties the list, so later getView calls create new
		// holders and request the images again.
		if (homePage.pendingList.size() != 0) {
			for (int i = 0; i < homePage.pendingList.size(); ++i) {
				Bitmap tempBitmap = ((CoverHolder) homePage.pendingList.get(i)).bitmap;
				if (tempBitmap != null) {
					tempBitmap.recycle();
				}
			}
			homePage.pendingList.clear();
		}
	}

	public final boolean setItemBitmap(int position, Bitmap bitmap) {

		boolean result = true;
		// An index outside pendingList returns false; PageHandler then recycles the bitmap.
		if (position >= 0 && position < homePage.pendingList.size()) {
			((CoverHolder) homePage.pendingList.get(position)).bitmap = bitmap;
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public final int getCount() {

		return items.size();
	}

	@Override
	public final Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {

		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		String title = ((BaseRecord) items.get(position)).getTitle();
		HomeEntryHolder holder = null;

		if (convertView == null) {
			holder = new HomeEntryHolder(this);
			convertView = inflater.inflate(layoutResId, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.rankingNumTv);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.rankingMediaImg);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.rankingTitleTv);

			convertView.setTag(holder);
		} else {
			holder = (HomeEntryHolder) convertView.getTag();
		}

		// Rows show their 1-based rank, so position 0 reads "1".
		holder.title.setText(String.valueOf(position + 1));
		holder.subtitle.setText(title);

		// Pads pendingList with empty holders until this index exists.
		while (position >= homePage.pendingList.size()) {
			CoverHolder cHolder = new CoverHolder(homePage, (byte) 0);
			homePage.pendingList.add(cHolder);
		}

		CoverHolder item = (CoverHolder) homePage.pendingList.get(position);
		// With no bitmap yet, the row's image is cleared so a reused view shows no other cover.
		if (item.bitmap != null) {
			holder.icon.setImageBitmap(item.bitmap);
		} else {
			holder.icon.setImageDrawable(null);
		}
		// loaded is set when the request is made, so each index is requested only once. The
		// picture comes from homePage.rankingItems at the same index, and the index is passed as
		// the request key.
		if (!item.loaded) {
			String picture = ((BaseRecord) homePage.rankingItems
					.get(position)).getPicture();
			homePage.imageLoader.request(homePage.handler, picture, position, 2);
			item.loaded = true;
		}

		return convertView;
	}
}
