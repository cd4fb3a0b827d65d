/*
 * Reacts to selection changes in the topic list. isLoaded works as a one-shot skip: when set, the
 * next change only clears it; otherwise a null target moves the focus helper to a fixed rectangle
 * and a non-null one gets the horizontal focus image.
 */
package com.solraren.cmedia;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnSelectionListener;

final class TopicMediaFocusListener implements OnSelectionListener {

	final ActivityItemTopicMediaList activity;

	TopicMediaFocusListener(final ActivityItemTopicMediaList activity) {
		this.activity = activity;
	}

	@Override
	public final void onReset() {
	}

	@Override
	public final void onViewChanged(View changedTo, final int changedFrom) {
		Log.e("ActivityItemTopicMediaList", "getFocus-->mIsGridViewChangedMoved is " + this.activity.isLoaded);
		if (!this.activity.isLoaded) {
			if (changedTo == null) {
				this.activity.focusHelper.moveTo(49, 474, 205, 245, null);
			}

			if (changedTo != null) {
				this.activity.setHorizontalViewFocusImage(changedTo);
			}
		} else {
			this.activity.isLoaded = false;
		}
	}

}
