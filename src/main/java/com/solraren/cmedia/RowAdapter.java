/*
 * Feeds the owner's rows into the list, with one XHorizontalLineView2 per list item. A new item
 * inflates a layout and builds a line view from the RowData geometry. A recycled item either
 * returns early when it already shows that position, or is released and refilled with the row's
 * cells. Each bound row gets its title and images unless loadingPage is set, and then gets fresh
 * key and item listeners. findRowByIndex lets the listeners reach a row view by group id.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;

final class RowAdapter extends BaseAdapter {
	final ActivityItemList owner;
	private LayoutInflater inflater;

	public RowAdapter(ActivityItemList activity) {
		super();
		inflater = null;
		owner = activity;
		inflater = activity.getLayoutInflater();
	}

	/**
	 * Scans selectorViews in order and returns the first view whose group id matches, or null when
	 * none does; ItemKeyListener passes row indexes here.
	 */
	final XHorizontalLineView2 findRowByIndex(int groupId) {
		XHorizontalLineView2 lineView;
		for (int j = 0; j < owner.selectorViews.size(); j++) {
			if (owner.selectorViews.get(j)
					.getGroupId() == groupId) {
				lineView = owner
						.selectorViews.get(j);
				return lineView;
			}
		}
		lineView = null;
		return lineView;
	}

	public final int getCount() {
		return owner.rows.size();
	}

	public final Object getItem(int position) {
		// Rows are read from owner.rows directly, so no item object is returned.
		return null;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LinearLayout layout = (LinearLayout) inflater.inflate(
					R.layout.item_list_lv_item_layout,
					null);
			RowData row = owner.rows.get(position);
			RowHolder holder = new RowHolder(this);
			XHorizontalLineView2 lineView = owner.createLineView(row.posX,
							row.posY, row.itemWidth,
							row.itemHeight, row.itemPadding,
							row.itemMargin, row.itemGravity);
			holder.rowView = lineView;
			holder.position = position;
			layout.addView(holder.rowView);
			layout.setTag(holder);
			Log.d("test", "----------> get a new ");
			view = layout;
		} else {
			LinearLayout layout = (LinearLayout) view;
			int oldPosition = ((RowHolder) view.getTag()).position;
			Log.d("test", "----------> get a new : old " + oldPosition + " -> new : "
					+ position);
			RowHolder holder;
			XHorizontalLineView2 lineView;
			// For the same position, an active view is returned as is, and an inactive one reloads
			// its adapter and reactivates without adding its cells again.
			if (oldPosition == position) {
				holder = (RowHolder) view.getTag();
				lineView = holder.rowView;
				if (lineView.isActive())
					return layout;
				else {
					holder.rowView.reloadAdapter();
					holder.rowView.setActive(true);
					return layout;
				}
			}
			// A view recycled from another row is deactivated, reset and cleared before this row's
			// cells are added, even when its old row is no longer in rows.
			if (oldPosition >= 0) {
				Log.d("test", "-----> release : " + oldPosition);
				RowHolder recycledHolder = (RowHolder) view.getTag();
				XHorizontalLineView2 recycledLine = recycledHolder.rowView;
				recycledLine.setActive(false);
				recycledHolder.rowView.reset();
				recycledHolder.rowView.clearAll();
			}
		}

		// In touch mode each bind overwrites selectedLine with the position being bound.
		if (owner.listView.isInTouchMode()) {
			owner.selectedLine = position;
		}

		// Cells are appended in list order, and RowData.cells must hold CellData objects.
		for (int cellIndex = 0; cellIndex < owner.rows.get(position).cells.size(); cellIndex++) {
			CellData cell = (CellData) owner.rows.get(position).cells.get(cellIndex);
			XHorizontalLineView2 lineView = ((RowHolder) view
					.getTag()).rowView;
			lineView.addItemSwapped(cell.label, cell.value, cell.focusable,
					cell.selectable, cell.visible);
		}
		RowHolder holder = (RowHolder) view.getTag();
		holder.rowView.refresh();
		if (!owner.loadingPage) {
			holder.rowView.setTitle(owner.rows.get(position).title);
			holder.rowView.setImageVisible(true, true);
		}

		// An active view whose holder records this position lets the next getView for that
		// position return early.
		holder.rowView.setActive(true);
		// New listeners tied to this position are attached on every bind.
		holder.rowView.setKeyListener(new ItemKeyListener(owner, (byte) 0));
		holder.rowView.setItemListener(new ItemListSelectListener(owner), position);
		((RowHolder) view.getTag()).position = position;
		Log.d("test", "-----> show position : " + position);
		return view;
	}
}
