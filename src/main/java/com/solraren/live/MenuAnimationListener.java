/*
 * Tracks an animation on the controller's root layout: scrolling is true while it runs, and when
 * it ends the layout is made invisible and the flag is cleared.
 */
package com.solraren.live;

import android.view.View;
import android.view.animation.Animation;

/**
 * 
 * ChannelListMenu动画事件处理，动画结束时隐藏ChannelListMenu
 *
 */
final class MenuAnimationListener implements Animation.AnimationListener {
	final ChannelListController controller;
	
	MenuAnimationListener(final ChannelListController controller) {
		super();
		
		this.controller = controller;
	}
	
	@Override
	public final void onAnimationEnd(final Animation animation) {
		this.controller.rootLayout.setVisibility(View.INVISIBLE);
		this.controller.scrolling = false;
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
		this.controller.scrolling = true;
	}
}
