/*
 * Runs the network checks for a NetworkChecker on the checker's own looper thread. Message 1
 * schedules the first check a second later, message 2 quits the looper so the checker's run()
 * returns, and message 3 performs one check and re-posts itself after 1000 ms. A check reads
 * netcfg for the eth0 and wlan0 lines and refreshes Wi-Fi data from the framework when Ethernet is
 * not connected. It then picks one device and status with Ethernet first and writes them into the
 * owner, calling the listener only on the first check or on a change.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;

final class NetworkHandler extends Handler {
    final NetworkChecker owner;

    private NetworkHandler(NetworkChecker owner) {
        this.owner = owner;
    }

    /**
     * The byte argument is ignored; this constructor only forwards to the private one.
     */
    NetworkHandler(NetworkChecker owner, byte unused) {
        this(owner);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void handleMessage(Message msg) {
    	String line;
    	
        switch (msg.what) {
            // Unknown codes are dropped and schedule nothing further.
            default: return;
            case 1:
                Log.i("NETWORKCHECK", "Start...");
                this.owner.handler.sendEmptyMessageDelayed(3, 1000L);			
                break;
            case 2:
                // Quitting the looper means the queued message 3 is never handled, so polling
                // ends.
                this.owner.handler.getLooper().quit();
                Log.i("NETWORKCHECK", "Stop...");
                break;
            case 3:
            	owner.updateWifiState();
                Process process = null;
                try {
                    process = Runtime.getRuntime().exec("netcfg");
                	BufferedReader reader = new BufferedReader(
                        new InputStreamReader(process.getInputStream()));
                	
                	do {	
                			line = reader.readLine();
                            if(line == null) break;
                        	// Lowercasing lets both the interface-name match and isInterfaceUp
                        	// find their text whatever case netcfg prints.
                        	line = line.toLowerCase();
                        	// If no eth0 line appears, eth.status keeps its value from the
                        	// previous check.
                        	if (line.contains("eth0".toLowerCase())) {
                                if (NetworkChecker.isInterfaceUp(line)) {
                                	line = NetworkChecker.parseIpAddress(line);
                                    this.owner.eth.ipAddress = line;
                                    if (line.equalsIgnoreCase("0.0.0.0")) {
                                        this.owner.eth.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                                    }
                                    else {
                                    	this.owner.eth.status = NetworkStatus.NETWORK_STAT_CONNECTED;
                                    }
                                } else {
                                	this.owner.eth.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                                }
                        	} else {
                                // The wlan0 line only sets the Wi-Fi address; Wi-Fi status comes
                                // from updateWifiState.
                                if (line.contains("wlan0".toLowerCase()))
                                {
                                	line = NetworkChecker.parseIpAddress(line);
                                	this.owner.wifi.ipAddress = line;
                                }             		
                        	}
                	}while(true);
                	
                	reader.close();
                } catch (Exception ignored) {	
                } finally {
                    // The catch swallows any error during the check, so selection and the
                    // reschedule below still run; finally frees the child process either way.
                    if (process != null) {
                        closeQuietly(process.getInputStream());
                        closeQuietly(process.getOutputStream());
                        closeQuietly(process.getErrorStream());
                        process.destroy();
                    }
                }
                // updateWifiDetails overwrites wifi.ipAddress from the framework, replacing the
                // value taken from the wlan0 line.
                if (this.owner.eth.status != NetworkStatus.NETWORK_STAT_CONNECTED) {
                	this.owner.updateWifiState();
                	this.owner.updateWifiDetails();
                }              
                // Priority: connected Ethernet, then connected Wi-Fi, then connecting Wi-Fi, else
                // WIFI with DISCONNECT. For example, eth0 down and Wi-Fi CONNECTED yields
                // WIFI/CONNECTED.
                NetworkDevice device = NetworkDevice.NETWORK_DEV_ETH;
                NetworkStatus status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                if (this.owner.eth.status == NetworkStatus.NETWORK_STAT_CONNECTED) {
                    device = NetworkDevice.NETWORK_DEV_ETH;
                	status = NetworkStatus.NETWORK_STAT_CONNECTED;
                  } else if (this.owner.wifi.status == NetworkStatus.NETWORK_STAT_CONNECTED) {
                	device = NetworkDevice.NETWORK_DEV_WIFI;
                    status = NetworkStatus.NETWORK_STAT_CONNECTED;
                } else if (this.owner.wifi.status == NetworkStatus.NETWORK_STAT_CONNECTING) {
                	device = NetworkDevice.NETWORK_DEV_WIFI;
                	status = NetworkStatus.NETWORK_STAT_CONNECTING;
                } else {
                	device = NetworkDevice.NETWORK_DEV_WIFI;
                	status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                }
                // The listener gets only the status, on this checker thread; a change of device
                // alone, such as ETH to WIFI both connected, still triggers a call.
                if ((!this.owner.hasNotified) || (this.owner.device != device) || (this.owner.status != status)) {
                    Log.i("NETWORKCHECK", "Changed...");
                    this.owner.device =  device;
                    this.owner.status = status;
                    
                    if (this.owner.listener != null) {
                    	Log.i("NETWORKCHECK", " Notify...");                        	
                    	this.owner.listener.onResult(this.owner.status);	
                    }
                    this.owner.hasNotified = true;
                }
                // Re-posting at the end of each check keeps the one-second polling cycle going.
                this.owner.handler.sendEmptyMessageDelayed(3, 1000L);             	
        }
    }
}
