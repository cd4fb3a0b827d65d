/*
 * Keeps the box's favorites list and changes it through HTTP requests on a BaseWorkerThread.
 * loadFavors posts message 256, which sends a get request tagged 1, while add and remove send
 * parameterized requests tagged 2 and 3. onMessage matches results by arg1 (36865 or 36866) and
 * arg2 (the tag), updates favorList, raises dispatchEvent codes and reloads the list after removes
 * and successful adds. The sync variants share waiting and result with onMessage: the caller sets
 * waiting, then polls until the result handler clears it.
 */
package com.solraren.accountsys;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.common.AppSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FavorManager extends BaseWorkerThread {
	private final String TAG = "AccountFavor";
	private final int MSG_LOAD_FAVORS = 256;
	private final int OP_GET = 1;
	private final int OP_ADD = 2;
	private final int OP_REMOVE = 3;
	/**
	 * The latest server list. Each get response replaces its contents, removeFavor trims it
	 * locally, and findFavor and getFavorsJson read it.
	 */
	private FavoriteListResponse favorList = new FavoriteListResponse();
	/**
	 * Volatile because the sync caller polls it while onMessage clears it on another thread.
	 */
	private volatile boolean waiting = false;
	/**
	 * Outcome of the last add or remove. It is written before waiting is cleared, so the sync
	 * caller sees it once its loop ends.
	 */
	private boolean result = false;

	public FavorManager(Context context) {
		super(context);
	}

	private static String toJsonString(List<FavorItem> favorList) {
		String jsonString = "";
		// A null or empty list yields an empty string.
		if (favorList == null || favorList.size() <= 0) {
			Log.e("AccountFavor", "changeToJsonString---> params error");
			return jsonString;
		}
		JSONArray jsonArray = new JSONArray();
		Iterator<FavorItem> iterator = favorList.iterator();
		while (iterator.hasNext()) {
			FavorItem favor = iterator.next();
			JSONObject json = new JSONObject();
			try {
				json.put("id", favor.id);
				json.put("mediaId", favor.mediaId);
				json.put("episodeId", favor.episodeId);
				json.put("mediaTypeId", favor.mediaTypeId);
				json.put("areaId", favor.areaId);
				json.put("createDate", favor.createDate);
				json.put("episodeTitle", favor.episodeTitle);
				json.put("playUrl", favor.playUrl);
				json.put("resourceId", favor.resourceId);
				json.put("mediaTitle", favor.mediaTitle);
				json.put("picUrl", favor.picUrl);
				json.put("version", favor.version);
				jsonArray.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
				return "";
			}
		}
		jsonString = jsonArray.toString();
		return jsonString;
	}

	private FavorItem findFavor(String favorId) {
		Log.e(TAG, "findFavor---> input Id" + favorId);
		FavorItem item = null;
		// Returns null when the list is null or empty.
		if (this.favorList.favorites == null || this.favorList.favorites.size() <= 0) {
			return item;
		}
		Iterator<FavorItem> iterator = this.favorList.favorites.iterator();
		while (iterator.hasNext()) {
			FavorItem temp = iterator.next();
			Log.e(TAG, "findFavor---> input Id" + favorId + "   now Id" + temp.id);
			// Returns the first entry whose id matches.
			if (temp.id.equals(favorId)) {
				item = temp;
				Log.e(TAG, "findFavor---> find favor obj in list");
				break;
			}
		}
		return item;
	}

	private boolean connectToAddFavor(String mediaId, String num) {
		if (mediaId == null) {
			return false;
		}
		String url = "http://api.example:8080/uvs/uvvInterface/addFavorite";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		params.add(new BasicNameValuePair("token", AppSettings.getToken()));
		params.add(new BasicNameValuePair("mediaId", mediaId));
		// episodeId is sent only when num is non-null.
		if (num != null) {
			params.add(new BasicNameValuePair("episodeId", num));
		}
		return sendRequestWithParams(url, 2, params);
	}

	private boolean connectToRemoveFavor(String favorId) {
		String url = "http://api.example:8080/uvs/uvvInterface/removeFavorite";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		params.add(new BasicNameValuePair("token", AppSettings.getToken()));
		// fid carries the favorite id, or a comma-joined list of ids passed in from removeFavor.
		params.add(new BasicNameValuePair("fid", favorId));
		return sendRequestWithParams(url, 3, params);
	}

	@Override
	protected final void onInit() {
	}

	@Override
	protected final void onMessage(Message msg) {
		switch (msg.what) {
		case 1:
			switch (msg.arg1) {
			case 36866:
				switch (msg.arg2) {
				case 1:
					Log.e(TAG, "Get Favors Failed");
					dispatchEvent(4129, null);
					return;
				default:
					break;
				}
				break;
			case 36865:
				switch (msg.arg2) {
				case 1:
					// The old entries are cleared before parsing, so a failed parse leaves no
					// stale favorites behind.
					this.favorList.favorites.clear();
					if (!AccountParser.parseFavoriteList(this.favorList, (String) msg.obj)) {
						dispatchEvent(4129, null);
						return;
					} else if (this.favorList.code != 0) {
						dispatchEvent(4129, null);
						return;
					} else {
						dispatchEvent(4128, null);
						return;
					}
				default:
					break;
				}
				break;
			default:
				break;
			}
			// add and remove results are handled below for this message kind too
		case 4:
			switch (msg.arg1) {
			case 36866:
				switch (msg.arg2) {
				case 2:
					Log.e(TAG, "Add Favor Failed: " + msg.obj);
					// A failed add does not reload the list, because nothing was changed locally.
					this.result = false;
					this.waiting = false;
					dispatchEvent(4131, null);
					return;
				case 3:
					Log.e(TAG, "Remove Favor Failed: " + msg.obj);
					this.result = false;
					this.waiting = false;
					dispatchEvent(4133, null);
					// Reloading restores any entry that removeFavor dropped locally before the
					// server refused.
					loadFavors();
					return;
				default:
					return;
				}
			case 36865:
				switch (msg.arg2) {
				case 2:
					Log.e(TAG, "Add Favor Success: " + msg.obj);
					BaseResponse response2 = new BaseResponse();
					// A response that fails to parse and a nonzero code both count as failure.
					if (!AccountParser.parseBaseResponse(response2, (String) msg.obj) || response2.code != 0) {
						this.result = false;
						dispatchEvent(4131, null);
					} else {
						dispatchEvent(4130, null);
						this.result = true;
						loadFavors();
					}
					this.waiting = false;
					return;
				case 3:
					Log.e(TAG, "Remove Favor Success,data:  " + msg.obj);
					BaseResponse response = new BaseResponse();
					if (!AccountParser.parseBaseResponse(response, (String) msg.obj) || response.code != 0) {
						this.result = false;
						dispatchEvent(4133, null);
						Log.e(TAG, "FLAG_REMOVE_FAVOR--->parse false mWaitResult " + this.result);
						loadFavors();
					} else {
						dispatchEvent(4132, null);
						this.result = true;
						Log.e(TAG, "FLAG_REMOVE_FAVOR---> parse true mWaitResult " + this.result);
						loadFavors();
					}
					this.waiting = false;
					return;
				default:
					return;
				}
			default:
				return;
			}
		// Builds the get request with stbid and token and tags it 1, so its result is handled by
		// the case 1 branch.
		case 256:
			String url = "http://api.example:8080/uvs/uvvInterface/getFavorites";
			String url2 = AppUtils.setUrlParam(url, "stbid", AppSettings.getStbId());
			url2 = AppUtils.setUrlParam(url2, "token", AppSettings.getToken());
			sendRequest(url2, 1);
			Log.e(TAG, "connectToGetFavors---> get favourate: " + url);
			return;
		default:
			return;
		}
	}

	public final boolean removeFavor(String mediaId) {
		if (mediaId == null || mediaId.equals("")) {
			return false;
		}
		// A single id, such as "12", must exist locally and is dropped from the list first. A list
		// such as "12,15" skips that check and goes straight to the server as one fid.
		String[] splitedStrings = mediaId.split(",");
		if (1 == splitedStrings.length) {
			FavorItem favor = findFavor(mediaId);
			if (favor == null) {
				Log.e(TAG, "remove favor error : not exist.");
				return false;
			}
			// The entry is removed before the server answers, and the reload after the result
			// brings the list back into line.
			this.favorList.favorites.remove(favor);
		}
		return connectToRemoveFavor(mediaId);
	}

	public final boolean addFavor(String mediaId, String channelId) {
		// Returns false at once for a null mediaId. Otherwise it returns whether the request was
		// sent, not whether the add succeeded.
		return connectToAddFavor(mediaId, channelId);
	}

	public final boolean removeAllFavors() {
		String url = "http://api.example:8080/uvs/uvvInterface/removeFavorite";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("stbid", AppSettings.getStbId()));
		params.add(new BasicNameValuePair("token", AppSettings.getToken()));
		// Without an fid parameter the request is tagged 3, so its result goes through the same
		// handling and reload as a single remove.
		return sendRequestWithParams(url, 3, params);
	}

	public final boolean removeFavorSync(String mediaId) {
		if (mediaId == null || mediaId.equals("")) {
			return false;
		}
		FavorItem favor = findFavor(mediaId);
		if (favor == null) {
			Log.e(TAG, "remove favor error : not exist.");
			return false;
		}
		this.result = false;
		this.waiting = true;
		// favor.id equals mediaId here, because findFavor matched on id.
		if (connectToRemoveFavor(favor.id)) {
			// Polls every 100 ms until onMessage clears waiting. Since the flag is cleared only
			// there, this must not run on the thread that handles this worker's messages.
			while (this.waiting) {
				SystemClock.sleep(100);
			}
			Log.e(TAG, "removeFavorSync--->return mWaitResult " + this.result);
			return this.result;
		}
		Log.e(TAG, "connectToRemoveFavor error!");
		// Resets the flag so a later sync call does not start out already waiting.
		this.waiting = false;
		return false;
	}

	public final boolean addFavorSync(String mediaId, String channelId) {
		this.result = false;
		this.waiting = true;
		if (connectToAddFavor(mediaId, channelId)) {
			while (this.waiting) {
				SystemClock.sleep(100);
			}
			Log.i(TAG, "add favor result : " + this.result);
			return this.result;
		}
		Log.e(TAG, "connectToAddFavor error!");
		this.waiting = false;
		return false;
	}


	public final boolean loadFavors() {
		handler.removeMessages(256);
		// Dropping a queued load first merges repeated calls into a single get request.
		handler.sendEmptyMessage(256);
		return true;
	}

	public final String getFavorsJson() {
		String json = "";
		// Returns an empty string while no favorites are loaded.
		if (!(this.favorList.favorites == null || this.favorList.favorites.size() <= 0)) {
			json = toJsonString(this.favorList.favorites);
		}
		return json;
	}
}
