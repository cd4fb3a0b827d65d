/*
 * Tracks a slide-in for ChannelListController: scrolling is true from the start to the end of the
 * slide, so toggleVisibility returns false in between, and the end reasserts the panel's VISIBLE
 * state.
 */
package com.solraren.live;

import android.view.View;
import android.view.animation.Animation;

final class ScrollAnimationListener
implements Animation.AnimationListener
{
    final ChannelListController controller;
    
    ScrollAnimationListener(ChannelListController owner)
    {
        controller = owner;
    }
    public final void onAnimationEnd(Animation animation)
    {
        controller.rootLayout.setVisibility(View.VISIBLE);
        controller.scrolling = false;
    }
    public final void onAnimationRepeat(Animation animation) { }
    public final void onAnimationStart(Animation animation)
    {
        controller.scrolling = true;
    }
}
