/*
 * Sends the fixed discovery text as a UDP datagram to port 19101 every second, for as long as the
 * process lives. It runs as a thread obtained through a lazily created single instance, and the
 * caller must start it. By default the target is the limited broadcast address, and a system
 * property can override it. When a send fails, the socket is closed and rebuilt.
 */
package com.solraren.server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Broadcasts a discovery message over UDP once per second.
 */
public final class DiscoveryBroadcaster extends Thread {
	private final String message;

	@Override
	public final void run() {
		initSocket();
		while (true) {
			try {
				Thread.sleep(1000);
				try {
					// If the first initSocket failed, socket stays null and nothing is sent,
					// because a rebuild happens only after a failed send.
					if (null != socket) {
						socket.send(packet);
					}
				} catch (Exception e) {
					e.printStackTrace();
					socket.close();
					initSocket();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private DatagramSocket socket = null;
	private DatagramPacket packet = null;

	private void initSocket() {
		try {
			socket = new DatagramSocket();

			socket.setBroadcast(true);
		    
			byte[] data = message.getBytes();
			// to every host of the network, or to the host the setting mywa.discovery.host names
			packet = new DatagramPacket(data, data.length,
					InetAddress.getByName(System.getProperty("mywa.discovery.host", "255.255.255.255")), 19101);
		} catch (Exception ex) {
			// On any failure, including an unresolvable host, socket is left null and packet keeps
			// its previous value.
			socket = null;
		}
	}

	public DiscoveryBroadcaster() {
		super();
		message = "mywa_discovery:FeiWa";
	}

	public static DiscoveryBroadcaster getInstance() {
		if (mInstance == null) {
			mInstance = new DiscoveryBroadcaster();
		}
		return mInstance;
	}

	private static DiscoveryBroadcaster mInstance = null;
		

}
