/*
 * Handles key events from the person-search rows: a key on an item is forwarded to the activity's
 * onItemClick, and a selection change moves the focus highlighter, redraws all lines and schedules
 * a scroll. Both handlers return true.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnItemKeyListener;
import com.solraren.common.XHorizontalLineView2;

final class PersonSearchItemListener implements OnItemKeyListener {

	final ActivityPersonSearch activity;

	PersonSearchItemListener(final ActivityPersonSearch activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onItemKey(final int line, final int index) {
		this.activity.onItemClick(line, index);

		return true;
	}

	@Override
	public final boolean onItemKeyView(final int line, final int index, final View view) {
		if (view != null && view != this.activity.focusHighlighter.getTargetView()) {
			ActivityPersonSearch.moveFocusTo(this.activity, view, 0);
		}

		ActivityPersonSearch.invalidateAllLines(this.activity);
		if (line == this.activity.lineViews.size() - 1) {
			int scrollTarget = this.activity.lineViews.size() - 1;
			// On the last line the scroll target adds that line's current row to the last index:
			// with 4 lines and current row 2 it is 3 + 2 = 5.
			scrollTarget += ((XHorizontalLineView2) this.activity.lineViews.get(line)).getCurrentRow();
			this.activity.onScrolled(scrollTarget);
		}

		// Schedules with the activity's selectedLine, not the line argument.
		ActivityPersonSearch.scheduleScroll(this.activity, this.activity.selectedLine);

		return true;
	}

}
