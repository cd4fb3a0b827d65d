/*
 * Finishes the entrance animation of the line view's incoming child. If that child still holds
 * focus at the end, it is detached from the animation, made visible and the owner refreshes its
 * arrows.
 */
package com.solraren.common;

import android.view.View;
import android.view.animation.Animation;

final class FocusAnimationListener
  implements Animation.AnimationListener
{
  final XHorizontalLineView2 owner;
  
  FocusAnimationListener(XHorizontalLineView2 xhorizontallineview2)
  {
    this.owner = xhorizontallineview2;
  }
  
  public final void onAnimationStart(Animation animation)
  {
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    // If focus moved away while the animation ran, nothing is changed.
    if ((this.owner.enteringView != null) && (this.owner.enteringView.hasFocus())) {
      this.owner.enteringView.setAnimation(null);
      this.owner.enteringView.setVisibility(View.VISIBLE);
      this.owner.updateArrows();
    }
  }
  
  public final void onAnimationRepeat(Animation animation)
  {
  }
}
