package com.solraren.video;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

public final class KeyPlayServer extends Thread {
	private static KeyPlayServer instance = null;
	private ServerSocket serverSocket;
	private final String tag = "test";
	private final int port = 7891;
	/**
	 * Each bind attempt advances this; buildPlayUrl reads the port that is actually bound.
	 */
	private int nextPort = 7891;

	public static KeyPlayServer getInstance() {
		if (instance == null)
			instance = new KeyPlayServer();
		return instance;
	}

	private KeyPlayServer() {
		bindPort();
		start();
	}
	
	public static String buildPlayUrl(String crc) {
		StringBuilder urlBuilder = new StringBuilder();
		KeyPlayServer server = instance;
		int boundPort = (server != null && server.serverSocket != null)
				? server.serverSocket.getLocalPort() : 7891;
		urlBuilder.append("http://127.0.0.1:").append(boundPort).append("/play?");
		urlBuilder.append("key");
		urlBuilder.append("=");
		urlBuilder.append(crc);
		urlBuilder.append("&f=t.m3u8");
		return new String(urlBuilder);
	}
	
	static void closeSocket(Socket socket) {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println(socket + "离开了HTTP服务器");
	}

	/**
	 * Up to ten attempts from nextPort, on loopback only; startup tries 7891 through 7900.
	 */
	private void bindPort() {
		for (int i = 0; i < 10; ++i) {
			try {
				this.serverSocket = new ServerSocket(this.nextPort++, 0,
						InetAddress.getByName("127.0.0.1"));
				if (this.serverSocket != null)
					break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public String charset = "GBK";

	public void run() {
		while (true) {
			try {
				Socket socket = this.serverSocket.accept();
				if (socket == null)
					continue;
				try {
					InputStream is = socket.getInputStream();
					ArrayList bl = new ArrayList();
					while (true) {
						int ch = is.read();
						if (ch == -1) {
							closeSocket(socket);
							break;
						}
						bl.add(Byte.valueOf((byte) ch));
						if (ch != 10) {
							continue;
						}

						byte[] bytes = new byte[bl.size()];
						for (int j = 0; j < bl.size(); ++j) {
							bytes[j] = ((Byte) bl.get(j));
						}
						bl.clear();
						String firstLine = new String(bytes,this.charset);
						if (firstLine.startsWith("Referer")) {
							firstLine = new String(bytes, "UTF-8");
						}

						Log.i(this.tag, firstLine);
						// Same request-line cut as IndexPlayServer: "GET /play?key=1a2b&f=t.m3u8
						// HTTP/1.1" yields "/play?key=1a2b&f=t.m3u8".
						String uri = firstLine.substring(
								firstLine.indexOf('/'),
								firstLine.lastIndexOf('/') - 5);
						uri = URLDecoder.decode(uri, this.charset);
						new StringTokenizer(firstLine)
								.nextElement().toString();

						if (uri.startsWith("/play")) {
							String tmpparam = null;
							String keyParam = "key=";
							String cut = null;
							// The key is the text after the first "key=" up to the next '&', which
							// is "1a2b" in the example. Without "key=", the key stays null and the
							// handler replies "error".
							if (uri.contains(keyParam)) {
								int pos = uri.indexOf(keyParam);
								cut = uri.substring(pos + keyParam.length());
								if (cut.contains("&")) {
									int pos2 = cut.indexOf("&");
									cut = cut.substring(0, pos2);
								}
								tmpparam = cut;
							}							
							new KeyPlayHandler(this,socket,tmpparam).start();							
						} else {
							closeSocket(socket);
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					closeSocket(socket);
				}
			} catch (Exception e) {
				// When accept fails, the listening socket is closed and the server rebinds on the
				// following ports; play URLs built earlier keep the old port.
				e.printStackTrace();
				if (this.serverSocket != null) {
					try {
						this.serverSocket.close();
					} catch (IOException ce) {
						ce.printStackTrace();
					}
				}
				bindPort();
			}
		}
	}
}
