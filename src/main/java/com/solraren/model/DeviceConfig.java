/*
 * Device settings seeded as eight string fields, of which only stb_token and encrypt_mode have
 * getters here. putExtra keeps further pairs in a separate HashMap, apart from the seeded fields.
 */
package com.solraren.model;

import java.util.HashMap;
import java.util.Map;

public final class DeviceConfig extends BaseRecord {

	private Map extras;

	public DeviceConfig() {
		super("stb_id", "stb_token", "home_page", "upgrade_api", "weather_api",
				"public_key", "media_feedback", "encrypt_mode");
		extras = new HashMap();
	}

	public final String getStbToken() {
		return getValue("stb_token");
	}

	public final String getEncryptMode() {
		return getValue("encrypt_mode");
	}

	public final void putExtra(String key, String value) {
		extras.put(key, value);
	}

}
