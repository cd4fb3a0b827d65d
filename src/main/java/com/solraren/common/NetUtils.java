package com.solraren.common;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 网络信息
 */
public final class NetUtils {

	/**
	 * The box's MAC address as xx:xx:xx:xx:xx:xx: the first network interface with a hardware
	 * address, else the Wi-Fi adapter's. Null when neither is known.
	 */
	public static String getMacAddress() {
		try {
			Enumeration interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] mac = ((NetworkInterface) interfaces.nextElement()).getHardwareAddress();
				if (mac != null && mac.length == 6 && !isZero(mac)) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						sb.append(i == 0 ? "" : ":").append(String.format("%02x", mac[i] & 0xFF));
					}
					return sb.toString();
				}
			}
		} catch (Exception e) {
		}
		try {
			Application app = ActivityThread.currentApplication();
			WifiInfo info = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
			String mac = (info == null) ? null : info.getMacAddress();
			return (mac != null && mac.length() == 17) ? mac.toLowerCase() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean isZero(byte[] mac) {
		for (byte b : mac) {
			if (b != 0) {
				return false;
			}
		}
		return true;
	}
}
