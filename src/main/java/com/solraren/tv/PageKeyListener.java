/*
 * Handles D-pad keys on the ranking list. Up and down step the selection from savedPosition,
 * keeping the row 160 px from the top; left scrolls back to the grid and right moves to the topic
 * poster. Key-downs of these keys are consumed, and key-ups of up and down redraw the ranking
 * reflection.
 */
package com.solraren.tv;

import android.view.KeyEvent;
import android.view.View;

final class PageKeyListener implements View.OnKeyListener {

	final ActivityHomePage homePage;

	private PageKeyListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	PageKeyListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {

		if (homePage.exitFlag) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
				// At the first or last row nothing moves, but the key is still consumed so focus
				// stays in the list.
				if (homePage.savedPosition != 0) {
					homePage.rankingListView.setSelectionFromTop(
							homePage.savedPosition - 1, 160);
				}
				return true;
			} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				int total = ((RankingAdapter) homePage.rankingListView
						.getAdapter()).getCount();
				int next = homePage.savedPosition + 1;
				if (total > next)
					homePage.rankingListView.setSelectionFromTop(next, 160);
				return true;
			} else if (KeyEvent.KEYCODE_DPAD_LEFT == keyCode) {
				homePage.contentScroll.smoothScrollTo(0,
						homePage.contentScroll.getScrollY());
				// loadingFlag makes PageFocusListener refresh the frame instead of placing it;
				// movieButton is the grid button last left, set by GridKeyListener.
				homePage.loadingFlag = true;
				homePage.movieButton.requestFocus();
				homePage.placeFocusFrame(homePage.movieButton, 645);
				homePage.focusFrame.setImageVisibility(View.INVISIBLE);
				return true;
			} else if (KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) {
				homePage.placeFocusFrame(homePage.topicPosterImg, 0);
				homePage.topicPosterImg.requestFocus();
				return true;
			} else {
				return false;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			if (KeyEvent.KEYCODE_DPAD_UP == keyCode
					|| KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
				homePage.renderReflection(homePage.rankingLayout,
						homePage.rankingRefImg);
			}
			return false;
		} else {
			return false;
		}
	}
}
