package com.solraren.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Worker thread that fetches texts, images and files over HTTP, one job after another, and
 * answers the caller's Handler with a Message: what = the type passed (1 text, 2 image), 4 for
 * requestWithParams, 5 for downloadFile; arg1 = 36865 success or 36866 failure (downloadFile also
 * sends 36864 when it begins and 36867 with the percent done as a Long in obj); arg2 = the
 * caller's request id; obj = the String or Bitmap.
 */
public class AccountHelper {

	public static final int MSG_BEGIN = 36864;
	public static final int MSG_SUCCESS = 36865;
	public static final int MSG_FAILED = 36866;
	public static final int MSG_PROGRESS = 36867;

	private static final String TAG = "AccountHelper";

	private HandlerThread thread = null;
	private Handler worker = null;
	// Raised by cancel(): jobs queued or running before it send nothing more.
	private volatile int generation = 0;

	public AccountHelper() {
	}

	public synchronized void start() {
		if (thread == null) {
			thread = new HandlerThread(TAG);
			thread.setDaemon(true);
			thread.start();
			worker = new Handler(thread.getLooper());
		}
	}

	public synchronized boolean isAlive() {
		return thread != null && thread.isAlive();
	}

	/** Drops the queued jobs; a running one sends no reply. */
	public synchronized void cancel() {
		generation++;
		if (worker != null) {
			worker.removeCallbacksAndMessages(null);
		}
	}

	public synchronized void release() {
		cancel();
		if (thread != null) {
			thread.quit();
		}
		thread = null;
		worker = null;
	}

	/** Fetches url; type 2 decodes it as a Bitmap, any other type replies the text. */
	public void request(Handler handler, String url, int id, int type) {
		requestDelayed(handler, url, id, type, 0);
	}

	public void requestDelayed(final Handler handler, final String url, final int id,
			final int type, int delayMs) {
		post(handler, type, id, delayMs, new Job() {
			public Object run(int gen) throws Exception {
				return type == 2 ? readBitmap(url) : readText(url, null, null);
			}
		});
	}

	/** Fetches url as text in the given charset; replies what 1, arg2 0. */
	public void fetch(Handler handler, final String url, final String charset) {
		post(handler, 1, 0, 0, new Job() {
			public Object run(int gen) throws Exception {
				return readText(url, charset, null);
			}
		});
	}

	/** POSTs params as a form; replies what 4 with the response text. */
	public void requestWithParams(Handler handler, int id, final String url,
			final List<? extends NameValuePair> params) {
		post(handler, 4, id, 0, new Job() {
			public Object run(int gen) throws Exception {
				return readText(url, null, URLEncodedUtils.format(params, "UTF-8"));
			}
		});
	}

	/** Saves url to path; replies what 5: 36864, 36867 (percent) while it runs, then 36865 or 36866. */
	public void downloadFile(final Handler handler, final String url, final String path) {
		post(handler, 5, 0, 0, new Job() {
			public Object run(int gen) throws Exception {
				reply(handler, gen, 5, MSG_BEGIN, 0, null);
				HttpURLConnection conn = open(url);
				long total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out;
				try {
					out = new FileOutputStream(path);
				} catch (IOException e) {
					in.close();
					conn.disconnect();
					throw e;
				}
				try {
					byte[] buf = new byte[8192];
					long done = 0;
					long sent = -1;
					for (int n; (n = in.read(buf)) > 0;) {
						if (gen != generation) {
							throw new InterruptedException("cancelled");
						}
						out.write(buf, 0, n);
						done += n;
						long percent = total > 0 ? done * 100 / total : 0;
						if (percent != sent) {
							sent = percent;
							reply(handler, gen, 5, MSG_PROGRESS, 0, Long.valueOf(percent));
						}
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
				return path;
			}
		});
	}

	private interface Job {
		Object run(int gen) throws Exception;
	}

	private synchronized void post(final Handler handler, final int what, final int id,
			int delayMs, final Job job) {
		if (handler == null) {
			return;
		}
		start();
		final int gen = generation;
		worker.postDelayed(new Runnable() {
			public void run() {
				Object result = null;
				try {
					result = job.run(gen);
				} catch (Exception e) {
					Log.e(TAG, "request failed: " + e);
				}
				reply(handler, gen, what, result != null ? MSG_SUCCESS : MSG_FAILED, id, result);
			}
		}, Math.max(0, delayMs));
	}

	private void reply(Handler handler, int gen, int what, int arg1, int arg2, Object obj) {
		if (gen != generation) {
			if (obj instanceof Bitmap) {
				((Bitmap) obj).recycle();
			}
			return;
		}
		handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		return conn;
	}

	private static String readText(String url, String charset, String form) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			if (form != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			return readBody(conn, charset);
		} finally {
			conn.disconnect();
		}
	}

	/** The reply body in the charset given, or else the one its Content-Type names (UTF-8 if none). */
	public static String readBody(HttpURLConnection conn, String charset) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		if (charset == null) {
			charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null && type.toLowerCase().contains("charset=")) {
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).trim();
			}
		}
		return body.toString(charset);
	}

	private static Bitmap readBitmap(String url) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}
}
