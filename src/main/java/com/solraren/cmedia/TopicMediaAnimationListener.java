/*
 * Runs cleanup when an animation ends: clears the removed view's background to transparent and
 * drops the activity's reference to it, then recycles the current holder's thumbnail and clears
 * that holder. The holder is cleared only when it had a thumbnail; start and repeat do nothing.
 */
package com.solraren.cmedia;

import android.graphics.Color;
import android.view.animation.Animation;

final class TopicMediaAnimationListener implements Animation.AnimationListener {

	final ActivityItemTopicMediaList activity;

	TopicMediaAnimationListener(final ActivityItemTopicMediaList activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		if (this.activity.removedView != null) {
			this.activity.removedView.setBackgroundColor(Color.TRANSPARENT);
			this.activity.clearRemovedView();
		}

		if (this.activity.currentHolder != null && this.activity.currentHolder.thumbnail != null) {
			this.activity.currentHolder.thumbnail.recycle();
			this.activity.currentHolder.thumbnail = null;
			this.activity.clearCurrentHolder();
		}
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

}
