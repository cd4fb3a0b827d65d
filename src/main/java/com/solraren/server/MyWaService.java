package com.solraren.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The phone remote-control service: it gives AppState its context, opens the TCP server the phone
 * connects to and starts the UDP discovery broadcast that lets the phone find the box. Started by
 * ActivityStartup, BootBroadcast and Alarmreceiver (every 10 s, so it comes back when killed).
 */
public class MyWaService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AppState.getInstance().setContext(this);
		TcpServer.getInstance().startTcpServer();
		// One broadcaster thread per process, even when the service is created again.
		if (DiscoveryBroadcaster.getInstance().getState() == Thread.State.NEW) {
			DiscoveryBroadcaster.getInstance().start();
		}
	}
}
