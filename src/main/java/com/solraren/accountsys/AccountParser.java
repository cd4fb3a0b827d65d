/*
 * Static helpers that fill response objects from server JSON text. Parsers filling a BaseResponse
 * subclass first read the envelope: code, stored as a string and parsed to an int, and message.
 * How body failures are handled differs per parser; several still return true with partly filled
 * or empty data, so callers check code as well as the return value. The last three parsers return
 * only a success flag or fill a LocationInfo.
 */
package com.solraren.accountsys;

import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountParser {

	private static final String _TAG = "AccountParser";

	/**
	 * Envelope failure returns false; a missing body or qrStr is ignored, leaving qrCode at its
	 * empty default, and the call still returns true.
	 */
	public static boolean parseQrCode(QrCodeResponse info, String jsonStr) {
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObj.getString("code"));
			info.message = jsonObj.getString("message");
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}

		try {
			JSONObject jsonBody = jsonObj.getJSONObject("body");
			info.qrCode = jsonBody.getString("qrStr");
		} catch (Exception e) {
		}

		return true;
	}

	/**
	 * Returns true whenever the envelope parses, even if the body fails midway; fields read before
	 * the failure stay filled.
	 */
	public static boolean parseScheduleDetail(ScheduleDetailResponse info,
			String jsonStr) {

		boolean result = true;

		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObj.getString("code"));
			info.message = jsonObj.getString("message");
		} catch (Exception e1) {
			return false;
		}
		try {
			JSONObject jsonBody = jsonObj.getJSONObject("body");

			info.scheduleItem.id = jsonBody.getString("id");
			info.scheduleItem.title = jsonBody.getString("title");
			info.scheduleItem.executeDate = jsonBody.getString("execute_date");
			info.scheduleItem.description = jsonBody.getString("description");

			String s = jsonBody.getString("directive");
			byte[] directive = s.getBytes();
			// The directive is Base64 text whose decoded bytes form another JSON object holding
			// activity, package and a key/val params array.
			byte[] decodDve = Base64.decode(directive, 0);
			String SformatDve = new String(decodDve);
			JSONObject jsFormatDve = new JSONObject(SformatDve);
			info.scheduleItem.activityName = jsFormatDve.getString("activity");
			info.scheduleItem.packageName = jsFormatDve.getString("package");

			JSONArray jsonparams = jsFormatDve.getJSONArray("params");
			for (int j = 0; j < jsonparams.length(); j++) {
				JSONObject jsonCurr = jsonparams.getJSONObject(j);
				String key = jsonCurr.getString("key");
				String value = jsonCurr.getString("val");

				info.scheduleItem.params.put(key, value);
			}

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		}
		return result;
	}

	/**
	 * A malformed entry is logged and skipped so the others still load. A missing or non-array
	 * body also returns true with no entries added. Entries are appended and the list is never
	 * cleared, so reusing one response object accumulates items.
	 */
	public static boolean parseScheduleList(ScheduleListResponse info,
			String jsonStr) {
		boolean ret = false;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObj.getString("code"));
			info.message = jsonObj.getString("message");
		} catch (Exception e1) {
			return ret;
		}
		try {
			JSONArray jsonArray = jsonObj.getJSONArray("body");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonCurr = null;
				try {
					jsonCurr = jsonArray.getJSONObject(i);
					BookingInfo favorInfo = new BookingInfo();
					favorInfo.id = jsonCurr.getString("id");
					favorInfo.title = jsonCurr.getString("title");
					favorInfo.executeDate = jsonCurr.getString("execute_date");
					favorInfo.description = jsonCurr.getString("description");

					// Same Base64 directive layout as in parseScheduleDetail.
					String s = jsonCurr.getString("directive");
					byte[] directive = s.getBytes();
					byte[] decodDve = Base64.decode(directive, 0);
					String SformatDve = new String(decodDve);
					JSONObject jsFormatDve = new JSONObject(SformatDve);
					favorInfo.activityName = jsFormatDve.getString("activity");
					favorInfo.packageName = jsFormatDve.getString("package");

					JSONArray jsonparams = jsFormatDve.getJSONArray("params");
					for (int j = 0; j < jsonparams.length(); j++) {
						JSONObject jsonCur = jsonparams.getJSONObject(j);
						String key = jsonCur.getString("key");
						String value = jsonCur.getString("val");

						favorInfo.params.put(key, value);
					}

					info.items.add(favorInfo);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			ret = true;
		}
		return ret;
	}

	/**
	 * Same per-entry skipping and appending as parseScheduleList, so the result is true whenever
	 * the envelope parsed.
	 */
	public static boolean parseFavoriteList(FavoriteListResponse info,
			String jsonStr) {
		boolean result = false;
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObj.getString("code"));
			info.message = jsonObj.getString("message");
		} catch (Exception e1) {

			return result;
		}

		try {
			JSONArray jsonArray = jsonObj.getJSONArray("body");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonCurr = null;
				try {
					jsonCurr = jsonArray.getJSONObject(i);
					FavorItem favorInfo = new FavorItem();
					favorInfo.id = jsonCurr.getString("id");
					favorInfo.mediaId = jsonCurr.getString("media_id");
					favorInfo.mediaTypeId = jsonCurr.getString("media_type_id");
					favorInfo.areaId = jsonCurr.getString("area_id");
					favorInfo.createDate = jsonCurr.getString("create_date");
					favorInfo.mediaTitle = jsonCurr.getString("media_title");
					// The episode fields are optional as a group: if any one is missing, all four
					// are set to empty. Example: episode_id and episode_title present but
					// resource_id missing gives four empty strings.
					try {
						favorInfo.episodeId = jsonCurr.getString("episode_id");
						favorInfo.episodeTitle = jsonCurr
								.getString("episode_title");
						favorInfo.resourceId = jsonCurr
								.getString("resource_id");
						favorInfo.playUrl = jsonCurr.getString("play_url");
					} catch (Exception e) {
						favorInfo.episodeId = "";
						favorInfo.episodeTitle = "";
						favorInfo.playUrl = "";
						favorInfo.resourceId = "";
					}

					// These two fields are required; if either is missing, the entry is skipped.
					favorInfo.picUrl = jsonCurr.getString("pic_url");
					favorInfo.version = jsonCurr.getString("version");
					info.favorites.add(favorInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = true;
		}
		return result;
	}

	/**
	 * Only JSONException is caught, so a non-numeric code string throws NumberFormatException to
	 * the caller. Unlike the list parsers above, one bad record fails the whole call.
	 */
	public static boolean parseRecordList(RecordListResponse info,
			String jsonStr) {

		boolean ret = true;
		JSONObject jsonObt;
		try {
			jsonObt = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObt.getString("code"));
			info.message = jsonObt.getString("message");

			// isNull is true for a missing key or JSON null; the existing records are then kept
			// and the call returns true.
			if (jsonObt.isNull("body")) {
				Log.e(_TAG, "parseRecordInfo----> no body data.....");
			} else {

				// Cleared before refilling, so after a failure midway the list holds only the
				// records parsed before the bad one.
				info.records.clear();
				JSONArray jarrayRecords = jsonObt.getJSONArray("body");
				for (int i = 0; i < jarrayRecords.length(); i++) {
					JSONObject jsonCurrent = jarrayRecords.getJSONObject(i);
					RecordItem recordItem = new RecordItem();

					recordItem.id = jsonCurrent.getString("id");
					recordItem.mid = jsonCurrent.getString("mid");
					recordItem.mediaTypeId = jsonCurrent
							.getString("media_type_id");
					recordItem.createDate = jsonCurrent.getString("create_date");
					recordItem.episodeId = jsonCurrent.getString("episode_id");
					recordItem.mediaTitle = jsonCurrent.getString("media_title");
					recordItem.episodeTitle = jsonCurrent
							.getString("episode_title");
					recordItem.picUrl = jsonCurrent.getString("pic_url");
					recordItem.playUrl = jsonCurrent.getString("play_url");
					recordItem.playLocate = jsonCurrent.getLong("play_locate");
					recordItem.timelong = jsonCurrent.getString("timelong");
					recordItem.resourceId = jsonCurrent
							.getString("resource_id");

					info.records.add(recordItem);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * Reads only the envelope; true when both fields parsed.
	 */
	public static boolean parseBaseResponse(BaseResponse info, String jsonStr) {
		boolean result = false;
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(jsonStr);
			info.code = Integer.parseInt(jsonObj.getString("code"));
			info.message = jsonObj.getString("message");
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Body fields are read only when code is 0; any other code returns true with just code and
	 * message set. A missing body field logs and returns false, keeping the fields read before it.
	 */
	public static boolean parseUserInfo(UserInfoResponse userInfo, String jsonStr) {

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			userInfo.code = Integer.parseInt(jsonObj.getString("code"));
			userInfo.message = jsonObj.getString("message");

			try {
				if (userInfo.code == 0) {
					JSONObject jsonBody = jsonObj.getJSONObject("body");
					userInfo.address = jsonBody.getString("address");
					userInfo.age = jsonBody.getString("age");
					userInfo.birthDay = jsonBody.getString("birthDay");
					userInfo.email = jsonBody.getString("email");
					userInfo.headUrl = jsonBody.getString("headUrl");
					userInfo.id = jsonBody.getString("id");
					userInfo.nickName = jsonBody.getString("nickName");
					userInfo.passCode = jsonBody.getString("passCode");
					userInfo.passWord = jsonBody.getString("passWord");
					userInfo.phone = jsonBody.getString("phone");
					userInfo.qq = jsonBody.getString("qq");
					userInfo.realName = jsonBody.getString("realName");
					userInfo.registerSource = jsonBody
							.getString("registerSource");
					userInfo.sex = jsonBody.getString("sex");
					userInfo.tel = jsonBody.getString("tel");
					userInfo.userName = jsonBody.getString("userName");
				}

				return true;

			} catch (Exception ee) {
				Log.e(_TAG, "" + ee.getMessage());
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		return false;
	}

	/**
	 * Success is ret equal to 1 here, not code 0; any other value or a parse error returns false
	 * and leaves info unchanged.
	 */
	public static boolean parseLocationInfo(LocationInfo info,
			String locationStr) {

		boolean reslut = false;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(locationStr);

			int ret = jsonObj.getInt("ret");
			if (1 != ret) {
				Log.e(_TAG,
						"parseLocationInfo---> location info return not success");

			} else {
				info.province = jsonObj.getString("province");
				info.city = jsonObj.getString("city");

				reslut = true;
			}
		} catch (Exception e1) {
			Log.e(_TAG, "parseLocationInfo--->(Exception) " + e1.getMessage());
		}

		return reslut;
	}

	/**
	 * True only when the text parses and its code is 0; this method and parseProgramStatus give
	 * the same result.
	 */
	public static boolean parseProgramResult(String programJson) {
		boolean reslut = false;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(programJson);
			int ret = jsonObj.getInt("code");
			if (0 == ret) {
				reslut = true;
			}
		} catch (Exception e1) {
			Log.e(_TAG,
					"parseProgramInfo--->(Exception): " + e1.getMessage());
		}

		return reslut;
	}

	public static boolean parseProgramStatus(String programJson) {
		boolean result = false;
		JSONObject jsonObj;

		try {
			jsonObj = new JSONObject(programJson);
			int ret = jsonObj.getInt("code");
			if (0 == ret) {
				result = true;
			}
		} catch (Exception e1) {
			Log.e(_TAG,
					"parseProgramInfo--->(Exception): " + e1.getMessage());
		}

		return result;
	}

}
