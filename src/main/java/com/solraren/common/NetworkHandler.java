package com.solraren.common;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;

/**
 * Message codes 1, 2 and 3 match MSG_START, MSG_STOP and MSG_CHECK in NetworkChecker.
 */
final class NetworkHandler extends Handler {
    final NetworkChecker owner;

    private NetworkHandler(NetworkChecker paramNetworkChecker) {
        this.owner = paramNetworkChecker;
    }

    NetworkHandler(NetworkChecker paramNetworkChecker, byte unused) {
        this(paramNetworkChecker);
    }

    private static void closeQuietly(Closeable c) {
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void handleMessage(Message paramMessage) {
    	String str;
    	
        switch (paramMessage.what) {
            default: return;
            case 1:
                Log.i("NETWORKCHECK", "Start...");
                // The first check runs one second after start.
                this.owner.handler.sendEmptyMessageDelayed(3, 1000L);			
                break;
            case 2:
                this.owner.handler.getLooper().quit();
                Log.i("NETWORKCHECK", "Stop...");
                break;
            // Each check reschedules itself at the end, so polling repeats every second until code
            // 2 quits the looper.
            case 3:
            	owner.updateWifiState();
                // If netcfg fails, the exception is swallowed and eth keeps its status from the
                // previous pass.
                Process localProcess = null;
                try {
                    localProcess = Runtime.getRuntime().exec("netcfg");
                	BufferedReader localBufferedReader = new BufferedReader(
                        new InputStreamReader(localProcess.getInputStream()));
                	
                	do {	
                			str = localBufferedReader.readLine();
                            if(str == null) break;
                        	str = str.toLowerCase();
                        	// Only an eth0 line that is up with a non-zero address counts as
                        	// connected.
                        	if (str.contains("eth0".toLowerCase())) {
                                if (NetworkChecker.isInterfaceUp(str)) {
                                	str = NetworkChecker.parseIpAddress(str);
                                    this.owner.eth.ipAddress = str;
                                    if (str.equalsIgnoreCase("0.0.0.0")) {
                                        this.owner.eth.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                                    }
                                    else {
                                    	this.owner.eth.status = NetworkStatus.NETWORK_STAT_CONNECTED;
                                    }
                                } else {
                                	this.owner.eth.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
                                }
                        	} else {
                                // The wlan0 address is taken whether the interface is up or not.
                                if (str.contains("wlan0".toLowerCase()))
                                {
                                	str = NetworkChecker.parseIpAddress(str);
                                	this.owner.wifi.ipAddress = str;
                                }             		
                        	}
                	}while(true);
                	
                	localBufferedReader.close();
                } catch (Exception localException) {	
                } finally {
                    if (localProcess != null) {
                        closeQuietly(localProcess.getInputStream());
                        closeQuietly(localProcess.getOutputStream());
                        closeQuietly(localProcess.getErrorStream());
                        localProcess.destroy();
                    }
                }
                // Wifi details refresh only while ethernet is not connected.
                if (this.owner.eth.status != NetworkStatus.NETWORK_STAT_CONNECTED) {
                	this.owner.updateWifiState();
                	this.owner.updateWifiDetails();
                }              
                // Priority is ethernet connected, then wifi connected, then wifi connecting. When
                // nothing is connected, the device reports wifi and disconnected.
                NetworkDevice localNetworkDevice = NetworkDevice.NETWORK_DEV_ETH;
                NetworkStatus localNetworkStatus1 = NetworkStatus.NETWORK_STAT_DISCONNECT;
                if (this.owner.eth.status == NetworkStatus.NETWORK_STAT_CONNECTED) {
                    localNetworkDevice = NetworkDevice.NETWORK_DEV_ETH;
                	localNetworkStatus1 = NetworkStatus.NETWORK_STAT_CONNECTED;
                  } else if (this.owner.wifi.status == NetworkStatus.NETWORK_STAT_CONNECTED) {
                	localNetworkDevice = NetworkDevice.NETWORK_DEV_WIFI;
                    localNetworkStatus1 = NetworkStatus.NETWORK_STAT_CONNECTED;
                } else if (this.owner.wifi.status == NetworkStatus.NETWORK_STAT_CONNECTING) {
                	localNetworkDevice = NetworkDevice.NETWORK_DEV_WIFI;
                	localNetworkStatus1 = NetworkStatus.NETWORK_STAT_CONNECTING;
                } else {
                	localNetworkDevice = NetworkDevice.NETWORK_DEV_WIFI;
                	localNetworkStatus1 = NetworkStatus.NETWORK_STAT_DISCONNECT;
                }
                // The first pass always notifies. After that, only a change of device or status
                // notifies.
                if ((!this.owner.hasNotified) || (this.owner.device != localNetworkDevice) || (this.owner.status != localNetworkStatus1)) {
                    Log.i("NETWORKCHECK", "Changed...");
                    this.owner.device =  localNetworkDevice;
                    this.owner.status = localNetworkStatus1;
                    
                    if (this.owner.listener != null) {
                    	Log.i("NETWORKCHECK", " Notify...");                        	
                    	// The listener receives the status only, not the device or signal level.
                    	this.owner.listener.onResult(this.owner.status);	
                    }
                    // This is set even when no listener is registered, so a listener added later
                    // hears only later changes.
                    this.owner.hasNotified = true;
                }
                this.owner.handler.sendEmptyMessageDelayed(3, 1000L);             	
        }
    }
}
