package com.solraren.netspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solraren.stubs.StubServer;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityNetSpeedTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * The list's sites are resolved by the real SearchUrlService and their stream files
     * downloaded: the two that answer get a speed and a level, the one whose file host does not
     * answer shows as failed, and the fastest site is named at the end.
     */
    @Test
    public void measuresEachListedSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HomeScreens.bindSearchUrlService(app);
        ActivityNetSpeed screen = Robolectric.buildActivity(ActivityNetSpeed.class).setup().get();
        for (int i = 0; i < 300 && screen.progressBar.getVisibility() != View.GONE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(screen.progressText.getText().toString().startsWith("测速完成，最快的站点："));
        assertEquals(3, screen.siteList.getCount());
        for (int row = 0; row < 3; row++) {
            View item = screen.siteList.getChildAt(row);
            String speed = text(item, R.id.item_tm2);
            String level = text(item, R.id.item_tag2);
            assertTrue(speed, speed.endsWith("KB/S"));
            if (row < 2) {
                assertTrue(level, level.equals("好") || level.equals("一般") || level.equals("差"));
            } else {
                assertEquals("失败", level);
            }
        }
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
