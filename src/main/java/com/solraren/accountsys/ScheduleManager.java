/*
 * Keeps a server-side list of scheduled bookings in step with local calls, batching changes on a
 * worker thread. loadBookings fetches the list into bookingList. scheduleBooking and cancelBooking
 * put entries in pendingAddList or pendingRemoveList and restart a 5-second sync timer, so bursts
 * of calls are sent together. On sync, each pending addition is posted with its launch directive,
 * and each pending removal that matches a loaded booking is sent by id; removals without a match
 * wait for the next sync. Server ids from add responses are copied back into matching local
 * entries, and outcomes are reported through dispatchEvent.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleManager extends BaseWorkerThread {

	/**
	 * Internal message codes; each post first removes any queued copy, so repeated calls collapse
	 * into one load or one sync.
	 */
	private final int MSG_LOAD_BOOKINGS = 0x100;
	private final int MSG_SYNC_BOOKINGS = 0x101;

	/**
	 * Request type tags returned in arg2 of the response message to tell the replies apart.
	 */
	private final int TYPE_GET = 1;
	private final int TYPE_ADD = 2;
	private final int TYPE_REMOVE = 3;

	private final int SYNC_DELAY_MS = 5 * 1000;

	/**
	 * Null until a load succeeds with code 0; after that it also receives optimistic additions and
	 * loses entries as removals are sent.
	 */
	private ScheduleListResponse bookingList;

	/**
	 * Additions not yet sent, and removals not yet matched to a loaded booking; pendingAddList is
	 * changed under lock.
	 */
	private List pendingAddList;
	private List pendingRemoveList;

	private Object lock;

	public ScheduleManager(Context context) {
		super(context);
		bookingList = null;
		pendingAddList = new ArrayList();
		pendingRemoveList = new ArrayList();
		lock = new Object();
	}

	@Override
	protected final void onInit() {
	}

	@Override
	protected final void onMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOAD_BOOKINGS: {
			String url = "http://v2.tvservice.example:8080/uvs/uvvInterface/getSchedules";

			url = AppUtils.setUrlParam(url, "stbid", AppSettings.getStbId());
			url = AppUtils.setUrlParam(url, "token", AppSettings.getToken());
			url = AppUtils.setUrlParam(url, "uid", AppUtils.getUid());

			sendRequest(url, TYPE_GET);
			break;
		}
		case MSG_SYNC_BOOKINGS: {
			flushPending();
			break;
		}
		case 1: {
			// response to a plain request
			switch (msg.arg1) {
			case 36865: {
				// request succeeded
				switch (msg.arg2) {
				case TYPE_GET: {
					Log.i("AccountSys", "GET BOOKINGS SUCCESS");

					ScheduleListResponse result = new ScheduleListResponse();
					String responseString = (String) msg.obj;

					// Only a parsed response with code 0 replaces bookingList; a parse failure or
					// any other code reports 4113 and keeps the old list.
					if (AccountParser.parseScheduleList(result, responseString)) {
						// set loadedlist

						if (result.code == 0) {
							bookingList = result;
							dispatchEvent(4112, null);
						} else {
							// invalid response
							dispatchEvent(4113, null);
						}

					} else {
						// invalid response
						dispatchEvent(4113, null);
					}
					break;
				}
				default: {
					break;
				}
				}

				break;
			}
			case 36866: {
				// request failed
				switch (msg.arg2) {
				case TYPE_GET: {
					Log.e("AccountSys", "GET BOOKINGS FAILED");

					dispatchEvent(4113, null);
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
			break;
		}
		case 4: {
			// response to a request with parameters
			switch (msg.arg1) {
			case 36865: {
				// request succeeded
				switch (msg.arg2) {
				case TYPE_ADD: {
					String responseString = (String) msg.obj;
					Log.i("AccountSys",
							"ADD BOOKING SUCCESS : " + responseString);

					ScheduleDetailResponse result = new ScheduleDetailResponse();

					if (AccountParser.parseScheduleDetail(result,
							responseString)) {
						// merge (copy) added id

						if (result.code == 0) {
							// A locally added item has no id until the server assigns one; copying
							// it into the loaded entry is what lets flushPending send that id with
							// a later removal.
							if (bookingList != null) {
								mergeBooking(bookingList.items, result.scheduleItem);
							}
							mergeBooking(pendingRemoveList, result.scheduleItem);

							dispatchEvent(4114, null);
						} else {
							// invalid response
							dispatchEvent(4115, null);
						}

					} else {
						// invalid response
						dispatchEvent(4115, null);
					}

					break;
				}
				default: {
					break;
				}
				}

				break;
			}
			case 36866: {
				// request failed
				switch (msg.arg2) {
				case TYPE_ADD: {
					Log.e("AccountSys", "ADD BOOKING FAILED");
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
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Matches on title and description, and on executeDate only when the probe's date is
	 * non-empty, so an item with an empty date matches any date. Example: with three entries and a
	 * match at index 1, it returns true after two comparisons.
	 */
	private static boolean containsBooking(List list, BookingInfo item) {
		boolean result = false;

		for (int i = 0; i < list.size(); i++) {
			BookingInfo currItem = (BookingInfo) list.get(i);

			if (currItem.title.equals(item.title)
					&& currItem.description.equals(item.description)
					&& (item.executeDate.length() == 0 || currItem.executeDate.equals(item.executeDate))) {

				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Unlike containsBooking, every field including executeDate must match exactly; only the first
	 * match takes the new id, and the return value is true whether or not a match was found.
	 */
	private static boolean mergeBooking(List list, BookingInfo item) {
		boolean result = true;

		for (int i = 0; i < list.size(); i++) {
			BookingInfo currItem = (BookingInfo) list.get(i);

			if (currItem.title.equals(item.title)
					&& currItem.description.equals(item.description)
					&& currItem.executeDate.equals(item.executeDate)) {

				Log.i("AccountSys", "Merge BookingInfo [" + currItem.title
						+ "] id: " + currItem.id + "->" + item.id);

				currItem.id = item.id;
				break;
			}
		}

		return result;
	}

	/**
	 * Uses the same matching rule as containsBooking but deletes the first match; returns true
	 * only if one was removed.
	 */
	private static boolean removeMatching(List list, BookingInfo item) {
		boolean result = false;

		for (int i = 0; i < list.size(); i++) {
			BookingInfo currItem = (BookingInfo) list.get(i);

			if (currItem.title.equals(item.title)
					&& currItem.description.equals(item.description)
					&& (item.executeDate.length() == 0 || currItem.executeDate.equals(item.executeDate))) {

				list.remove(i);
				result = true;

				break;
			}
		}

		return result;
	}

	/**
	 * Runs on the worker thread for MSG_SYNC_BOOKINGS. Additions are sent and cleared under the
	 * lock; removals can only be sent for bookings present in the loaded list, because the id
	 * comes from that list.
	 */
	private boolean flushPending() {
		boolean result = true;

		// submit pending additions
		synchronized (lock) {
			for (Iterator iterator = pendingAddList.iterator(); iterator.hasNext();) {
				BookingInfo item = (BookingInfo) iterator.next();

				submitBooking(item);
			}

			pendingAddList.clear();
		}

		// submit pending removals of loaded bookings
		for (Iterator iterator = pendingRemoveList.iterator(); iterator
				.hasNext();) {
			BookingInfo item = (BookingInfo) iterator.next();

			if (bookingList != null && containsBooking(bookingList.items, item)) {

				String url = "http://v2.tvservice.example:8080/uvs/uvvInterface/removeSchedule";

				url = AppUtils.setUrlParam(url, "stbid", AppSettings.getStbId());
				url = AppUtils.setUrlParam(url, "token", AppSettings.getToken());

				// cancelBooking's item carries no id: the request names the loaded booking it matches
				for (int i = 0; i < bookingList.items.size(); i++) {
					// A one-element subList reuses containsBooking's matching rule to find the
					// index of the first matching loaded booking.
					if (containsBooking(bookingList.items.subList(i, i + 1), item)) {
						url = AppUtils.setUrlParam(url, "id", ((BookingInfo) bookingList.items.get(i)).id);
						break;
					}
				}

				sendRequest(url, TYPE_REMOVE);

				// Drops the entry from both lists as soon as the request is sent, without waiting
				// for its response.
				iterator.remove();
				removeMatching(bookingList.items, item);
			}
		}
		
		// Entries left here had no loaded match, for instance before the first load; the sync is
		// re-posted every 5 seconds while any remain.
		if (pendingRemoveList.size()>0) {
			Log.e("AccountSys", "remove booking list is not empty!");
			handler.removeMessages(MSG_SYNC_BOOKINGS);
			handler.sendEmptyMessageDelayed(MSG_SYNC_BOOKINGS, SYNC_DELAY_MS);
		}

		return result;
	}

	/**
	 * Sends one booking as an addSchedule request with a fixed period of once. The launch target
	 * and params go as a Base64-encoded JSON directive shaped as package, activity and a params
	 * array of key/val objects. If building the JSON throws, the directive stays empty and the
	 * request is still sent.
	 */
	private boolean submitBooking(BookingInfo item) {
		boolean result = true;

		List values = new ArrayList();

		values.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		values.add(new BasicNameValuePair("token", AppSettings.getToken()));
		values.add(new BasicNameValuePair("uid", AppUtils.getUid()));

		String directive = "";
		
		values.add(new BasicNameValuePair("title", item.title));
		values.add(new BasicNameValuePair("executeDate", item.executeDate));
		values.add(new BasicNameValuePair("period", "once"));
		values.add(new BasicNameValuePair("description", item.description));

		try {
			JSONObject cmdObj = new JSONObject();

			cmdObj.put("package", item.packageName);
			cmdObj.put("activity", item.activityName);

			JSONArray parArray = new JSONArray();
			Set keys = item.params.keySet();
			for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				JSONObject parObj = new JSONObject();

				parObj.put("key", key);
				parObj.put("val", item.params.get(key));
				parArray.put(parObj);
			}
			cmdObj.put("params", parArray);

			String cmdString = cmdObj.toString();

			directive = Base64.encodeToString(cmdString.getBytes(),
					Base64.DEFAULT);

		} catch (Exception e) {
			e.printStackTrace();
		}

		values.add(new BasicNameValuePair("directive", directive));

		String url = "http://v2.tvservice.example:8080/uvs/uvvInterface/addSchedule";

		result = sendRequestWithParams(url, TYPE_ADD, values);

		return result;
	}

	public final boolean loadBookings() {
		boolean result = true;

		// load booking list
		handler.removeMessages(MSG_LOAD_BOOKINGS);
		handler.sendEmptyMessage(MSG_LOAD_BOOKINGS);

		return result;
	}

	/**
	 * Formats timestamp, in milliseconds, as yyyy-MM-dd-HH:mm:ss in the default time zone. It
	 * parses params as a JSON array of key/val objects and skips pairs with an empty key or value;
	 * a params parse error is only printed, and pairs read before it are kept. The booking is
	 * queued only if no loaded or pending booking matches it. Returns false only if an exception
	 * escapes the outer block.
	 */
	public final boolean scheduleBooking(long timestamp, String title,
			String description, String packageName, String activityName,
			String params) {

		boolean result = true;

		try {

			BookingInfo curr = new BookingInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			curr.title = title;
			curr.description = description;
			curr.executeDate = sdf.format(timestamp);

			curr.packageName = packageName;
			curr.activityName = activityName;

			try {
				JSONArray dataArray = new JSONArray(params);

				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject item = dataArray.getJSONObject(i);

					String key = item.getString("key");
					String val = item.getString("val");

					if(key.length() > 0 && val.length() > 0) {
						curr.params.put(key, val);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if ((bookingList == null || !containsBooking(bookingList.items, curr))
					&& !containsBooking(pendingAddList, curr)) {

				addBooking(curr);

			}

		} catch (Exception e) {
			result = false;
		}

		return result;
	}

	/**
	 * Removing a still-unsent addition cancels it locally without any request; otherwise the item
	 * waits in pendingRemoveList. The sync timer is restarted either way.
	 */
	private boolean removeBooking(BookingInfo item) {
		boolean result = true;

		// drop from pending additions or queue for removal
		synchronized (lock) {

			if (removeMatching(pendingAddList, item)) {

				Log.i("AccountSys", "Remove booking from addlist");

			} else {

				pendingRemoveList.add(item);

				Log.i("AccountSys", "Remove booking, add to removelist");

			}

		}

		// set sync delay handler
		handler.removeMessages(MSG_SYNC_BOOKINGS);
		handler.sendEmptyMessageDelayed(MSG_SYNC_BOOKINGS, SYNC_DELAY_MS);

		return result;
	}

	/**
	 * The item is also appended to the loaded list at once, so duplicate checks keep seeing it
	 * after flushPending clears pendingAddList.
	 */
	private boolean addBooking(BookingInfo item) {
		boolean result = true;

		// add to pending list
		synchronized (lock) {
			pendingAddList.add(item);

			// add to loaded list
			if (bookingList != null) {
				bookingList.items.add(item);
			}
		}

		// set sync delay handler
		handler.removeMessages(MSG_SYNC_BOOKINGS);
		handler.sendEmptyMessageDelayed(MSG_SYNC_BOOKINGS, SYNC_DELAY_MS);

		return result;
	}

	/**
	 * Builds a probe with just title and description and passes it to removeBooking; the id sent
	 * later comes from the matching loaded booking.
	 */
	public final boolean cancelBooking(String title, String description) {
		boolean result = true;
		try {

			BookingInfo curr = new BookingInfo();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");

			curr.title = title;
			curr.description = description;

			// add to removed list
			removeBooking(curr);

		} catch (Exception e) {
			result = false;
		}

		return result;
	}
}
