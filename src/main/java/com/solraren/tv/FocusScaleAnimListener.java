/*
 * Keeps a view at its enlarged focus size once a scale animation ends. If the target still holds
 * focus when the animation finishes, it sets the scale to 1.3 on both axes and detaches the
 * animation, so the size stays as a plain property. If focus has moved away in the meantime, the
 * view is left as it was.
 */
package com.solraren.tv;

import android.view.View;
import android.view.animation.Animation;

public final class FocusScaleAnimListener implements Animation.AnimationListener {
    final ActivityHomePage page;
    private View target;

    private FocusScaleAnimListener(ActivityHomePage homepage, View view) {
        super();
        page = homepage;
        target = view;
    }

    FocusScaleAnimListener(ActivityHomePage homepage, View view, byte b) {
        this(homepage, view);
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        if (target.hasFocus()) {
            target.setScaleX(1.3F);
            target.setScaleY(1.3F);
            target.setAnimation(null);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

}
