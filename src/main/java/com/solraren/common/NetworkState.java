package com.solraren.common;

final class NetworkState {
    String ipAddress;

    NetworkStatus status;

    String ssid;

    int signalLevel;
    
    final NetworkChecker owner;

    NetworkState(NetworkChecker ownor) {
    	this.owner = ownor;
        this.ipAddress = "0.0.0.0";
        this.status = NetworkStatus.NETWORK_STAT_DISCONNECT;
        this.signalLevel = -1;
    }
}
