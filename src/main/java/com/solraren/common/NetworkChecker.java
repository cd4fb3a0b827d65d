/*
 * Polls the device's Ethernet and Wi-Fi state on its own looper thread and reports which link is
 * active. The constructor starts the thread at once, and run() builds a NetworkHandler on that
 * thread's Looper. The handler drives a once-per-second check that fills the two NetworkState
 * objects, picks one device and status, and calls the listener on the first check and on each
 * change. The static netcfg parsers and the Wi-Fi update methods here are helpers the handler
 * calls, while getDevice, getStatus and getSignalLevel read from other threads the fields it
 * writes.
 */
package com.solraren.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

/**
 * 網絡檢測
 *
 */
public final class NetworkChecker extends Thread {
	private final String TAG = "NETWORKCHECK";

	private Context context = null;

	/**
	 * Message codes of the handler's loop; NetworkHandler switches on the same values written as
	 * literals 1, 2 and 3, so they must stay in step.
	 */
	private final int MSG_START = 1;
	private final int MSG_STOP = 2;
	private final int MSG_CHECK = 3;

	/**
	 * Assigned inside run() on the checker thread, so it stays null until that thread has prepared
	 * its looper.
	 */
	NetworkHandler handler = null;

	NetworkState wifi;

	NetworkState eth;

	/**
	 * False until the first check finishes, which forces one notification even when the first
	 * result equals the initial ETH/DISCONNECT values below.
	 */
	boolean hasNotified;

	NetworkDevice device = NetworkDevice.NETWORK_DEV_ETH;
	NetworkStatus status = NetworkStatus.NETWORK_STAT_DISCONNECT;

	ResultCallback listener = null;

	/**
	 * 構造：啟動網絡檢測線程
	 *
	 * @param context
	 *            上下文
	 */
	public NetworkChecker(Context context) {
		this.context = context;

		this.wifi = new NetworkState(this);
		this.eth = new NetworkState(this);
		hasNotified = false;
		this.start();
	}

	/**
	 * Case-sensitive substring test on a netcfg line; the handler lowercases the line first so an
	 * "UP" flag matches. A null argument throws inside the try and yields false.
	 */
	static boolean isInterfaceUp(String netcfgText) {
		try {
			return netcfgText.contains("up");
		} catch (Exception ignored) {
		}
		return false;
	}

	static String parseIpAddress(String netcfgText) {
		try {
			netcfgText = netcfgText.trim();
			netcfgText = netcfgText.substring(netcfgText.indexOf(" ")).trim();
			netcfgText = netcfgText.substring(netcfgText.indexOf(" ")).trim();
			netcfgText = netcfgText.substring(0, netcfgText.indexOf("/"));
			return netcfgText;
		} catch (Exception ignored) {
		}
		return "0.0.0.0";
	}

	/**
	 * Runs netcfg and returns the last field of the first line whose last field is 17 characters
	 * long and not all zeros. If no line qualifies, the loop ends with line null, so null is
	 * returned, as it is on any exception.
	 */
	public static String getWifiMac() {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec("netcfg");
			reader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));
			String line;
			while (true) {
				line = reader.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				if (!line.contains(" ")) {
					continue;
				}
				line = line.substring(line.lastIndexOf(" ")).trim();
				if ((line.length() == 17)
						&& (!line.equals("00:00:00:00:00:00"))) {
					break;
				}
			}
			reader.close();
			return line;
		} catch (Exception e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ignored) {
				}
			}
			// Closing the remaining streams and destroying the process in finally releases the
			// child on both the success and the error path.
			if (process != null) {
				try {
					process.getOutputStream().close();
					process.getErrorStream().close();
				} catch (Exception ignored) {
				}
				process.destroy();
			}
		}
	}

	final void updateWifiDetails() {
		WifiManager wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();

		this.wifi.ssid = wifiInfo.getSSID();
		int i = wifiInfo.getIpAddress();
		this.wifi.ipAddress = (String.valueOf(i & 0xFF) + "." + (0xFF & i >> 8)
				+ "." + (0xFF & i >> 16) + "." + (0xFF & i >> 24));

		// The level comes from the scan result whose BSSID matches the connected one, mapped to
		// 0–4 by calculateSignalLevel with 5 levels; with no match or no scan results it is -1.
		List scanResults = wifiManager.getScanResults();
		if (scanResults != null) {
			Iterator iterator = scanResults.iterator();
			while (iterator.hasNext()) {
				ScanResult scanResult = (ScanResult) iterator.next();
				if (scanResult.BSSID.equals(wifiInfo.getBSSID())) {
					i = WifiManager.calculateSignalLevel(scanResult.level,
							5);
					this.wifi.signalLevel = i;
					return;
				}
			}
		} else {
			i = -1;
		}
		this.wifi.signalLevel = -1;
	}

	/**
	 * CONNECTED and CONNECTING pass through from the framework's Wi-Fi state, and every other
	 * state counts as DISCONNECT.
	 */
	final void updateWifiState() {
		NetworkInfo networkInfo = ((ConnectivityManager) this.context
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State state = networkInfo.getState();
		if (state == NetworkInfo.State.CONNECTED) {
			this.wifi.status = NetworkStatus.NETWORK_STAT_CONNECTED;
			return;
		}

		if (state == NetworkInfo.State.CONNECTING) {
			this.wifi.status = NetworkStatus.NETWORK_STAT_CONNECTING;
			return;
		}
		this.wifi.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
	}

	public final NetworkDevice getDevice() {
		return this.device;
	}

	/**
	 * 設置網絡事件的監聽對象
	 *
	 * @param listener
	 *            網絡事件監聽對象
	 */
	public final void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	public final NetworkStatus getStatus() {
		return this.status;
	}

	/**
	 * Only a Wi-Fi link reports a level (0–4, or -1 when unknown); Ethernet reads 0.
	 */
	public final int getSignalLevel() {
		if (this.device == NetworkDevice.NETWORK_DEV_WIFI) {
			return this.wifi.signalLevel;
		}

		return 0;
	}

	@Override
	public final void run() {
		try {
			// Looper.prepare must precede creating the handler, which binds to this thread's
			// looper; loop() then blocks until message 2 quits it, after which the thread logs and
			// ends.
			Looper.prepare();
			this.handler = new NetworkHandler(this, (byte) 0);
			this.handler.sendEmptyMessage(MSG_START);
			Looper.loop();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.e(TAG, "run end...");
	}
}
