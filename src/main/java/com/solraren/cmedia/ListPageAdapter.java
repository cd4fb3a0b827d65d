/*
 * Shows the activity's classList as numbered rows of category titles, reusing inflated rows
 * through ListItemViewHolder tags. Both the count and each row's text are read from classList on
 * every call, so rows follow that list whenever the adapter redraws.
 */
package com.solraren.cmedia;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.model.CategoryItem;
import com.solraren.tv.R;

final class ListPageAdapter extends BaseAdapter {

	final ActivityListBase activity;

	private LayoutInflater inflater;

	ListPageAdapter(final ActivityListBase activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");
	}

	@Override
	public final int getCount() {
		return this.activity.classList.size();
	}

	/**
	 * getItem and getItemId both return the position itself, not the CategoryItem at it.
	 */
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
		ListItemViewHolder listItemViewHolder;

		if (convertView == null) {
			listItemViewHolder = new ListItemViewHolder(this);
			view = inflater.inflate(R.layout.list_page_adapter_list_item, null);
			listItemViewHolder.title = ((TextView) view.findViewById(R.id.item_name));
			listItemViewHolder.icon = ((ImageView) view.findViewById(R.id.item_icon));
			listItemViewHolder.index = ((TextView) view.findViewById(R.id.item_index));
			view.setTag(listItemViewHolder);
		} else {
			view = convertView;
			listItemViewHolder = (ListItemViewHolder) convertView.getTag();
		}

		listItemViewHolder.title.setText(((CategoryItem) this.activity.classList.get(position)).getTitle());
		// The shown number is 1-based: position 0 reads "1", position 9 reads "10".
		listItemViewHolder.index.setText(Integer.toString(position + 1));

		return view;
	}

}
