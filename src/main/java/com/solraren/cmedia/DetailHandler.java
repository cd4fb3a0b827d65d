/*
 * Message handler for the detail screen's focus animation. Only message 4099 with arg2 equal to 1
 * is examined; obj must then be an AbsoluteLayout.LayoutParams and arg1 carries a duration. Every
 * message, handled or not, ends in Handler.handleMessage.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.AbsoluteLayout;

import com.solraren.common.FocusMover;

final class DetailHandler extends Handler {
    final ActivityItemDetail activity;

    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread, so this must
     * be built on a thread that has one, such as the main thread.
     */
    DetailHandler(ActivityItemDetail activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 4099:
                if (1 == msg.arg2) {
                    // A non-LayoutParams obj throws ClassCastException here, and a null obj throws
                    // NullPointerException when its x is read below.
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) msg.obj;
                    // the target bounds are read here but not applied to the focus mover
                    if (((long) 100) > SystemClock.currentThreadTimeMillis() - this.activity.focusHelper.getStartTime()) {
                        SystemClock.currentThreadTimeMillis();
                        this.activity.focusHelper.getStartTime();
                        FocusMover mover = this.activity.focusHelper;
                        int x = lp.x;
                        int y = lp.y;
                        int width = lp.width;
                        int height = lp.height;
                        int duration = msg.arg1;
                        break;
                    }
                    FocusMover mover = this.activity.focusHelper;
                    int x = lp.x;
                    int y = lp.y;
                    int width = lp.width;
                    int height = lp.height;
                    int duration = msg.arg1;
                }
                break;
        }
        super.handleMessage(msg);
    }
}
