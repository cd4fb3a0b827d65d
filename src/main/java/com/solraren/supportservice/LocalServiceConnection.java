/*
 * Links a bound service to a LocalServiceInterface. On connect it wraps the binder with
 * LocalServiceStub.asInterface, stores the result, sets connected and tells the listener if one is
 * set. On disconnect it clears connected and tells the listener again.
 */
package com.solraren.supportservice;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class LocalServiceConnection implements ServiceConnection {
	final LocalServiceInterface serviceInterface;

	LocalServiceConnection(LocalServiceInterface serviceInterface) {
		this.serviceInterface = serviceInterface;
	}

	@Override
	public final void onServiceConnected(ComponentName componentName,
			IBinder iBinder) {
		serviceInterface.service = LocalServiceStub.asInterface(iBinder);
		serviceInterface.connected = true;
		Log.e("LocalServiceInterface", "onServiceConnected---> true");
		
		if (serviceInterface.listener != null) {
			serviceInterface.listener.onConnected();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// The stored service reference is left in place, so a down link shows in connected, not as
		// a null service.
		serviceInterface.connected = false;
		if (serviceInterface.listener != null) {
			serviceInterface.listener.onDisconnected();
		}
	}
}
