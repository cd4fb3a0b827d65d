package com.solraren.sns;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solraren.common.AccountHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The box's side of the SNS service: the friends list, calls to friends and the P2P sessions
 * that the voice talk and the file transfer signal through. Requests go to the SNS server one by
 * one on a worker thread; once an SnsEventListener is added, a second thread polls the server for
 * the events of the box (a message from the peer of a session, a session closed by the peer).
 */
public final class SnsController {
	/** A P2P session was closed by its peer; obj is the session id. */
	public static final int EVENT_P2P_CLOSED = 161153029;
	/** A message came from the peer of a session; obj is String[]{session id, text}. */
	public static final int EVENT_P2P_MESSAGE = 161153040;
	/** A request for a session failed (unknown session, server not reached); obj is the session id. */
	public static final int EVENT_P2P_FAILED = 161153041;

	static String serverUrl = "http://sns.example:8080/sns/";
	private static final long POLL_INTERVAL = 500;

	private static SnsController instance = null;

	private final ExecutorService worker = Executors.newSingleThreadExecutor(new DaemonFactory());
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List listeners = new CopyOnWriteArrayList();
	private final List friendListeners = new CopyOnWriteArrayList();
	private final List friends = new ArrayList();
	private final Map heads = new ConcurrentHashMap();
	private volatile boolean friendListLoaded = false;
	private Thread poller = null;

	private SnsController() {
	}

	public static synchronized SnsController getInstance() {
		if (instance == null) {
			instance = new SnsController();
		}
		return instance;
	}

	public synchronized void addListener(SnsEventListener listener) {
		listeners.add(listener);
		if (poller == null) {
			poller = new DaemonFactory().newThread(new Runnable() {
				public void run() {
					pollEvents();
				}
			});
			poller.start();
		}
	}

	public void removeListener(SnsEventListener listener) {
		listeners.remove(listener);
	}

	public void addFriendListListener(FriendListUpdater listener) {
		friendListeners.add(listener);
	}

	public void removeFriendListListener(FriendListUpdater listener) {
		friendListeners.remove(listener);
	}

	public boolean isFriendListLoaded() {
		return friendListLoaded;
	}

	/** Fills the given list with the friends of the last load. */
	public void getFriends(List list) {
		synchronized (friends) {
			list.clear();
			list.addAll(friends);
		}
	}

	public FriendInfo getFriend(int uid) {
		synchronized (friends) {
			for (int i = 0; i < friends.size(); i++) {
				FriendInfo friend = (FriendInfo) friends.get(i);
				if (friend.uid == uid) {
					return friend;
				}
			}
		}
		return null;
	}

	/** The head picture fetched with the friends list; null when there is none. */
	public Bitmap getFriendHead(FriendInfo friend, String head) {
		return head == null ? null : (Bitmap) heads.get(head);
	}

	/** Loads the friends list and their heads; the FriendListUpdaters hear of it on the main thread. */
	public void requestFriends() {
		worker.execute(new Runnable() {
			public void run() {
				loadFriends();
			}
		});
	}

	/** Calls a friend: the server opens a P2P session with him. Returns the session id. */
	public String call(int uid) {
		String id = UUID.randomUUID().toString();
		send("call", "id=" + id + "&to=" + uid, null, id);
		return id;
	}

	public void hangUp(String id) {
		closeP2pSession(id);
	}

	public void sendP2pMessage(String id, String text) {
		send("send", "id=" + encode(id), text, id);
	}

	public void closeP2pSession(String id) {
		send("close", "id=" + encode(id), null, id);
	}

	private void loadFriends() {
		final List loaded = new ArrayList();
		try {
			JSONArray array = new JSONObject(request("friends", "", null)).getJSONArray("friends");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				FriendInfo friend = new FriendInfo();
				friend.uid = item.getInt("uid");
				friend.name = item.getString("name");
				friend.head = item.optString("head", null);
				friend.online = item.optBoolean("online");
				loaded.add(friend);
			}
		} catch (Exception e) {
			Log.w("SnsController", "friends list not loaded: " + e);
			mainHandler.post(new Runnable() {
				public void run() {
					for (int i = 0; i < friendListeners.size(); i++) {
						((FriendListUpdater) friendListeners.get(i)).failedFriends();
					}
				}
			});
			return;
		}
		for (int i = 0; i < loaded.size(); i++) {
			String head = ((FriendInfo) loaded.get(i)).head;
			if (head != null && !heads.containsKey(head)) {
				try {
					InputStream in = new URL(head).openStream();
					try {
						Bitmap bitmap = BitmapFactory.decodeStream(in);
						if (bitmap != null) {
							heads.put(head, bitmap);
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					Log.w("SnsController", "no head " + head + ": " + e);
				}
			}
		}
		synchronized (friends) {
			friends.clear();
			friends.addAll(loaded);
		}
		friendListLoaded = true;
		mainHandler.post(new Runnable() {
			public void run() {
				for (int i = 0; i < friendListeners.size(); i++) {
					((FriendListUpdater) friendListeners.get(i)).updateFriends(loaded);
				}
			}
		});
	}

	/** Runs a session request on the worker; its failure is told as EVENT_P2P_FAILED. */
	private void send(final String path, final String query, final String body, final String id) {
		worker.execute(new Runnable() {
			public void run() {
				try {
					request(path, query, body);
				} catch (IOException e) {
					Log.w("SnsController", path + " " + id + " failed: " + e);
					dispatch(EVENT_P2P_FAILED, id);
				}
			}
		});
	}

	private void pollEvents() {
		while (true) {
			if (!listeners.isEmpty()) {
				try {
					JSONArray events = new JSONArray(request("events", "", null));
					for (int i = 0; i < events.length(); i++) {
						JSONObject event = events.getJSONObject(i);
						String id = event.getString("id");
						if ("message".equals(event.getString("type"))) {
							dispatch(EVENT_P2P_MESSAGE, new String[] { id, event.getString("text") });
						} else if ("closed".equals(event.getString("type"))) {
							dispatch(EVENT_P2P_CLOSED, id);
						}
					}
				} catch (Exception e) {
					Log.w("SnsController", "events not polled: " + e);
				}
			}
			try {
				Thread.sleep(POLL_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void dispatch(int what, Object obj) {
		for (int i = 0; i < listeners.size(); i++) {
			((SnsEventListener) listeners.get(i)).onEvent(what, 0, 0, obj);
		}
	}

	/** A GET, or a POST of the text body; the reply body, or IOException for a status other than 200. */
	private static String request(String path, String query, String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path + "?" + query).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		try {
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			return AccountHelper.readBody(conn, "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	private static final class DaemonFactory implements ThreadFactory {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "sns");
			t.setDaemon(true);
			return t;
		}
	}
}
