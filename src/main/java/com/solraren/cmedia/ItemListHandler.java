/*
 * Runs the item list screen's main-thread messages by msg.what. It covers a self-renewing minute
 * clock (259), selector title refresh (257), page loads (256), overlay repositioning (261, 264)
 * and line view reset (263). It also covers scrolling back to the selected line (262) and a
 * self-renewing 3 s timer (8193).
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.widget.AbsoluteLayout;

import com.solraren.common.AppUtils;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.R;

final class ItemListHandler extends Handler {
    final ActivityItemList activity;

    ItemListHandler(ActivityItemList activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 259: {
			// Removing before reposting keeps one tick queued, and 60000 ms is one minute.
			activity.handler.removeMessages(259);
			String time = AppUtils.getTimeText();
			activity.timeView.setText(time);
			activity.handler.sendEmptyMessageDelayed(259, 60000L);
			break;
		}
        case 257:
        	activity.updateSelectorTitles();
            break; 
        case 256: {
            // arg1 is the page to load and arg2 the request id its reply is matched against. The
            // waiting view is shown after the load starts.
            String url = activity.buildPageUrl(msg.arg1);
            int line = msg.arg2;
            String title = activity.getResources().getString(
                    R.string.getting_medias);
            activity.showMessage(url, line);
            activity.setProgressVisible(true);
            break;
        }
        // 261 and 264 both put the focus overlay back on its item after the list has scrolled.
        case 261:
            activity.refreshOverlay();
            break;
        case 264:
            activity.refreshOverlay();
            break;

        case 263:
            activity.resetLineViews();
            break;

        case 262: {
            // Places selectedLine 146 px below the list top, then refocuses its current item. When
            // no row view is found, the focus step is skipped.
            activity.listView.setSelectionFromTop(activity.selectedLine, 146);
            XHorizontalLineView2 selectedLine =
            		activity.lineAdapter.findRowByIndex(activity.selectedLine);
            if (null != selectedLine) {
				selectedLine.focusCurrent();
			}
            break;
        }

        case 8193:
        		// 8193 only re-arms itself: each delivery replaces any pending copy and posts
        		// another one 3000 ms later.
        		activity.handler.removeMessages(8193);
        		activity.handler.sendEmptyMessageDelayed(8193, 3000L);
        	break;

        case 260:
            if (1 == msg.arg2) {
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) msg.obj;
                long time = SystemClock.currentThreadTimeMillis();
                if (100 > (time - activity.focusOverlay.getStartTime())) {
                    time = SystemClock.currentThreadTimeMillis();
                    time = time - activity.focusOverlay.getStartTime();
                }
            }
            break;

        default:
            break;
        }
    }
}
