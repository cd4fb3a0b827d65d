/*
 * Keeps selectedLine in step with touch mode. Entering touch mode saves the list's selected
 * position and hides the focus overlay image. Leaving touch mode logs the saved line and restores
 * that selection on listView.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

final class TouchModeListener2 implements ViewTreeObserver.OnTouchModeChangeListener {
	final ActivityItemList owner;

	private TouchModeListener2(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	TouchModeListener2(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	@Override
	public final void onTouchModeChanged(boolean flag) {
		if (flag) {
			// getSelectedItemPosition returns -1 when nothing is selected, and that value is
			// stored as is.
			owner.selectedLine = owner.listView.getSelectedItemPosition();
			owner.focusOverlay.setImageVisibility(View.INVISIBLE);
			Log.e("ActivityItemList", (new StringBuilder())
					.append("onTouchModeChanged--->(inTouch) ")
					.append(owner.selectedLine).toString());
		} else {
			Log.e("ActivityItemList", (new StringBuilder())
					.append("onTouchModeChanged---> ")
					.append(owner.selectedLine).toString());
			owner.listView.setSelection(owner.selectedLine);
		}
	}
}
