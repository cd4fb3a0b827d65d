/*
 * Static helpers that turn server JSON responses and cached JSON into this package's model
 * objects. Most take the raw response text, build a JSONObject, require its "code" to be 0 and
 * then read "body". They report through a boolean return or by writing into a caller-supplied
 * VoteInfo, map or list. Output lists are cleared and refilled in place, so a failure partway can
 * leave a list empty or partly filled. JSON errors are caught and then logged under TAG or
 * printed.
 */
package com.solraren.model;

import android.util.Log;

import com.solraren.cmedia.MediaCategory;
import com.solraren.common.AppUtils;
import com.solraren.common.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析辅助类
 */
public final class JsonParser {

	private static String TAG = "ParserJson";

	/**
	 * 解析Json对象播放到本地信息
	 */
	public static void parseMediaInfoFromPhone(MediaDetail mdi, Map map,
			ArrayList list, JSONObject jsonObject) {

		if ((mdi == null) || (map == null) || (jsonObject == null)) {
			Log.e(TAG, "parseMediaInfoFromPhone---> error params");
			return;
		}

		// A JSONException stops parsing at that point; fields, actors and categories added before
		// it stay in mdi, map and list.
		try {
			mdi.setValue("title", jsonObject.getString("title"));
			mdi.setValue("pic_url", jsonObject.getString("pic_url"));
			mdi.setValue("media_id", jsonObject.getString("id"));
			String actor = jsonObject.getString("actor_str");
			// actor_str holds names separated by ";", and each becomes an actor with an empty data
			// link. The length check matters for input such as ";", which splits to an empty
			// array.
			if (!actor.equals("")) {
				String[] actorNames = actor.split(";");
				if (actorNames.length > 0) {
					for (int i = 0; i < actorNames.length; i++) {
						mdi.addActor(actorNames[i], "");
					}
				}
			}

			// The numeric media_type is stored as the name MediaCategory.toCategoryName returns,
			// and it also chooses the episode order below.
			int mediaType = jsonObject.getInt("media_type");
			mdi.setValue("media_type", MediaCategory.toCategoryName(mediaType));

			JSONObject jsoEps = jsonObject.getJSONObject("episodes");//获取“episodes”之后的内容
			Iterator it = jsoEps.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				// Each key of "episodes" is a number. Its resource name labels the category, every
				// episode under it, and the entries put into map and list.
				String resource = AppUtils.getResourceName(Integer.parseInt(key));

				Category category;
				JSONArray jsaEp = jsoEps.getJSONArray(key);

				category = new Category(resource);

				// Types 1, 2 and 3 keep the array order; any other type reverses it, so episodes
				// [A, B, C] become C, B, A.
				if (1 == mediaType || 2 == mediaType || 3 == mediaType) {
					for (int j = 0; j < jsaEp.length(); j++) {
						Episode episode = new Episode();
						episode.setValue("title",jsaEp.getJSONObject(j).getString("title"));
						episode.setValue("id",jsaEp.getJSONObject(j).getString("id"));
						episode.setValue("play_url",jsaEp.getJSONObject(j).getString("play_url"));
						episode.setValue("resource", resource);
						category.items.add(episode);
					}
				} else {
					for (int j = jsaEp.length() - 1; j >= 0; j--) {
						Episode episode = new Episode();
						episode.setValue("title",jsaEp.getJSONObject(j).getString("title"));
						episode.setValue("id",jsaEp.getJSONObject(j).getString("id"));
						episode.setValue("play_url",jsaEp.getJSONObject(j).getString("play_url"));
						episode.setValue("resource", resource);
						category.items.add(episode);
					}
				}

				// A key that gives the same resource name as an earlier key replaces that category
				// in map, while list still gets a second entry.
				map.put(resource, category);

				// Each list entry is a one-key map whose "text" is the resource name.
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("text", resource);
				list.add(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析投票数（up / down）
	 */
	public static void parseVoteCount(String rawInfo, VoteInfo mvi) {
		try {
			JSONObject jo = new JSONObject(rawInfo);

			int code = jo.getInt("code");
			String message = jo.getString("message");
			int down = 0;
			int up = 0;

			// Everything is read before mvi is touched. up and down change only when code is 0.
			if (code == 0) {
				JSONObject voteCount = jo.getJSONObject("body");

				down = voteCount.getInt("down");
				up = voteCount.getInt("up");
			}

			mvi.setCode(code);
			mvi.setMessage(message);
			if (code == 0) {
				mvi.setDown(down);
				mvi.setUp(up);
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseVoteCount---> " + e.getMessage());
			// On a JSONException only code changes, to -1; message, up and down keep their earlier
			// values.
			mvi.setCode(-1);
		}
	}

	/**
	 * 将缓存的信息转化为UserInfo对象放入列表
	 */
	public static void parseCacheJsonFile(JSONArray infos,
			List userInfos) {

		// A null array returns before clearing, so userInfos keeps its old entries.
		if (infos == null) {
			return;
		}

		userInfos.clear();
		for (int i = 0; i < infos.length(); i++) {
			// Each entry is parsed on its own, so a missing key drops only that user. For example,
			// three entries where the second lacks userHead give a list of two.
			try {

				UserInfo userInfo = new UserInfo();
				JSONObject jsonObject = (JSONObject) infos.get(i);

				userInfo.setUserName(jsonObject.getString("userName"));
				userInfo.setUserId(jsonObject.getString("userId"));
				userInfo.setUserPwd(jsonObject.getString("userPwd"));
				userInfo.setUserHead(jsonObject.getString("userHead"));

				userInfos.add(userInfo);
			} catch (JSONException e) {
				Log.e(TAG, "parseCacheJsonFile---> " + e.getMessage());
			}
		}
	}

	/**
	 * 获取专题媒体
	 */
	public static boolean parseTopicMediaInfo(String rawInfo, List list) {

		if ((rawInfo == null) || (list == null)) {
			Log.e(TAG, "parseTopicMeidaInfo---> params error");
			return false;
		}

		try {
			JSONObject jo = new JSONObject(rawInfo);

			// The list is cleared only once code is 0, so a nonzero code or unreadable text leaves
			// the earlier contents. An error inside the loop leaves the list partly filled and
			// returns false.
			if (jo.getInt("code") == 0) {
				list.clear();
				JSONArray ja = jo.getJSONArray("body");

				for (int i = 0; i < ja.length(); i++) {
					JSONObject item = ja.getJSONObject(i);
					MediaItem mediaItem = new MediaItem();

					// pic_url is stored under picture, and id under media_id, which is the key
					// MediaItem.getId reads.
					mediaItem.setValue("title", item.getString("title"));
					mediaItem.setValue("picture", item.getString("pic_url"));
					mediaItem.setValue("media_id", item.getString("id"));

					list.add(mediaItem);
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "parseTopicMeidaInfo--> " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 获取信息源列表
	 */
	public static boolean parseProgramInfo(List list, String rawInfo) {

		// Clearing happens before parsing, so any failure returns false with the list empty or
		// partly filled.
		list.clear();
		try {
			JSONObject jo = new JSONObject(rawInfo);

			if (jo.getInt("code") == 0) {
				JSONArray ja = jo.getJSONArray("body");

				for (int i = 0; i < ja.length(); i++) {
					ProgramInfo info = new ProgramInfo();

					info.title = ja.getJSONObject(i).getString("title");
					info.contentNo = ja.getJSONObject(i).getString("cno");
					info.unitNo = ja.getJSONObject(i).getString("uno");

					list.add(info);
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "parseProgramInfo--->(Exception): " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 获取投票结果
	 */
	public static void parseVoteResult(String rawInfo, VoteInfo mvi) {
		// Null or empty text returns at once and leaves mvi untouched.
		if (rawInfo == null || rawInfo.equals("")) {
			return;
		}
		JSONObject jo;
		try {
			jo = new JSONObject(rawInfo);
			int code = jo.getInt("code");// 请求返回值，0为成功
			String message = jo.getString("message");// 错误信息

			// A nonzero code is copied together with its message, and nothing else is read.
			if (0 != code) {
				mvi.setMessage(message);
				mvi.setCode(code);
				return;
			}

			// When code is 0, mvi's code is not written here; only result and message are, plus
			// the counts when result is 1.
			JSONObject body = jo.getJSONObject("body");
			int result = body.getInt("result");

			// Only result 1 carries vt and the up and down counts; for any other result those
			// fields keep their earlier values.
			if (1 == result) {

				int vt = body.getInt("vt");

				JSONObject voteCount = body.getJSONObject("voteCount");
				int down = voteCount.getInt("down");
				int up = voteCount.getInt("up");
				mvi.setVt(vt);
				mvi.setDown(down);
				mvi.setUp(up);
			}
			mvi.setMessage(message);
			mvi.setResult(result);

		} catch (JSONException e) {
			Log.e(TAG, "parseVoteResult---> " + e.getMessage());
			// A JSON error sets code to -1, and anything written before the failure stays.
			mvi.setCode(-1);
		}

	}

	/**
	 * 解析栏目类型列表<p>
	 * id为"1"的放在首位，id为"2"的放在第二位
	 */
	public static boolean parseTypeList(String rawInfo, List typeList) {
		// Cleared up front, so a failure returns false with the list empty or partial.
		typeList.clear();
		try {
			JSONObject jo = new JSONObject(rawInfo);

			if (jo.getInt("code") == 0) {
				JSONObject body = jo.getJSONObject("body");

				String key = null;
				// Only body's "types" key is read, and the loop breaks after it. A body without
				// that key still returns true with an empty list.
				for (Iterator iterator = body.keys(); iterator.hasNext();) {
					key = (String) iterator.next();
					if (!"types".equals(key)) {
						continue;
					}

					JSONArray ja = body.getJSONArray(key);
					for (int i = 0; i < ja.length(); i++) {
						SessionInfo sessionInfo = new SessionInfo();
						JSONObject object = (JSONObject) ja.get(i);
						// Each type's icon, id, name and poster go, in that order, through setUid,
						// setSid, setExpireTime and setSecret. The ordering check below reads the
						// id back through getSid.
						sessionInfo.setUid(object.getString("icon"));
						sessionInfo.setSid(object.getString("id"));
						sessionInfo.setExpireTime(object.getString("name"));
						sessionInfo.setSecret(object.getString("poster"));

						// Id "1" goes first and id "2" after it, in either order of arrival; every
						// other id is dropped.
						if (sessionInfo.getSid().equals("1")) {
							typeList.add(0, sessionInfo);
						} else if (sessionInfo.getSid().equals("2")) {
							typeList.add(Math.min(1, typeList.size()), sessionInfo);
						}

					}

					break;

				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JsonException: " + e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * 获取轮播组
	 */
	public static boolean parseLooperGroup(List list, String rawInfo) {
		
		if ((null == rawInfo) || (null == list)) {
			return false;
		}
		
		// Null text or a null list returns false before anything is cleared. After this point a
		// failure leaves the list empty or partly filled.
		list.clear();
		
		try {
			JSONObject jo = new JSONObject(rawInfo);

			// Every body element needs id, icon, title and poster; one missing key makes the whole
			// call return false.
			if (0 == jo.getInt("code")) {
				
				JSONArray ja = jo.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					
					JSONObject temp = ja.getJSONObject(i);
					
					LooperGroup group = new LooperGroup();
					
					group.setId(temp.getString("id"));
					group.setIcon(temp.getString("icon"));
					group.setTitle(temp.getString("title"));
					group.setPoster(temp.getString("poster"));
					
					list.add(group);
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "parseLooperGroup--->(Exception): " + e.getMessage());
			return false;
		}

		return true;
	}
	/**
	 * 解析已关注的专题列表
	 */
	public static boolean parseTopicList(String rawInfo, List itemList) {

		// The list is cleared only when both arguments are present.
		if (rawInfo != null && itemList != null) {

			itemList.clear();

		} else {
			return false;
		}

		try {
			// 1.获得json字符串，转为JSONObject对象
			JSONObject jo = new JSONObject(rawInfo);

			// 2.判断code值，解析body对象
			if (jo.getInt("code") == 0) {
				JSONObject jsoObject = jo.getJSONObject("body");

				String key = null;
				// As in parseTypeList, only the "topics" key is read, and a missing key still
				// yields true with an empty list.
				for (Iterator iterator = jsoObject.keys(); iterator.hasNext();) {
					key = (String) iterator.next();
					if (!"topics".equals(key)) {
						continue;
					}
					JSONArray ja = jsoObject.getJSONArray(key);
					for (int i = 0; i < ja.length(); i++) {

						AccountInfo accountInfo = new AccountInfo();
						JSONObject object = (JSONObject) ja.get(i);
						
						
						// Five topic fields go into AccountInfo setters as paired on these lines,
						// for example title into setNickname and tid into setAvatar.
						accountInfo.setNickname(object.getString("title"));
						accountInfo.setEmail(object.getString("topic_type_id"));
						accountInfo.setPhone(object.getString("poster"));
						accountInfo.setAvatar(object.getString("tid"));
						accountInfo.setToken(object.getString("bg_image"));

						itemList.add(accountInfo);
					}
					break;
				}

			} else {
				return false;
			}
		} catch (JSONException e) {
			Log.e(TAG, "JsonException: " + e.getMessage());
			return false;
		}

		return true;
	}
	
	
	/**
	 * 获取轮播组内媒体
	 */
	public static boolean parseLooperMediaList(List list, String rawInfo) {
		
		if ((null == rawInfo) || (null == list)) {
			return false;
		}
		
		// Cleared after the null check and before parsing. A missing key in any entry stops the
		// loop and returns false, keeping the entries added before it.
		list.clear();
		
		
		
		try {
			// 1.获得json字符串，转为JSONObject对象
			JSONObject jo = new JSONObject(rawInfo);

			if (0 == jo.getInt("code")) {
				
				JSONArray ja = jo.getJSONArray("body");
				for (int i = 0; i < ja.length(); i++) {
					
					JSONObject temp = ja.getJSONObject(i);
					
					// Only five fields are copied; the media's id and selected flag keep their
					// defaults.
					LooperMedia media = new LooperMedia();
					media.setDuration(temp.getString("duration"));
					media.setPlayUrl(temp.getString("play_url"));
					media.setPoster(temp.getString("poster"));
					media.setStartTime(temp.getString("start_time"));
					media.setTitle(temp.getString("title"));
					
					list.add(media);
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e(TAG, "parseLooperMediaList--->(Exception): " + e.getMessage());
			return false;
		}

		return true;
	}
}
