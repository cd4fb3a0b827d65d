/*
 * Keeps a view enlarged after its scale animation ends: if the view still has focus at that point,
 * its scale is fixed at 1.1 on both axes and the animation is cleared from it.
 */
package com.solraren.setting;

import android.view.View;
import android.view.animation.Animation;

public final class FocusScaleAnimationListener implements Animation.AnimationListener {
	private View view;
	
	final ActivitySettingsMain page;
	
	private FocusScaleAnimationListener(final ActivitySettingsMain account, final View animView) {
		this.page = account;
		view = animView;
	}

	/**
	 * The byte argument is unused; this constructor only passes the page and view on to the
	 * private one.
	 */
	FocusScaleAnimationListener(final ActivitySettingsMain account, final View animView, final byte dummy) {
		this(account, animView);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		if (view.hasFocus()) {
			view.setScaleX(1.1f);
			view.setScaleY(1.1f);
			view.setAnimation(null);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
