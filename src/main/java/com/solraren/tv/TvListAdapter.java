/*
 * Adapts a list of strings for the home page TV list. Each row shows its string as the title, with
 * an icon and background chosen by position. Rows 0 to 2 share a small background and row 3 gets a
 * larger one, each with its own icon; later rows reuse the program-guide icon. Rows are recycled
 * through a TvItemHolder stored as the view tag.
 */
package com.solraren.tv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class TvListAdapter extends BaseAdapter {
	final ActivityHomePage page;
	private int itemLayoutId;
	private Context context;
	private List items;
	private LayoutInflater inflater;

	public TvListAdapter(ActivityHomePage homepage, Context context, List list) {

		super();

		itemLayoutId = 0;
		this.context = null;
		items = null;
		inflater = null;
		page = homepage;
		this.context = context;
		items = list;
		itemLayoutId = R.layout.tv_list_item;
		inflater = page.getLayoutInflater();
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public final long getItemId(int i) {
		return (long) i;
	}

	@Override
	public final View getView(int i, View view, ViewGroup viewgroup) {
		// Items must be Strings; any other type throws ClassCastException here.
		String s = (String) items.get(i);
		TvItemHolder iteminfo;
		if (view == null) {
			// The row is inflated with a null parent, and the holder caches its two child views so
			// recycled rows skip findViewById.
			view = inflater.inflate(itemLayoutId, null);
			iteminfo = new TvItemHolder(this);
			iteminfo.title = (TextView) view.findViewById(R.id.tvListNameTv);
			iteminfo.icon = (ImageView) view.findViewById(R.id.tvListIconImg);
			view.setTag(iteminfo);
		} else {
			iteminfo = (TvItemHolder) view.getTag();
		}
		iteminfo.title.setText(s);
		int j = 0;
		int k = 0;
		switch (i) {
		case 0:
			j = R.drawable.home_page_tv_item_small_bg_selector;
			k = R.drawable.home_page_tv_replay_selector;
			break;

		case 1:
			j = R.drawable.home_page_tv_item_small_bg_selector;
			k = R.drawable.home_page_channel_collect_selector;
			break;

		case 2:
			j = R.drawable.home_page_tv_item_small_bg_selector;
			k = R.drawable.home_page_program_guide_selector;
			break;

		case 3:
			j = R.drawable.home_page_tv_item_bg_selector;
			k = R.drawable.home_page_order_manage_selector;
			break;

		default:
			// Positions past 3 leave j at 0, and setBackgroundResource(0) removes the row
			// background.
			k = R.drawable.home_page_program_guide_selector;
			break;
		}
		iteminfo.icon.setImageResource(k);
		view.setBackgroundResource(j);
		return view;
	}

}
