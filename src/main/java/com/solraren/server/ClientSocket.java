/*
 * Wraps one accepted TCP connection. It records the peer address, opens and caches the socket's
 * streams on first use, and sends length-prefixed text. It also owns a ControlMessageHandler that
 * points back to it. ReceiveThread uses the static helpers extractBraced and copyBytes to cut JSON
 * objects out of the incoming bytes. When a send fails, the client removes itself from
 * TcpServer.clients under that list's lock and closes its streams and socket.
 */
package com.solraren.server;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class ClientSocket {
	public ControlMessageHandler handler;
	public InputStream inputStream;
	private String clientAddress;
	private Thread receiveThread;
	public java.net.Socket socket;
	public OutputStream outputStream;
	private boolean exited = false;
	String logTag = "ConnectedScoket";

	/**
	 * The address is read once here, so it stays available after closeStreams has nulled the
	 * socket; AcceptThread compares it to find a reconnecting peer.
	 */
	public ClientSocket(Socket sock) {
		socket = sock;
		handler=new ControlMessageHandler();
		handler.setClient(this);
		clientAddress = socket.getInetAddress()
				.getHostAddress();
	}

	/**
	 * Copies one complete {...} block (with nested braces) starting at the first '{'
	 * into out and returns its length, or 0 if the block is incomplete.
	 */
	static int extractBraced(byte[] buf, int offset, int length, byte[] out) {
				// Bytes before the first '{' are skipped, and braces inside JSON string values are
				// counted too. Example: for "x{a{b}}y" the count goes 1, 2, 1, 0 and 6 is returned
				// for "{a{b}}".
				int braceCount = 0;
				boolean started = false;
				int outLength = 0;
				try {
					for (int i = 0; i < length; ++i) {
						if (!started) {
							if (buf[i + offset] == '{') {
								started = true;
								++braceCount;
								out[outLength++] = buf[i + offset];
							}
						} else {
							out[outLength++] = buf[i + offset];
							if (buf[i + offset] == '{') {
								++braceCount;
							} else if (buf[i + offset] == '}') {
								--braceCount;
								if (0 == braceCount) {
									// Writes a zero one past the block, so out needs length + 1
									// bytes; if it is too small the exception is caught and 0 is
									// returned, as for an incomplete block.
									out[outLength] = 0;
									return outLength;
								}
							}
						}
					}
				} catch (Exception e) {
				}
				return 0;
	}
	/**
	 * Copies front to back and returns length, or 0 after an out-of-range index, though the bytes
	 * before the failure are already written. Copying within one array toward a lower offset, as
	 * ReceiveThread does, is correct because each byte is read before it is overwritten.
	 */
	static int copyBytes(byte[] buf, int offset, byte[] out, int outOffset,
			int length) {
		int outLength = 0;
		try {
			for (int i = 0; i < length; ++i) 
			{
				out[outOffset + i] = buf[offset + i];
				++outLength;
			}
			return outLength;
		} catch (Exception e) {
		}
		return 0;
	}
	/**
	 * Returns the cached stream, or null if the socket fails to provide one.
	 */
	private OutputStream getOutputStream() {
		OutputStream out = null;
		try {
			if (outputStream == null) {
				outputStream = this.socket.getOutputStream();
			}
			return outputStream;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Locks the same list as AcceptThread, so removal never runs during its scan for a duplicate
	 * address.
	 */
	final void removeFromClients() 
	{
		synchronized (TcpServer.clients) 
		{
			if (TcpServer.clients.contains(this)) 
			{
				Log.e(logTag, "removeClient----> before remove,client size "
						+ TcpServer.clients.size());
				boolean removeSucc = TcpServer.clients.remove(this);
				Log.e(logTag, "removeClient----> after remove,client size: "
						+ TcpServer.clients.size() + removeSucc);
			}
			
		}
	}

	public final String getClientIpAddress() 
	{
		Log.e(logTag, "getClientIpAddress----> " + clientAddress);
		return clientAddress;
	}

	/**
	 * Frames the text as its byte length in decimal, then '#', then the text itself: "{}" is sent
	 * as "2#{}". Both the count and the sent bytes use the platform default charset, so they
	 * agree. On any failure the client deregisters, closes, and false is returned.
	 */
	public final boolean sendMessage(String str) 
	{
		OutputStream out = getOutputStream();
		if (out == null) 
		{
			Log.e(logTag, "sendMessage---> out stream null");
			// remove socket connection
			removeFromClients();
			
			// if disconnected, close the connection
			closeStreams();
		} 
		else 
		{
			try 
			{
				byte[] buf = str.getBytes();
				String strMsg=buf.length +"#"+str;
				out.write(strMsg.getBytes());
				return true;
			} 
			catch (IOException e)
			{
				Log.e(logTag, "IOException(189): " + e.getMessage());
				// remove socket connection
				removeFromClients();
				// if disconnected, close the connection
				closeStreams();
			}
		}
		return false;
	}

	public final InputStream getInputStream() 
	{
		InputStream in = null;
		try 
		{
			if (inputStream == null) 
			{
				inputStream = socket.getInputStream();
			}
			return inputStream;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

	public final void startReceiveThread() 
	{	
		receiveThread = new ReceiveThread(this);
		receiveThread.start();		
	}

	/**
	 * Each field is nulled after closing, so a second call does nothing to the streams. Closing a
	 * socket stream also closes its socket, so when a stream was open the last check finds the
	 * socket closed and leaves the field set.
	 */
	public final void closeStreams() 
	{
		Log.e(logTag, "closeSocketStreams---->start , socket info: "
				+ toString());
		try {
			if (outputStream != null) 
			{
				Log.e(logTag, "closeSocketStreams----> out stream is not null");
				outputStream.close();
				outputStream = null;
			}
			if (inputStream!= null) 
			{
				Log.e(logTag, "closeSocketStreams----> input stream is not null");
				inputStream.close();
				inputStream = null;
			}
			if (socket != null && !socket.isClosed()) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			Log.e(logTag, "IOException(224): " + e.getMessage());
		}
	}
}
