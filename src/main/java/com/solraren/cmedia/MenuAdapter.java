/*
 * Backs one filter grid with a list of strings and tracks the chosen entry. getView reuses each
 * cell's MenuHolder, draws the chosen entry green and draws the others in a fixed color.
 * MenuItemClickListener changes the choice and calls notifyDataSetChanged so the cells redraw.
 */
package com.solraren.cmedia;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.solraren.tv.R;

import java.util.List;

final class MenuAdapter extends BaseAdapter {
	final ActivityItemList owner;
	/**
	 * Entries must be CharSequence values, because getView casts them for setText.
	 */
	List items;
	/**
	 * -1 means nothing is chosen, so no cell is drawn green.
	 */
	private int selectedIndex;
	private LayoutInflater inflater;

	public final int getSelectedIndex() {
		return selectedIndex;
	}

	public final void setSelectedIndex(int i) {
		// An index at or past the end is ignored and the old choice stays; a negative value is
		// stored as given.
		if (i < items.size())
			selectedIndex = i;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		MenuHolder menuholder;
		menuholder = null;
		// A new cell inflates the layout and caches its button in a holder tag, and a recycled
		// cell reads that holder back.
		if (view == null) {
			menuholder = new MenuHolder(this);
			view = inflater.inflate(
					R.layout.item_list_menu_item, null);
			Button button = (Button) view.findViewById(R.id.item_name);
			menuholder.label = button;
			view.setTag(menuholder);
		} else {
			menuholder = (MenuHolder) view.getTag();
		}
		if (i == selectedIndex) {
			menuholder.label.setTextColor(Color.GREEN);
		} else {
			menuholder.label.setTextColor(-5263441);
		}
		menuholder.label.setText((CharSequence) items.get(i));
		return view;
	}

	public MenuAdapter(ActivityItemList activityitemlist, List list) {
		super();
		items = null;
		selectedIndex = -1;
		owner = activityitemlist;
		inflater = activityitemlist.getLayoutInflater();
		items = list;
	}
}
