/*
 * Reacts to focus changes in the lines of ActivityPersonSearch. Two flags on the activity,
 * isScrolling and isHeaderShown, each cause one change to be skipped, and the flag is cleared when
 * that happens.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnSelectionListener;
import com.solraren.common.XHorizontalLineView2;

final class PersonSearchFocusListener implements OnSelectionListener {
	final ActivityPersonSearch searchActivity;

	PersonSearchFocusListener(ActivityPersonSearch personsearchactivity) {
		searchActivity = personsearchactivity;
	}

	PersonSearchFocusListener(ActivityPersonSearch activitypersonsearch,
			byte byte0) {
		this(activitypersonsearch);
	}

	@Override
	public final void onReset() {
	}

	@Override
	public final void onViewChanged(View view, int keyWord) {
		// A set isScrolling is cleared here and this change is ignored, whether or not the view is
		// null.
		if (!searchActivity.isScrolling) {
			if (null != view) {
				if (!searchActivity.isHeaderShown) {
					// keyWord is compared with the index of the selected line. A change reported
					// for another line pulls focus back to the selected line, and only a view on
					// the selected line is moved to with offset 0.
					if (keyWord != searchActivity.selectedLine) {
						Log.e("ActivityPersonSearch",
								(new StringBuilder(
										"getFocus--> View is not null,keyWord: "))
										.append(keyWord)
										.append(" selectedLine: ").append(
												searchActivity.selectedLine)
										.toString());
						((XHorizontalLineView2) searchActivity.lineViews
								.get(searchActivity.selectedLine))
								.focusCurrent();
					} else {
						ActivityPersonSearch.moveFocusTo(searchActivity, view,
								0);
					}
				} else {
					searchActivity.isHeaderShown = false;
				}
			}
		} else {
			searchActivity.isScrolling = false;
		}
	}
}
