package com.solraren.cmedia;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;

/**
 * Adapter for the vertical list. Each RowData is shown as an XHorizontalLineView2 inside an
 * inflated LinearLayout, and RowHolder.position records which row a recycled view last held.
 */
final class RowAdapter extends BaseAdapter {
	final ActivityItemList owner;
	private LayoutInflater inflater;

	public RowAdapter(ActivityItemList activityitemlist) {
		super();
		inflater = null;
		owner = activityitemlist;
		inflater = activityitemlist.getLayoutInflater();
	}

	/**
	 * Matches by group id, not list index. Returns null when no view in selectorViews has that id.
	 */
	final XHorizontalLineView2 findRowByIndex(int i) {
		XHorizontalLineView2 horizontallineview;
		for (int j = 0; j < owner.selectorViews.size(); j++) {
			if (owner.selectorViews.get(j)
					.getGroupId() == i) {
				horizontallineview = owner
						.selectorViews.get(j);
				return horizontallineview;
			}
		}
		horizontallineview = null;
		return horizontallineview;
	}

	public final int getCount() {
		return owner.rows.size();
	}

	public final Object getItem(int i) {
		return null;
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		if (view == null) {
			LinearLayout linearlayout = (LinearLayout) inflater.inflate(
					R.layout.item_list_lv_item_layout,
					null);
			RowData rowdata3 = owner.rows.get(i);
			RowHolder rowholder2 = new RowHolder(this);
			XHorizontalLineView2 horizontallineview2 = owner.createLineView(rowdata3.posX,
							rowdata3.posY, rowdata3.itemWidth,
							rowdata3.itemHeight, rowdata3.itemPadding,
							rowdata3.itemMargin, rowdata3.itemGravity);
			rowholder2.rowView = horizontallineview2;
			rowholder2.position = i;
			linearlayout.addView(rowholder2.rowView);
			linearlayout.setTag(rowholder2);
			Log.d("test", "----------> get a new ");
			view = linearlayout;
		} else {
			LinearLayout linearlayout2 = (LinearLayout) view;
			int j = ((RowHolder) view.getTag()).position;
			Log.d("test", "----------> get a new : old " + j + " -> new : "
					+ i);
			RowHolder rowholder1;
			XHorizontalLineView2 horizontallineview1;
			// For the same row, an active view is returned as is, skipping the cell reload. An
			// inactive one is reloaded and reactivated first.
			if (j == i) {
				rowholder1 = (RowHolder) view.getTag();
				horizontallineview1 = rowholder1.rowView;
				if (horizontallineview1.isActive())
					return linearlayout2;
				else {
					rowholder1.rowView.reloadAdapter();
					rowholder1.rowView.setActive(true);
					return linearlayout2;
				}
			}
			// A view recycled from another row is deactivated, reset and cleared before this row's
			// cells are added, even when its old row is no longer in rows.
			if (j >= 0) {
				Log.d("test", "-----> release : " + j);
				RowHolder rowholder = (RowHolder) view.getTag();
				XHorizontalLineView2 horizontallineview = rowholder.rowView;
				horizontallineview.setActive(false);
				rowholder.rowView.reset();
				rowholder.rowView.clearAll();
			}
		}

		// In touch mode, the row being bound becomes selectedLine.
		if (owner.listView.isInTouchMode()) {
			owner.selectedLine = i;
		}

		// Cells are appended, so the line view must be empty here: either freshly built or cleared
		// above.
		for (int k = 0; k < owner.rows.get(i).cells.size(); k++) {
			CellData celldata1 = (CellData) owner.rows.get(i).cells.get(k);
			XHorizontalLineView2 horizontallineview4 = ((RowHolder) view
					.getTag()).rowView;
			horizontallineview4.addItemSwapped(celldata1.label, celldata1.value, celldata1.focusable,
					celldata1.selectable, celldata1.visible);
		}
		RowHolder rowholder = (RowHolder) view.getTag();
		rowholder.rowView.refresh();
		// The title and images are set only when loadingPage is false.
		if (!owner.loadingPage) {
			rowholder.rowView.setTitle(owner.rows.get(i).title);
			rowholder.rowView.setImageVisible(true, true);
		}

		rowholder.rowView.setActive(true);
		// Each bind sets fresh key and select listeners; the select listener is given this row's
		// index.
		rowholder.rowView.setKeyListener(new ItemKeyListener(owner, (byte) 0));
		rowholder.rowView.setItemListener(new ItemListSelectListener(owner), i);
		((RowHolder) view.getTag()).position = i;
		Log.d("test", "-----> show position : " + i);
		return view;
	}
}
