/*
 * Record of a device's id, public key, stat and check code. The fields are stored in BaseRecord by
 * key name and read back through getValue.
 */
package com.solraren.model;

/**
 * 设备信息
 */
public final class DeviceInfo extends BaseRecord {
	public DeviceInfo() {
		super("stb_id", "public_key", "stat", "check_code");
	}
	
	public String getPublicKey() {
		return getValue("public_key");
	}
	
	public String getCheckCode() {
		return getValue("check_code");
	}
}
