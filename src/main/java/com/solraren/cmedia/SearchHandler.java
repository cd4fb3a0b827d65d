/*
 * Runs ActivityItemSearch's search steps on its handler. One message sends the stored query, one
 * refreshes the results, and one shows a long failure toast containing pendingJson.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;


final class SearchHandler extends Handler {
	final ActivityItemSearch s;

	SearchHandler(ActivityItemSearch o) {
		s = o;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			// No action required
			break;
		case 275:
			Toast.makeText(s.getApplicationContext(), "搜索失败[" + s.pendingJson + "]", Toast.LENGTH_LONG).show();
			break;
		case 274:
			s.refreshResults();
			break;
		case 273:
			Log.i("ActivityItemSearch", "Search Request[" + s.query + "]");
			s.sendSearch(s.query);
			break;
		}
	}

}
