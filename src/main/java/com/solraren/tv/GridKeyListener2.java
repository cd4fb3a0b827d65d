/*
 * Handles keys on the home page grid. Left and right D-pad presses move focus to neighbouring
 * widgets, and up and down are swallowed. While the page's exitFlag is set every key is consumed,
 * and only key-down events are acted on.
 */
package com.solraren.tv;

import android.view.KeyEvent;
import android.view.View;

final class GridKeyListener2 implements View.OnKeyListener {
	final ActivityHomePage page;

	private GridKeyListener2(ActivityHomePage homepage) {
		super();
		page = homepage;
	}

	GridKeyListener2(ActivityHomePage homepage, byte b) {
		this(homepage);
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (page.exitFlag)
			return true;
		if (event.getAction() != KeyEvent.ACTION_DOWN)
			return false;
		if (KeyEvent.KEYCODE_DPAD_UP == keyCode || KeyEvent.KEYCODE_DPAD_DOWN == keyCode)
			return true;
        if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
            // The saved ranking row is restored 160 px from the top before the focus frame is
            // placed, so the frame lands on the row that then takes focus.
            page.rankingListView.setSelectionFromTop(page.savedPosition, 160);
            page.placeFocusFrame(page.rankingListView.getSelectedView(), 0);
            page.rankingListView.requestFocus();
            return true;
		} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
            page.placeFocusFrame(page.favPosterImg, 0);
            page.favPosterImg.requestFocus();
            return true;
		} else {
			return false;
		}

	}

}
