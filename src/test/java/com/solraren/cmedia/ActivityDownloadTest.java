package com.solraren.cmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solraren.stubs.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDownloadTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Test
	public void downloadsTheApkOfLinkAndOpensTheInstaller() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ActivityDownload.class);
		start.putExtra("LINK", "http://api.example:8080/uvs/software/download?pkg=com.solraren.tv");
		ActivityDownload activity = Robolectric.buildActivity(ActivityDownload.class, start).setup().get();
		Intent install = null;
		for (int i = 0; i < 200 && install == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(activity).getNextStartedActivity();
		}
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(activity.getCacheDir(), "temp_download.apk");
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/media/com.solraren.tv.apk")), Files.readAllBytes(apk.toPath()));
		assertTrue(activity.isFinishing());
	}
}
