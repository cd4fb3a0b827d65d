/*
 * Runs a chain of HTTP requests on a worker thread to fetch custom live-program data.
 * refreshCustomProgram queues a location lookup. When that response parses into a province and
 * city, the loader sends both the custom-order request, which carries that location, and the
 * custom-live request. Responses come back through onMessage, keyed by msg.what (plain or
 * parameterized request), arg1 (success or failure) and arg2 (the request type tag), and each
 * outcome is reported with dispatchEvent. A failed lookup is retried every 2 seconds, and a failed
 * or invalid order response is retried after 3 seconds while no order data is held.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class CustomLiveLoader extends BaseWorkerThread {

	/**
	 * Queried with a plain request; the JSON answer is handed to AccountParser.parseLocationInfo.
	 */
	private final String LOCATION_URL = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";

	private final int MSG_START_LOCATION = 0x201;
	private final int MSG_RETRY_CUSTOM = 0x400;

	/**
	 * Type tags passed with each request and returned in arg2 of the response message, so
	 * onMessage can tell the three replies apart.
	 */
	private final int TYPE_LOCATION = 0x1001;
	private final int TYPE_CUSTOM_LIVE = 0x1002;
	private final int TYPE_CUSTOM_ORDER = 0x1003;

	/**
	 * Null until a lookup response parses; requestCustomOrder sends nothing while it is null.
	 */
	private LocationInfo location;

	private String customOrderData;
	private String customLiveData;

	public CustomLiveLoader(Context context) {
		super(context);
		location = null;
		customOrderData = null;
		customLiveData = null;
	}

	/**
	 * Re-posts MSG_RETRY_CUSTOM, which asks again for the custom order rather than the location;
	 * removing the queued copy first keeps a single retry pending, 3000 ms out.
	 */
	private void scheduleLocationRetry() {
		handler.removeMessages(MSG_RETRY_CUSTOM);
		handler.sendEmptyMessageDelayed(MSG_RETRY_CUSTOM,
				3 * 1000);
	}

	private void requestCustomOrder() {
		if (location != null) {
			List values = new ArrayList();

			values.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
			values.add(new BasicNameValuePair("token", AppSettings.getToken()));

			values.add(new BasicNameValuePair("province", location.province));
			values.add(new BasicNameValuePair("city", location.city));

			String url = "http://v2.tvservice.example:8080/uvs/uvvInterface/getCustomLiveOrder";

			sendRequestWithParams(url, TYPE_CUSTOM_ORDER, values);
		}
	}

	@Override
	protected final void onInit() {
		refreshCustomProgram();
	}

	@Override
	protected final void onMessage(Message msg) {
		switch (msg.what) {
		case MSG_START_LOCATION: {
			Log.e("AccountSys", "FLAG_GET_LOCATION---> start....");

			sendRequest(LOCATION_URL, TYPE_LOCATION);
			break;
		}
		case MSG_RETRY_CUSTOM: {
			// Skips the retry once a valid order response has been stored, so a retry queued
			// before that success does nothing.
			if (customOrderData == null) {
				requestCustomOrder();
			}
			break;
		}
		case 1: {
			// response to a plain request
			switch (msg.arg1) {
			case 36865: {
				// request succeeded
				String responseString = (String) msg.obj;

				Log.e("AccountSys",
						"XDNLD_MESSAGE_DOWNLOAD_SUCCESS---> " + responseString);

				switch (msg.arg2) {
				case TYPE_LOCATION: {
					boolean isGet = false;
					// The parser fills this fresh LocationInfo; if parsing fails the field goes
					// back to null, and no retry is scheduled for a lookup that downloaded but did
					// not parse.
					location = new LocationInfo();

					if (AccountParser.parseLocationInfo(location,
							responseString)) {
						isGet = true;
					} else {
						// invalid response
						location = null;
					}

					if (isGet) {
						Log.e("AccountSys", "FLAG_GET_LOCATION-->province "
								+ location.province);
						Log.e("AccountSys", "FLAG_GET_LOCATION-->city "
								+ location.city);

						requestCustomOrder();

						List values = new ArrayList();

						values.add(new BasicNameValuePair("stbid", AppSettings
								.getStbId()));
						values.add(new BasicNameValuePair("token", AppSettings
								.getToken()));

						String url = "http://v2.tvservice.example:8080/uvs/uvvInterface/getCustomLive";

						sendRequestWithParams(url, TYPE_CUSTOM_LIVE, values);

					}
					break;
				}
				default: {
					break;
				}
				}
				break;
			}
			case 36866:
				// request failed
				switch (msg.arg2) {
				case TYPE_LOCATION: {
					Log.e("AccountSys", "DOWNLOAD_GET_LOCATION--->(failed)  ");
					// Clearing the queued start first means repeated failures keep just one lookup
					// pending, 2000 ms later.
					handler.removeMessages(MSG_START_LOCATION);
					handler.sendEmptyMessageDelayed(MSG_START_LOCATION,
							2000);
					break;
				}
				default: {
					break;
				}
				}
				break;
			default: {
				break;
			}
			}
			break;
		}
		case 4: {
			// response to a request with parameters
			String responseString = (String) msg.obj;

			switch (msg.arg1) {

			case 36865:
				switch (msg.arg2) {
				case TYPE_CUSTOM_LIVE: {

					if (AccountParser.parseProgramStatus(responseString)) {
						customLiveData = responseString;

						dispatchEvent(4166, null);

					} else {
						// invalid response
						dispatchEvent(4167, null);
					}

					break;
				}

				case TYPE_CUSTOM_ORDER: {

					if (AccountParser.parseProgramResult(responseString)) {

						customOrderData = responseString;
						dispatchEvent(4164, null);

					} else {
						// invalid response
						dispatchEvent(4165, null);
						// An order response that fails to parse is retried the same way as a
						// network failure.
						scheduleLocationRetry();
					}

					break;
				}
				default: {
					break;
				}
				}
				break;
			case 36866: {
				switch (msg.arg2) {

				case TYPE_CUSTOM_LIVE: {
					dispatchEvent(4167, null);
					break;
				}

				case TYPE_CUSTOM_ORDER: {
					dispatchEvent(4165, null);

					scheduleLocationRetry();
					break;
				}
				default: {
					break;
				}
				}
				break;
			}
			default: {
				break;
			}
			}
		}
		default: {
			break;
		}
		}
	}

	public final String getCustomLiveData() {
		return customLiveData;
	}

	public final String getCustomOrderData() {
		return customOrderData;
	}

	public final void refreshCustomProgram() {
		Log.e("AccountSys", "refreshCustomProgram---> START....");

		// get city
		handler.removeMessages(MSG_START_LOCATION);
		handler.sendEmptyMessage(MSG_START_LOCATION);
	}
}
