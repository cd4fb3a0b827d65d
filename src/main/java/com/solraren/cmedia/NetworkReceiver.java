/*
 * Converts each connectivity broadcast into message 1024, with arg1 1 when an active network
 * exists and is connected and 0 otherwise, and sends it to every Handler in listeners.
 */
package com.solraren.cmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver{
	/**
	 * Private and static, so one list of Handlers is shared by every receiver instance.
	 */
	private static List listeners = new ArrayList();
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("NetworkReceiver", "onReceive");
		Log.d("NetworkReceiver", "context = " + context);
		ConnectivityManager context_conn = (ConnectivityManager)(context.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo activeNetInfo = context_conn.getActiveNetworkInfo();
		Log.d("NetworkReceiver", "activeNetInfo = " + activeNetInfo);
		Message msg = new Message();
		msg.what = 1024;
		if (activeNetInfo != null) {
			if (activeNetInfo.isConnected()) {
				msg.arg1 = 1;
			}else {
				msg.arg1 = 0;
			}
		}else {
			msg.arg1 = 0;
		}
		// Exceptions while sending are swallowed, so a failing listener ends delivery to the ones
		// after it.
		try {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				Handler listener = (Handler)it.next();
				listener.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}
}
