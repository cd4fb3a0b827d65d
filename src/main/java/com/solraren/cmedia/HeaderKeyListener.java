/*
 * Keeps D-pad focus on the two header views. Up and right on the search button, and up and left on
 * the selector info view, are consumed. A down key-down on either view focuses the first row view,
 * puts the overlay on its selected cell and scrolls the list to the top. All other keys pass on.
 */
package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;

import com.solraren.common.XHorizontalLineView2;

final class HeaderKeyListener implements View.OnKeyListener {
	final ActivityItemList owner;

	private HeaderKeyListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	HeaderKeyListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = true;
		// The ternary picks which two arrows to swallow for each header view; for any other view
		// the condition is true, so only the down case below can apply.
		if (view != owner.searchButton ? view != owner.selectorInfo
				|| (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_LEFT) : keyCode != KeyEvent.KEYCODE_DPAD_UP
				&& keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& KeyEvent.KEYCODE_DPAD_DOWN == keyCode
					&& (view == owner.searchButton || view == owner.selectorInfo)) {
				XHorizontalLineView2 horizontallineview = owner.lineAdapter
						.findRowByIndex(0);
				horizontallineview.focusCurrent();
				owner.moveOverlayTo(horizontallineview.getSelectedView());
				owner.listView.setSelection(0);
			} else {
				handled = false;
			}
		}
		return handled;
	}
}
