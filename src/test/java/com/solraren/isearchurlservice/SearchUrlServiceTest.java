package com.solraren.isearchurlservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.solraren.stubs.StubServer;
import com.solraren.tv.HomeScreens;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchUrlServiceTest {
    private SearchUrlClient client;

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Binds as the players do: SearchUrlClient's intent (the service's action, in this package) reaches the real service's binder. */
    @Before
    public void bind() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HomeScreens.bindSearchUrlService(activity.getApplication());
        client = new SearchUrlClient(activity);
        assertTrue(client.bindService());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A page of every registered site, and one of a site no resolver knows (flvcd has it), gives
     * play URLs that lead to all its streams; a playlist of the loopback key server is read.
     */
    @Test
    public void turnsPagesOfEverySiteIntoPlayUrls() throws Exception {
        for (String line : StubServer.data("video/videos.txt").split("\n")) {
            if (line.startsWith("#")) {
                continue;
            }
            String[] video = line.trim().split("\t");
            List urls = client.searchUrls(video[0], 4);
            StringBuilder reached = new StringBuilder();
            for (Object url : urls) {
                reached.append(url).append('\n');
                if (((String) url).startsWith("http://127.0.0.1:7891/")) {
                    try (InputStream in = new URL((String) url).openStream()) {
                        reached.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
            for (String stream : video[2].split(",")) {
                assertTrue(video[0] + " gave " + urls, reached.toString().contains(stream));
            }
            if (video[0].contains("m1905.com")) {
                assertEquals("PFVRequest 2.2.13", client.getUrlMap().get("User-Agent"));
            }
            if (video[0].contains("/albumplay/")) {
                // four formats offered: only the one asked for is played
                assertEquals(Arrays.asList("http://vod.example/videofile/" + video[2] + "?type=hd2"), urls);
            }
        }
    }

    /**
     * Site resolver and flvcd both fail: no URL, and flvcd's definitions (HD only) are reported.
     * A sohu video the site has no info for falls through to flvcd too.
     */
    @Test
    public void pageNoSourceKnowsFails() {
        assertTrue(client.searchUrls("http://v.youku.com/v_show/id_XNONE.html", 4).isEmpty());
        assertEquals(2, client.getCode());
        assertEquals(2, client.getLevel());
        assertTrue(client.searchUrls("http://tv.sohu.com/20130101/n5099.shtml?vid=5099&subjectid=505", 4).isEmpty());
        assertEquals(2, client.getCode());
    }
}
