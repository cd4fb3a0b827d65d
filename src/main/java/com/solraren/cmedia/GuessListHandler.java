package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.solraren.common.AppUtils;
import com.solraren.tv.R;

/**
 * Runs the guess list screen's main-thread messages, dispatching on msg.what. Message 2 with arg1
 * 36865 delivers a loaded bitmap for grid slot arg2. Message 4097 closes the screen, 4098 is a
 * self-renewing one-minute clock tick for the title, and 4101 polls until the grid's first cell
 * has a view. Messages 1 and 2 are then matched on arg1 and arg2 in the second switch, either as a
 * text reply or as a failure that retries the request.
 */
final class GuessListHandler extends Handler {
    final ActivityItemGuessList activity;

    GuessListHandler(ActivityItemGuessList activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			break;
		case 2:
			switch(msg.arg1) {
			case 36865:
				Bitmap bmp = (Bitmap) msg.obj;
				int id = msg.arg2;
				if (null != activity.adapter) {
					// setBitmap refuses ids outside the slot list, for example after
					// recycleBitmaps cleared it, and the unowned bitmap is then recycled here.
					if (activity.adapter.setBitmap(id, bmp)) {
						activity.adapter.notifyDataSetChanged();
					} else {
						bmp.recycle();
					}
				}
				break;
			default:
				break;
			}
            break;
        case 4097:
            activity.finish();
            activity.overridePendingTransition(R.anim.activity_left_in,
                    R.anim.activity_right_out);
            return;
        case 4098:
            // Removing pending ticks before posting keeps only one queued, however often 4098 is
            // sent, and 60000 ms is one minute.
            activity.handler.removeMessages(4098);
            activity.titleView.setText(AppUtils.getTimeText());
            activity.handler.sendEmptyMessageDelayed(4098, 60000L);
            return;
        case 4100:
            if (1 == msg.arg2) {
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) msg.obj;
                SystemClock.currentThreadTimeMillis();
                activity.focusPopup.getStartTime();
                activity.focusPopup.getStartTime();
            }
            return;

        case 4101:
            activity.handler.removeMessages(4101);
            Log.e("ActivityItemGuessList", "FLAG_GET_FIRST_ITEM---> position: "
                    + activity.gridView.getSelectedItemPosition());
            // Polling runs only while position 0 is selected, and any other selection ends it
            // without a retry.
            if (0 == activity.gridView.getSelectedItemPosition()) {
                Log.e("ActivityItemGuessList", "FLAG_GET_FIRST_ITEM--->step1");
                if (null == activity.gridView.getSelectedView()) {
                    Log.e("ActivityItemGuessList",
                            "FLAG_GET_FIRST_ITEM--->step2");
                    // try again shortly, the grid has no selected view yet
                    activity.handler.sendEmptyMessageDelayed(4101, 20L);
                } else {
                    Log.e("ActivityItemGuessList",
                            "FLAG_GET_FIRST_ITEM--->step3");
                    ActivityItemGuessList.access$100(activity, activity.gridView.getSelectedView());
                }
            }
            return;
        default:
            return;
        }

        // messages 1 and 2 go on to the request results
        switch (msg.arg1) {
        case 36865:
            if (4099 == msg.arg2) {
                // With arg2 4099, obj is the reply string and goes on to the activity.
                ActivityItemGuessList.access$200(activity, (String) msg.obj);
            }
            break;
        case 36866:
            // A failed request is retried through requestRelatedList, and only when that returns
            // false does the error layout replace the waiting one.
            if (4099 == msg.arg2 && !activity.requestRelatedList()) {
                activity.waitLayout.setVisibility(View.INVISIBLE);
                activity.errorLayout.setVisibility(View.VISIBLE);
                AppUtils.scaleLayout(activity, activity.errorLayout);
            }
            break;
        default:
            break;
        }
    }
}
