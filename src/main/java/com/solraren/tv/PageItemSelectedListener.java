/*
 * Tracks the selected row of the TV list and of the ranking list, moving the focus frame and
 * updating the ranking scroll arrows.
 */
package com.solraren.tv;

import android.view.View;
import android.widget.AdapterView;

final class PageItemSelectedListener implements AdapterView.OnItemSelectedListener {

	final ActivityHomePage homePage;

	private PageItemSelectedListener(ActivityHomePage _homePage) {

		homePage = _homePage;
	}

	PageItemSelectedListener(ActivityHomePage _homePage, byte unused) {

		this(_homePage);
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view,
			int position, long id) {

		if (parent == homePage.tvListView) {
			// focusState is where GridKeyListener puts the TV list selection back.
			homePage.focusState = position;
			if (homePage.tvListView.hasFocus()) {
				View currentView = homePage.tvListView.getSelectedView();
				// One selection after topicLoaded is set skips frame placement, then the flag is
				// cleared.
				if (!homePage.topicLoaded) {
					homePage.placeFocusFrame(currentView, 0);
				}
				homePage.topicLoaded = false;
			}
		} else if (parent == homePage.rankingListView) {
			homePage.savedPosition = position;
			if (homePage.rankingListView.hasFocus()) {
				if (!homePage.ignoreFocus) {
					homePage.placeFocusFrame(
							homePage.rankingListView.getSelectedView(), 0);
				}
				ActivityHomePage.renderReflection(homePage.rankingLayout, homePage.rankingRefImg);
			}
			// With 5 or fewer items both arrows stay hidden.
			if (5 >= homePage.rankingItems.size()) {
				homePage.upArrowImg.setVisibility(View.INVISIBLE);
				homePage.downArrowImg.setVisibility(View.INVISIBLE);
				return;
			}
			// The up arrow shows from position 3; the down arrow hides when position + 1 >= size -
			// 2, so with 10 items positions 7 to 9 hide it.
			if (3 >= (position + 1)) {
				homePage.upArrowImg.setVisibility(View.INVISIBLE);
			} else {
				homePage.upArrowImg.setVisibility(View.VISIBLE);
			}
			if ((homePage.rankingItems.size() - 2) <= (position + 1)) {
				homePage.downArrowImg.setVisibility(View.INVISIBLE);
			} else {
				homePage.downArrowImg.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {

	}
}
