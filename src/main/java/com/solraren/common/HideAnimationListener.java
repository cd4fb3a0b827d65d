/*
 * Finishes the exit animation of the line view's outgoing child. The child is detached from the
 * animation and set to GONE, so it takes no layout space, and then the owner clears its pending
 * state.
 */
package com.solraren.common;

import android.view.View;
import android.view.animation.Animation;

final class HideAnimationListener
  implements Animation.AnimationListener
{
  final XHorizontalLineView2 owner;
  
  HideAnimationListener(XHorizontalLineView2 xhorizontallineview2)
  {
    this.owner = xhorizontallineview2;
  }
  
  public final void onAnimationStart(Animation animation)
  {
  }
  
  public final void onAnimationEnd(Animation animation)
  {
    if (this.owner.leavingView != null) {
      this.owner.leavingView.setAnimation(null);
      this.owner.leavingView.setVisibility(View.GONE);
      this.owner.clearPending();
    }
  }
  
  public final void onAnimationRepeat(Animation animation)
  {
  }
}
