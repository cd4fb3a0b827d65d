/*
 * Reacts to the window entering or leaving touch mode. Entering hides the focus frame. Leaving
 * snaps the content scroll to one of two stops, 645 px if it was past 600 px and 0 otherwise, and
 * focuses the ranking list or the small video to match.
 */
package com.solraren.tv;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

final class TouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
	final ActivityHomePage page;

	private TouchModeListener(ActivityHomePage homepage) {
		super();
		page = homepage;
	}

	TouchModeListener(ActivityHomePage homepage, byte b) {
		this(homepage);
	}

	@Override
	public final void onTouchModeChanged(boolean flag) {
		if (flag) {
            page.focusFrame.setImageVisibility(View.INVISIBLE);
            Log.e("ActivityHomePage", (new StringBuilder("onTouchModeChanged--->(inTouch) ")).append(page.contentScroll.getScrollX()).toString());
		} else {
            Log.e("ActivityHomePage", (new StringBuilder("onTouchModeChanged---> ")).append(page.contentScroll.getScrollX()).toString());
            if (600 < page.contentScroll.getScrollX()) {
                page.contentScroll.smoothScrollTo(645, page.contentScroll.getScrollY());
                page.rankingListView.setSelectionFromTop(page.savedPosition, 160);
                // The -645 passed here matches the scroll target set above.
                page.placeFocusFrame(page.rankingListView.getSelectedView(), -645);
                page.rankingListView.requestFocus();
                // movieButton now points at home button 1, which NavKeyListener focuses when right
                // is pressed from the TV list.
                page.movieButton = ((ButtonTag) ActivityHomePage.homeButtons.get(1)).button;
			} else {
				page.contentScroll.smoothScrollTo(0, page.contentScroll.getScrollY());
				page.smallVideoView.requestFocus();
			}
		}
	}

}
