/*
 * Reacts when the selection in a filter grid changes. The previously highlighted button gets the
 * fixed normal color back, and the overlay follows the selection while the grid has focus. A newly
 * selected cell that is not the chosen entry turns white and is stored in lastFocusedButton.
 */
package com.solraren.cmedia;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.solraren.tv.R;

final class SelectionListener implements android.widget.AdapterView.OnItemSelectedListener {
	final ActivityItemList owner;

	private SelectionListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	SelectionListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	public final void onItemSelected(AdapterView adapterview, View view,
			int i, long l) {
		if (owner.lastFocusedButton != null) {
			owner.lastFocusedButton.setTextColor(-5263441);
		}
		// The overlay moves only while the grid itself has focus.
		if (adapterview.hasFocus()) {
			owner.showOverlayOn(
					view);
		}
		MenuAdapter menuadapter = (MenuAdapter) adapterview.getAdapter();
		// With a null view no button is highlighted, and lastFocusedButton keeps its old
		// reference.
		if (view != null) {
			int j = menuadapter.getSelectedIndex();
			// The chosen entry keeps the green text set by MenuAdapter.
			if (i != j) {
				Button button = (Button) view
						.findViewById(R.id.item_name);
				button.setTextColor(Color.WHITE);
				owner.lastFocusedButton = button;
			}
		}
	}

	public final void onNothingSelected(AdapterView adapterview) {
	}
}
