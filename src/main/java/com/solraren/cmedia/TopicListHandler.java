/*
 * Handles ActivityItemTopicList's messages. One closes the screen with a slide animation, and one
 * updates the clock every 60 seconds. Download results either store the bitmap at position arg2
 * and redraw the grid, or only log a failure.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.tv.R;

final class TopicListHandler extends Handler {
	final ActivityItemTopicList l;

	TopicListHandler(ActivityItemTopicList o) {
		l = o;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			// no action required
			break;
		case 4097:
			l.finish();
			l.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
			break;
		case 2:
			
			switch(msg.arg1) {
			case 36865:
			    Log.e("ActivityItemTopicList", "XDNLD_MESSAGE_DOWNLOAD_FAILED--> position " + msg.arg2 + " download success");
				Bitmap bmp = (Bitmap) msg.obj;
				int pos = msg.arg2;
				
				if(null != l.adapter) {
					// A bitmap the adapter rejects is recycled here instead of being kept.
					if(l.adapter.setBitmap(pos, bmp)) {
						l.adapter.notifyDataSetChanged();
					} else {
						bmp.recycle();
					}
				}
				
				break;
			case 36866:
			    Log.e("ActivityItemTopicList", "XDNLD_MESSAGE_DOWNLOAD_FAILED--> position " + msg.arg2 + "download failed");
				break;
			}
			break;
		case 4098:
			l.handler.removeMessages(4098);
			l.timeView.setText(AppUtils.getTimeText());
			l.handler.sendEmptyMessageDelayed(4098, 60000);
			break;
		}
	}
}
