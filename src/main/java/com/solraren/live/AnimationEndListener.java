/*
 * Hides the player's side menu when its animation finishes, detaching the animation and setting
 * the layout GONE; the start and repeat callbacks do nothing.
 */
package com.solraren.live;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndListener implements Animation.AnimationListener {
	final ActivityLivePlayer dst;

	private AnimationEndListener(ActivityLivePlayer r) {
		this.dst = r;
	}

	@Override
	public final void onAnimationEnd(Animation arg0) {
		this.dst.sideMenuLayout.setAnimation(null);
		this.dst.sideMenuLayout.setVisibility(View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public final void onAnimationStart(Animation arg0) {
	}

	/**
	 * Package-visible constructor whose byte argument is ignored; it only forwards to the private
	 * constructor.
	 */
	AnimationEndListener(ActivityLivePlayer r, byte b) {
		this(r);
	}
}
