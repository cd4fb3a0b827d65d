/*
 * Base activity that registers itself with ActivityManager2 for its lifetime and owns two
 * AccountHelper instances. The helpers are started in onCreate and released in onDestroy. Text and
 * picture requests go to them with the shared handler. Subclasses override handleMessage and may
 * call showSystemError, stopDownloads or hasAccess.
 */
package com.solraren.cmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AccountHelper;
import com.solraren.common.ActivityManager2;

public class ActivityBase extends Activity {
	protected final int MSG_STRING = 0x100;
	protected final int MSG_PICTURE = 0x800;

	protected final int MSG_ERROR = 0x801;

	protected Handler handler = new BaseMessageHandler(this);

	private AccountHelper stringDownloader = null;
	private AccountHelper pictureDownloader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration comes before super.onCreate and is paired with
		// ActivityManager2.finishActivity at the end of onDestroy.
		ActivityManager2.pushActivity(this);
		super.onCreate(savedInstanceState);

		stringDownloader = new AccountHelper();
		stringDownloader.start();

		pictureDownloader = new AccountHelper();
		pictureDownloader.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both helpers and the handler are null after this point, so stopDownloads and the
		// download methods must not run once onDestroy has begun.
		stringDownloader.release();
		pictureDownloader.release();

		stringDownloader = null;
		pictureDownloader = null;
		handler = null;
		ActivityManager2.finishActivity(this);
	}

	/**
	 * Cancels work on both helpers without releasing or clearing them, unlike onDestroy.
	 */
	protected final void stopDownloads() {
		stringDownloader.cancel();
		pictureDownloader.cancel();
	}

	protected void handleMessage(Message msg) {

	}

	protected final void showSystemError(String error) {
		Intent intent = new Intent();
		intent.putExtra("MESSAGE", error);
		// An instance is built only to read its class for the explicit intent. finish() right
		// after means Back does not return to this screen.
		ActivitySystemError a = new ActivitySystemError();
		intent.setClass(this, a.getClass());

		startActivity(intent);
		finish();
	}

	protected final void downloadString2(String url, int channel) {
		Log.d("ActivityBase", "downloadString(" + url + ")");
		stringDownloader.request(handler, url, channel, 1);
	}

	protected final void downloadPicture2(String url, int channel) {
		Log.d("ActivityBase", "downloadPicture(" + url + ", " + channel + ")");
		pictureDownloader.request(handler, url, channel, 2);
	}

	/**
	 * Returns false for a null or empty intent string. Otherwise it tries
	 * ActivityLauncher.dispatchIntent first and falls back to runApp2, which gets only intent and
	 * contentId. It returns true if either call reports success.
	 */
	public final boolean hasAccess(String intent, String contentId, String itemId, String sign) {
		if ((intent == null) || (intent.length() == 0))
			return false;

		if (ActivityLauncher.dispatchIntent(this, intent, contentId, itemId, sign)) 
		return true;
		
		if(ActivityLauncher.runApp2(this, intent, contentId)){
		  return true;
		 }
		return false;
	}
}
