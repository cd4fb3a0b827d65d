package com.solraren.sns.file.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.solraren.sns.SnsController;
import com.solraren.stubs.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SNSFileTransServiceTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** The events the SNS stand-in keeps for a friend (he polls them as the box does). */
	public static String friendEvents(int uid) throws Exception {
		InputStream in = new URL("http://sns.example:8080/sns/events?uid=" + uid).openStream();
		String events = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return events;
	}

	/** The friend answers the offer of the session once it has come; returns his events meanwhile. */
	public static String answer(int uid, String id, String sdp) throws Exception {
		String offer = "\"id\":\"" + id + "\",\"text\":\"{\\\"type\\\":\\\"offer\\\"";
		String events = "";
		for (int i = 0; i < 60 && !events.contains(offer); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			events += friendEvents(uid);
		}
		assertTrue(events, events.contains(offer));
		HttpURLConnection answer = (HttpURLConnection) new URL("http://sns.example:8080/sns/send?uid=" + uid + "&id=" + id).openConnection();
		answer.setDoOutput(true);
		OutputStream out = answer.getOutputStream();
		out.write(new JSONObject().put("type", "answer").put("sdp", sdp).toString().getBytes("UTF-8"));
		out.close();
		assertEquals(200, answer.getResponseCode());
		return events;
	}

	/** A file to a friend who answers goes to the end; one to a friend who never answers moves nothing. */
	@Test
	public void sendsAFileOnceTheFriendAnswersAndReportsProgressToTheEnd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[40000]);
		out.close();

		Intent intent = new Intent(app, SNSFileTransService.class);
		SNSFileTransService service = Robolectric.buildService(SNSFileTransService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SNSFileTransService.class), service.onBind(intent));
		final BinderInterface[] binder = new BinderInterface[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				binder[0] = (BinderInterface) service;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		shadowOf(Looper.getMainLooper()).idle();

		String silent = SnsController.getInstance().call(1003);
		binder[0].startTransfer(true, "photo", silent, "k2", file.getPath());
		String id = SnsController.getInstance().call(1001);
		binder[0].startTransfer(true, "photo", id, "k1", file.getPath());

		List<String> progress = new ArrayList<>();
		StringBuilder peer = new StringBuilder(answer(1001, id, "v=0\r\nm=application 1 DTLS/SCTP 5000\r\n"));
		for (int i = 0; i < 100 && !peer.toString().contains("\"closed\""); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			peer.append(friendEvents(1001));
		}
		for (Intent report : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
			if (BinderInterface.ACTION_PROGRESS.equals(report.getAction())) {
				assertEquals(40000, report.getLongExtra("total", 0));
				progress.add(report.getStringExtra("id").equals(silent) ? "silent" : report.getStringExtra("progress"));
			}
		}
		assertEquals("[40.96%, 81.92%, 100.00%]", progress.toString());
		// The peer was offered the channel, and the session was closed once the file was sent.
		assertTrue(peer.toString(), peer.toString().contains("\\\"type\\\":\\\"offer\\\""));
		assertTrue(peer.toString(), peer.toString().contains("{\"type\":\"closed\",\"id\":\"" + id + "\"}"));
	}
}
