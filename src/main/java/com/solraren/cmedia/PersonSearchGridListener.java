/*
 * When the grid reports a newly selected view, hides the focus highlighter image, marks the
 * activity as scrolling and moves focus to that view through ActivityPersonSearch.moveFocusTo.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnViewSelectedListener;

final class PersonSearchGridListener implements OnViewSelectedListener {

	final ActivityPersonSearch activity;

	PersonSearchGridListener(final ActivityPersonSearch activity) {
		this.activity = activity;
	}

	@Override
	public final void onViewSelected(final View view) {
		Log.e("ActivityPersonSearch", "nextGridChange---> start.....");
		this.activity.focusHighlighter.setImageVisibility(View.INVISIBLE);
		this.activity.isScrolling = true;
		ActivityPersonSearch.moveFocusTo(this.activity, view, 0);
	}

}
