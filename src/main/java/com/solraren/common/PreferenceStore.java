/*
 * Wraps the app's private SharedPreferences file for typed values, a public key, and two string
 * lists. Each list is stored as a count plus indexed entries. When the constructor gets a null
 * context, every method does nothing or returns a fallback. Each setter commits its own editor, so
 * every call writes synchronously.
 */
package com.solraren.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

//偏好数据管理
public final class PreferenceStore {

	SharedPreferences prefs = null;
	private final int maxEntries = 20;
	Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param ctx
	 *            上下文
	 */
	public PreferenceStore(Context ctx) {
		context = ctx;
		if (context != null) {
			prefs = ctx.getSharedPreferences(
					"cmedia_param_db",
					Context.MODE_PRIVATE);
		}
	}

	// 获取[最近使用搜索表]
	public final List getRecentList() {
		if (prefs == null) {
			return null;
		}
		int num = prefs.getInt(
				"LAST_USED_STRING_LIST_NUMBER", 0);
		// A missing or zero count returns null rather than an empty list.
		if (num == 0) {
			return null;
		}
		List lst = new ArrayList();
		int i;
		String str;
		for (i = 0; i < num; i++) {
			str = prefs
					.getString("LAST_USED_STRING_BASE"
							+ Integer.toString(i), null);
			// Entries missing from storage are skipped, so the list can be shorter than the stored
			// count.
			if (str != null) {
				lst.add(str);
			}
		}
		return lst;
	}

	// 存放公钥
	public final void setPublicKey(String key) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("PUBLIC_KEY", key);
		editor.commit();
	}

	// 存放int
	public final void setInt(String key, int value) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	// 存放string
	public final void setString(String key, String value) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	// 存放boolean
	public final void setBoolean(String key, boolean value) {
		if (prefs == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	// 保存[最近使用搜索表]
	public final void setRecentList(List lst) {
		if (prefs == null || lst == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		int i = 0;
		// Only the count and entries 0 to size-1 are written. Entries beyond a smaller new size
		// stay stored but are never read, because the count bounds the read loop.
		editor.putInt("LAST_USED_STRING_LIST_NUMBER",
				lst.size());
		for (i = 0; i < lst.size(); i++) {
			editor.putString(
					"LAST_USED_STRING_BASE"
							+ Integer.toString(i), (String) lst.get(i));
		}
		editor.commit();
	}

	// 获取数据
	public final int getInt(String key, int dftValue) {
		int rslt;
		if (prefs == null) {
			rslt = dftValue;
		} else {
			rslt = prefs.getInt(key, dftValue);
		}
		return rslt;
	}

	// 获取数据
	public final String getString(String key) {
		String rslt;
		if (prefs == null) {
			rslt = null;
		} else {
			// A missing key gives an empty string here, while missing preferences give null.
			rslt = prefs.getString(key, "");
		}
		return rslt;
	}

	// 获取天气
	public final List getRecentWeather() {
		if (prefs == null) {
			return null;
		}
		int num = prefs.getInt(
				"LAST_USED_STRING_LIST_WEATHER", 0);
		if (num == 0) {
			return null;
		}
		List lst = new ArrayList();
		int i;
		String str;
		for (i = 0; i < num; i++) {
			str = prefs
					.getString(
							"LAST_USED_STRING_WEATHER"
									+ Integer.toString(i), null);
			if (str != null) {
				lst.add(str);
			}
		}
		return lst;
	}

	// 保存天气
	public final void setRecentWeather(List lst) {
		if (prefs == null || lst == null) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		int i = 0;
		// Uses the same count-plus-indexed-keys layout as the recent list, under separate key
		// names.
		editor.putInt(
				"LAST_USED_STRING_LIST_WEATHER",
				lst.size());
		for (i = 0; i < lst.size(); i++) {
			editor.putString(
					"LAST_USED_STRING_WEATHER"
							+ Integer.toString(i), (String) lst.get(i));
		}
		editor.commit();
	}

	//获取Boolean数据
	public final boolean getBoolean(String key, boolean dftValue) {
		// Without preferences the result is false, whatever dftValue is.
		boolean rslt = false;
		if (prefs == null) {
			rslt = false;
		} else {
			rslt = prefs.getBoolean(key, dftValue);
		}
		return rslt;
	}
}
