/*
 * Runs when the home page's horizontal content scroll settles. It shows or hides the small video
 * by scroll distance. It then hides the focus frame in touch mode, or otherwise posts message 4112
 * to the page handler. Nothing happens once exitFlag is set.
 */
package com.solraren.tv;

import android.util.Log;
import android.view.View;

import com.solraren.common.OnScrollFinishedListener;

final class HomeScrollListener implements OnScrollFinishedListener {
    final ActivityHomePage page;

    private HomeScrollListener(ActivityHomePage homepage) {
        super();
        page = homepage;
    }

    HomeScrollListener(ActivityHomePage homepage, byte b) {
        this(homepage);
    }

	@Override
	public final void onFinished() {
        if (page.exitFlag) {
            return;
        }
        Log.e("ActivityHomePage", (new StringBuilder("onScrollChanged---> START...........")).append(page.contentScroll.getScrollX()).append("   touch:").append(page.contentScroll.isInTouchMode()).toString());
        // Past 350 px of horizontal scroll the small video is made INVISIBLE; otherwise it is
        // VISIBLE.
        if (350 < page.contentScroll.getScrollX()) {
            page.smallVideoView.setVisibility(View.INVISIBLE);
        } else {
            page.smallVideoView.setVisibility(View.VISIBLE);
        }
        // In touch mode there is no focused item to frame, so the frame image is hidden instead.
        if (page.contentScroll.isInTouchMode()) {
            page.focusFrame.setImageVisibility(View.INVISIBLE);
        } else {
            // Removing pending 4112 messages first leaves exactly one queued, so several quick
            // scroll stops are handled once.
            page.handler.removeMessages(4112);
            page.handler.sendEmptyMessage(4112);
        }
    }

}
