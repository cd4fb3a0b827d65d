/*
 * Declares the callbacks for connection, disconnection, weather change and location update of the
 * local service.
 */
package com.solraren.supportservice;

public abstract interface LocalServiceListener {
	public abstract void onConnected();

	public abstract void onDisconnected();
	
	public abstract void onWeatherChanged();
	
	public abstract void onLocationUpdated();
}
