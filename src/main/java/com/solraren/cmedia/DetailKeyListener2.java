package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;

final class DetailKeyListener2 implements View.OnKeyListener {
    final ActivityItemDetail activity;

    DetailKeyListener2(ActivityItemDetail activity) {
        this.activity = activity;
    }

    DetailKeyListener2(ActivityItemDetail activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Handles only DPAD down on ACTION_DOWN from play, collect, resource, like or
        // dislike. Focus goes to the first episode when the episode view is visible, and to the
        // related line otherwise.
        if (!(event.getAction() != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN || (v != this.activity.playButton && v != this.activity.collectButton && v != this.activity.resourceSpinner && v != this.activity.likeButton && v != this.activity.dislikeButton))) {
            if (this.activity.episodeView.getVisibility() == View.VISIBLE) {
                View view = this.activity.episodeView.getFocusedView();
                // With no first episode view, the key stays unconsumed and gets default handling.
                if (view != null) {
                    view.requestFocus();
                    consumed = true;
                }
            } else {
                this.activity.relateLineView.focusCurrent();
                this.activity.relateLineView.selectItem(this.activity.relateLineView.getCurrentIndex());
                consumed = true;
            }
        }
        return consumed;
    }
}
