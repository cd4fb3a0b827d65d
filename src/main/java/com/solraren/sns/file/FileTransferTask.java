package com.solraren.sns.file;

import android.util.Log;

import com.solraren.sns.file.service.ProgressListener;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import org.json.JSONObject;

import org.webrtc.DataChannel;

/**
 * Sends one file over a data channel, on a thread of its own: a text header (title, key, size),
 * then the file in binary chunks, each one reported to the progress listener. The sending waits
 * while the task is disabled; reset() sends the file again from its start.
 */
public class FileTransferTask implements Runnable {
	static final int CHUNK_SIZE = 16 * 1024;

	public final String title;
	public final String id;
	public final String key;
	public final String path;
	private ProgressListener progressListener = null;
	private DataChannel channel = null;
	private boolean enabled = true;
	private boolean running = false;
	private boolean restart = true;
	private long sent = 0;

	public FileTransferTask(String title, String id, String key, String path) {
		this.title = title;
		this.id = id;
		this.key = key;
		this.path = path;
	}

	public void setProgressListener(ProgressListener listener) {
		progressListener = listener;
	}

	public void setDataChannel(DataChannel channel) {
		this.channel = channel;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		notifyAll();
	}

	public synchronized void reset() {
		sent = 0;
		restart = true;
		notifyAll();
		if (channel != null && channel.state() == DataChannel.State.OPEN) {
			start();
		}
	}

	/** Starts sending on a new thread, unless it is sending already. */
	public synchronized void start() {
		if (!running) {
			running = true;
			new Thread(this, "file-transfer " + title).start();
		}
	}

	public void run() {
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(path, "r");
			byte[] chunk = new byte[CHUNK_SIZE];
			while (true) {
				long position;
				long total = file.length();
				synchronized (this) {
					while (!enabled) {
						wait();
					}
					if (restart) {
						restart = false;
						JSONObject header = new JSONObject();
						header.put("title", title);
						header.put("key", key);
						header.put("size", total);
						if (!channel.send(new DataChannel.Buffer(ByteBuffer.wrap(header.toString().getBytes("UTF-8")), false))) {
							break;
						}
					}
					if (sent >= total) {
						break;
					}
					position = sent;
				}
				file.seek(position);
				int n = file.read(chunk, 0, (int) Math.min(CHUNK_SIZE, total - position));
				if (n <= 0 || !channel.send(new DataChannel.Buffer(ByteBuffer.wrap(chunk, 0, n), true))) {
					break;
				}
				synchronized (this) {
					if (restart) {
						continue;
					}
					sent = position + n;
				}
				progressListener.onProgress(this, position + n, total);
			}
		} catch (Exception e) {
			Log.w("FileTransferTask", title + " not sent: " + e);
		} finally {
			synchronized (this) {
				running = false;
			}
			try {
				if (file != null) {
					file.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
