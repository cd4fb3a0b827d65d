/*
 * Runs on WeatherManager's looper thread: a fetch message builds the URL and asks the fetcher to
 * post the response back here, and a result message clears forecasts, reparses them when tagged,
 * and notifies every listener.
 */
package com.solraren.setting;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class WeatherMessageHandler extends Handler {

	final WeatherManager owner;

	private WeatherMessageHandler(WeatherManager weatherManager) {
		this.owner = weatherManager;
	}

	WeatherMessageHandler(WeatherManager weatherManager, byte unused) {
		this(weatherManager);
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x00000001:
			switch (msg.arg1) {
			// These two codes clear forecasts without parsing, so listeners then read an empty
			// list.
			case 0x00004e20:
			case 0x00009002:
				owner.forecasts.clear();
				for (WeatherListener w : (List<WeatherListener>) owner.listeners) {
					w.onWeatherChanged();
				}
				super.handleMessage(msg);
				return;
			case 0x00009001:
				// Parses only when arg2 carries the 0x101 tag sent with the request; listeners are
				// notified either way.
				if (msg.arg2 == 0x00000101) {
					owner.forecasts.clear();
					String xml = (String) msg.obj;
					owner.parseForecast(xml);
				}
				for (WeatherListener w : (List<WeatherListener>) owner.listeners) {
					w.onWeatherChanged();
				}
				super.handleMessage(msg);
				return;
			// Each inner branch returns, so case 1 never falls through into the fetch case.
			default:
				super.handleMessage(msg);
				return;
			}

		case 0x00000100:
			// Built when handled, so it uses whatever areaCode holds then.
			String strUrl = WeatherUrlBuilder.build();
			owner.fetcher.request(owner.handler, strUrl, 0x00000101, 1);
			break;
		}
		super.handleMessage(msg);
	}
}
