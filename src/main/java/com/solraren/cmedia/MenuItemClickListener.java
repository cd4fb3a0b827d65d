/*
 * Applies a click in a filter grid. A new choice is stored in that grid's adapter and redrawn. The
 * chosen indexes of every grid, in gridViews order, then go to buildSelectedUrl. Clicking the
 * entry that is already chosen rebuilds nothing, but in both cases the error layout is hidden.
 */
package com.solraren.cmedia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final ActivityItemList owner;

	MenuItemClickListener(ActivityItemList activityitemlist) {
		super();
		this.owner = activityitemlist;
	}

	public final void onItemClick(AdapterView adapterview, View view, int i,
			long l) {
		GridView gridview = (GridView) adapterview;
		MenuAdapter menuadapter = (MenuAdapter) gridview.getAdapter();
		if (((Integer) gridview.getTag()).intValue() == 0)
			;
		if (menuadapter.getSelectedIndex() != i) {
			menuadapter.setSelectedIndex(i);
			menuadapter.notifyDataSetChanged();
			// Clearing lastFocusedButton stops SelectionListener's next call from recoloring this
			// button after the redraw.
			this.owner.lastFocusedButton = null;
			List arraylist = new ArrayList();
			// Example: grids with choices 1, none and 3 give the list [1, -1, 3].
			for (int j = 0; j < this.owner.gridViews.size(); j++) {
				MenuAdapter menuadapter1 = (MenuAdapter) this.owner.gridViews
						.get(j).getAdapter();
				arraylist.add(Integer.valueOf(menuadapter1.getSelectedIndex()));
			}

			this.owner.buildSelectedUrl(arraylist);
		}
		this.owner.errorLayout.setVisibility(View.INVISIBLE);
	}
}
