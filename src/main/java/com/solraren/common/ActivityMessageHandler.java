/*
 * Routes each Message first by what and then by arg1 to callbacks and flags on the owning
 * XActivity, after cancelling any pending long press. For what 1 or 4, the 36865 branch hands the
 * code and text to onCommandReceived and then sends a what 40961 message to the activity's timer
 * handler. This handler's own 40961 branch ends loading with an error or a key callback, and it
 * hides progress in both cases. Any exception is logged instead of escaping handleMessage.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.tv.R;

final class ActivityMessageHandler extends Handler {
	
	final XActivity activity;
	
	ActivityMessageHandler(final XActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {

		try {
			activity.cancelLongPress();

			switch (msg.what) {
			case 2:
			{
				switch (msg.arg1) {
				
					case 36864:
						XActivity.allowsBackKey();
						break;
					case 36865:
						XActivity.showsStatusBar();
						Bitmap bitmap = (Bitmap) msg.obj;
						// The bitmap is recycled and dropped from the message only when
						// onBitmapReady returns true; otherwise it stays alive.
						if (activity.onBitmapReady(bitmap)) {
							Log.e("XActivity", "XDNLD_MESSAGE_DOWNLOAD_SUCCESS--> release after image decoded");
							bitmap.recycle();
							msg.obj = null;
						}
						break;

					default:
						super.handleMessage(msg);
						break;
				}
				break;
				
			}
			case 5:
			{
				switch (msg.arg1) {

					case 36866:
						activity.isKeyIntercepted(msg.arg2);
						break;
					case 36867:
						// Unboxing assumes obj holds a Long; anything else throws and lands in the
						// catch below.
						long downloadTime = (Long) msg.obj;
						XActivity.reportDownloadTime();
						break;
					case 36864:
						XActivity.allowsBackKey();
						break;
					case 36865:
						XActivity.showsStatusBar();
						break;
					default:
						super.handleMessage(msg);
						break;
				}
				break;
				
			}
			case 1:
			case 4:
			{
				switch (msg.arg1) {
				
					case 36864:
						XActivity.allowsBackKey();
						break;
					case 36865:
						activity.resetTitle();
						// lastMessage holds the text only while onCommandReceived runs and is
						// cleared right after it.
						activity.lastMessage = (String) msg.obj;
						XActivity.showsStatusBar();
						activity.resultCode = msg.arg2;
						activity.onCommandReceived(activity.resultCode, activity.lastMessage);
						activity.lastMessage = null;
						
						Message msg2 = new Message();
						msg2.what = 40961;
						msg2.arg2 = msg.arg2;
						if (activity.getTimerHandler() != null) {
							activity.getTimerHandler().sendMessage(msg2);
						}
						
						break;
					case 36866:
						activity.hideProgress();
						// When isKeyIntercepted returns false, the activity finishes with a fixed
						// error string.
						if (!activity.isKeyIntercepted(msg.arg2)) {
							activity.finishWithError(activity.getResources() .getString(R.string.error_message_1));
						}
						break;
					default:
						super.handleMessage(msg);
						break;
				}
				break;
			
			}
			
			case 40961:
				// With no title set, the code goes to onKeyDownHandled; otherwise titleEnabled
				// chooses between finishing with the title and showing a system error.
				if (activity.title == null) {
					activity.onKeyDownHandled(msg.arg2);
				} else {
					if (activity.titleEnabled) {
						activity.finishWithError(activity.title);
					} else {
						activity.showSystemError(activity.title);
					}
					activity.resetLoading();
				}
				activity.hideProgress();
				break;
			case 40962:
			{
				if (activity.isProgressShown) {
					activity.resetTitle();
					activity.showTitle(activity.progressMessage);
				}
				break;
			}
			
			default:
				super.handleMessage(msg);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.e("XActivity", "[XActivity] handleMessage() error!" + e.toString());
		}
	}
	
}
