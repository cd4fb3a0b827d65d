/*
 * Process-wide map from CRC32 hex keys to URLs, read back by KeyPlayHandler.
 */
package com.solraren.video;

import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;

public final class CrcUrlStore {
	private static Map store = new HashMap();

	/**
	 * The key is the lowercase hex CRC32 of the URL's default-charset bytes, without leading
	 * zeros.
	 */
	public static String hashKey(String url) {
		CRC32 crc32 = new CRC32();
		crc32.update(url.getBytes());
		return Long.toHexString(crc32.getValue());
	}

	public static boolean put(String hash, String url) {
		if (hash == null || hash.length() == 0) {
			return false;
		}
		store.put(hash, url);
		return true;
	}

	public static String get(String hash) {
		if (hash == null) {
			return null;
		}
		if (hash.length() == 0) {
			return null;
		}
		return (String) store.get(hash);
	}
}
