/*
 * Routes download status messages to ActivityDownload on this handler's thread. A message with
 * what 5 picks begin, success, failure or progress by its arg1 code; any other what or arg1 goes
 * to the base Handler.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;

final class DownloadHandler extends Handler {
	final ActivityDownload activity;

	DownloadHandler(ActivityDownload activitydownload) {
		super();
		activity = activitydownload;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		default:
			super.handleMessage(message);
			break;

		case 5:
			switch (message.arg1) {
			default:
				super.handleMessage(message);
				break;

			case 36864:
				int k = message.arg2;
				activity.onDownloadBegin();
				break;

			case 36865:
				int j = message.arg2;
				activity.onDownloadSuccess();
				break;

			case 36866:
				int i = message.arg2;
				activity.onDownloadFailed();
				break;

			case 36867:
				// Progress messages must carry a Long in obj, and the cast fails for any other
				// type.
				long l = ((Long) message.obj).longValue();
				activity.onDownloadProgress(l);
				break;
			}
			break;
		}
	}
}
