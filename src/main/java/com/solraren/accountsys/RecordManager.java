/*
 * Worker thread that keeps the user's play-record list in a RecordListResponse and keeps it in
 * step with the server. The public calls build form parameters (stbid and token from AppSettings
 * plus per-call values) and queue a request tagged ACTION_ADD, ACTION_REMOVE or ACTION_REFRESH.
 * Replies return on this thread through onMessage with that tag in arg2; each is parsed into the
 * shared list while holding its records monitor, and the outcome is raised as an event code.
 * Successful adds and removes queue a refresh, and addRecordSync blocks its caller by polling busy
 * until the add reply clears it.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RecordManager extends BaseWorkerThread {

	private final int ACTION_ADD = 1;
	private final int ACTION_REMOVE = 2;
	private final int ACTION_REFRESH = 3;
	
	/**
	 * Created in onInit on the worker thread; the public methods that read it need that to have
	 * happened.
	 */
	private RecordListResponse recordList;
	private String tag = "AccountRecord";
	/**
	 * resultOk and busy pass the add outcome to addRecordSync; busy is volatile because that
	 * caller polls it from another thread.
	 */
	private boolean resultOk = false;
	private volatile boolean busy= true;
	private Context context3;
	
	public RecordManager(Context context) {
		super(context);
		this.context3 = context;
	}

	/**
	 * Returns null for an empty list, a case getRecordsJson filters out first. Keys are renamed to
	 * camelCase and mid is written as mediaId. An item that fails to serialize is logged and left
	 * out of the array.
	 */
	private String toJsonString(List recordList) {

		if (recordList == null || recordList.size() <= 0) {
			Log.e(tag, "changeToJsonString---> params error");
			return null;
		}
		JSONArray jsonArray = new JSONArray();

		Iterator iterator = recordList.iterator();
		while (iterator.hasNext()) {
			RecordItem recodItem = (RecordItem) iterator.next();
			JSONObject jsonOb = new JSONObject();

			try {
				jsonOb.put("id", recodItem.id);
				jsonOb.put("createDate", recodItem.createDate);
				jsonOb.put("episodeId", recodItem.episodeId);
				jsonOb.put("mediaTitle", recodItem.mediaTitle);
				jsonOb.put("episodeTitle", recodItem.episodeTitle);
				jsonOb.put("playLocate", recodItem.playLocate);
				jsonOb.put("picUrl", recodItem.picUrl);
				jsonOb.put("playUrl", recodItem.playUrl);
				jsonOb.put("mediaId", recodItem.mid);
				jsonOb.put("mediaTypeId", recodItem.mediaTypeId);
				jsonOb.put("resourceId", recodItem.resourceId);
				jsonOb.put("timelong", recodItem.timelong);

				jsonArray.put(jsonOb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return jsonArray.toString();
	}

	@Override
	protected final void onInit() {
		recordList = new RecordListResponse();
	}

	protected final void onMessage(Message msg) {
		switch (msg.what) {
		case 1:

			break;
		// What 4 carries a reply: arg1 holds the outcome and arg2 the action tag of the request
		// that produced it.
		case 4:
			switch (msg.arg1) {

			case 36865: // request succeeded
				switch (msg.arg2) {
				case ACTION_ADD:
					boolean addOk = false;
					// Parsing under the records monitor keeps getRecordsJson and removeRecord from
					// seeing the list while it is cleared and refilled.
					synchronized (this.recordList.records) {
						addOk = AccountParser.parseRecordList(this.recordList,
								(String) msg.obj);
					}
					// Success needs both a clean parse and server code 0; the full list is then
					// fetched again so the local copy matches the server.
					if (addOk && recordList.code == 0) {
						resultOk = true;
						refreshRecords();
						dispatchEvent(4146, null);
					} else {
						dispatchEvent(4147, null);
						resultOk = false;
					}
					// resultOk is written before this volatile write, so a thread in addRecordSync
					// that sees busy cleared also reads the final resultOk.
					busy = false;
					Log.e(tag, "download RECORD message SUCCESS");

					break;
				case ACTION_REMOVE:
					boolean removeOk = false;
					synchronized (this.recordList.records) {
						removeOk = AccountParser.parseRecordList(this.recordList,
								(String) msg.obj);
					}
					if (removeOk && recordList.code == 0) {
						resultOk = true;
						refreshRecords();
						dispatchEvent(4148, null);
					} else {
						resultOk = false;
						dispatchEvent(4149, null);
						refreshRecords();
					}
					busy = false;
					Log.e(tag, "REMOVE RECORD SUCCESS");
					break;
				case ACTION_REFRESH:
					boolean parseok = false;

					synchronized (this.recordList.records) {
						parseok = AccountParser.parseRecordList(recordList,
								(String) msg.obj);
					}

					// Refresh replies only raise an event; they leave busy and resultOk alone.
					if (!parseok || recordList.code != 0) {
						dispatchEvent(4145,
								null);
					} else {
						dispatchEvent(4144, null);
					}

					break;
				default:
					break;
				}
				break;
			case 36866: // request failed
				switch (msg.arg2) {
				case ACTION_ADD:
					Log.e(tag, "download add RECORD message FAILED");
					busy = false;
					resultOk = false;
					dispatchEvent(4147, null);
					break;
				case ACTION_REMOVE:
					Log.e(tag, "REMOVE RECORD FAILED");
					busy = false;
					resultOk = false;
					dispatchEvent(4149,
							null);
					// Same restoring refetch as a failed remove reply above.
					refreshRecords();
					break;
				case ACTION_REFRESH:
					dispatchEvent(4145,
							null);
					Log.e(tag, "GET RECORD FAILED," + msg.obj);
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A single id must exist in the local list and is dropped from it before the request is sent.
	 * A comma-separated value skips that check and is sent unchanged. Example: "42" not in the
	 * list returns false with no request, while "42,43" is sent even if neither is known. Returns
	 * true once queued, whatever sendRequestWithParams returns.
	 */
	public final boolean removeRecord(String recordId) {

		if (recordId == null || recordId.equals("")) {
			Log.e(tag, "removeRecords---> params error");
			return false;
		}


		if (recordId.split(",").length == 1) {
			RecordItem recordItem = null;

			if (recordList.records != null && recordList.records.size() > 0) {
				synchronized (recordList.records) {
					Iterator<RecordItem> iterator = recordList.records.iterator();
					while (iterator.hasNext()) {
						RecordItem recordCurr = iterator.next();
						if (recordCurr.id.equals(recordId)) {
							recordItem = recordCurr;
							break;
						}
					}
				}
			}

			if (recordItem == null) {
				Log.e(tag, "removeRecords---> record not exists....");
				return false;
			}

			synchronized (recordList.records) {
				recordList.records.remove(recordItem);
			}
		}

		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		paramsList.add(new BasicNameValuePair("token", AppSettings.getToken()));
		paramsList.add(new BasicNameValuePair("rid", recordId));
		Log.e(tag, "removeRecords--->recordId:  " + recordId);

		sendRequestWithParams("http://v2.media.example:8080/uvs/uvvInterface/removeRecord", ACTION_REMOVE, paramsList);
		return true;

	}

	/**
	 * Only the id and time are checked; a null timelong passes through String.valueOf and is sent
	 * as the text "null". Returns true once queued, whatever sendRequestWithParams returns.
	 */
	public final boolean addRecord(String currentRecordId, String currentTime,
			String timelong) {

		if (currentRecordId == null || currentTime == null) {
			Log.e(tag, "addRecord---> params error");
			return false;
		}

		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		paramsList.add(new BasicNameValuePair("token", AppSettings.getToken()));
		paramsList.add(new BasicNameValuePair("episodeId", String
				.valueOf(currentRecordId)));
		paramsList.add(new BasicNameValuePair("origin", "box"));
		paramsList.add(new BasicNameValuePair("playLocate", String
				.valueOf(currentTime)));
		paramsList.add(new BasicNameValuePair("timelong", String
				.valueOf(timelong)));

		sendRequestWithParams("http://v2.media.example:8080/uvs/uvvInterface/addRecord", ACTION_ADD,
				paramsList);
		return true;
	}

	/**
	 * Does nothing when the local list is empty; otherwise sends a remove with no rid, and the
	 * reply takes the ACTION_REMOVE path.
	 */
	public final void removeAllRecords() {
		if (recordList.records == null || recordList.records.size() <= 0) {
			return;
		}

		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		paramsList.add(new BasicNameValuePair("token", AppSettings.getToken()));

		sendRequestWithParams("http://v2.media.example:8080/uvs/uvvInterface/removeRecord", ACTION_REMOVE, paramsList);
	}

	/**
	 * Must not run on this worker's thread, because the reply that clears busy is handled there.
	 * busy is set before sending so an earlier reply cannot end the wait early. It polls every 100
	 * ms with no timeout, and returns false at once if addRecord rejects its arguments.
	 */
	public final boolean addRecordSync(String currentRecordId,
			String currentTime, String timelong) {
		busy = true;
		resultOk = false;
		if (addRecord(currentRecordId, currentTime, timelong)) {
			
			while(this.busy){	
				SystemClock.sleep(100);
			}
			return this.resultOk;
		}

		return false;
	}

	/**
	 * Always returns true; the outcome arrives later as event 4144 or 4145.
	 */
	public final boolean refreshRecords() {

		List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
		paramsList.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		paramsList.add(new BasicNameValuePair("token", AppSettings.getToken()));
		Log.d(tag, "refreshRecord---> begin refreshRecord");
		sendRequestWithParams("http://v2.media.example:8080/uvs/uvvInterface/getRecords", ACTION_REFRESH,
				paramsList);

		return true;
	}

	/**
	 * Empty string when there are no records; otherwise the JSON array is built while holding the
	 * list's monitor.
	 */
	public final String getRecordsJson() {

		if (recordList.records == null || recordList.records.size() <= 0) {
			return "";
		}

		synchronized (recordList.records) {
			return toJsonString(recordList.records);
		}

	}

}
