package com.solraren.accountsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.solraren.common.AppSettings;
import com.solraren.common.PreferenceStore;
import com.solraren.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The account engine as the login screen and the service drive it, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    public static final BlockingQueue<Object[]> EVENTS = new LinkedBlockingQueue<>();
    private static boolean listening;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Starts the engine once per JVM for box "stb-s1" (LocalService's start then finds it running)
     * and logs "alice" in on it; clears the events seen. The box id is set each time, as other
     * tests load the settings of their own application (the engine may be ready for another box).
     */
    public static AccountManager loggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        new PreferenceStore(app).setString("MYWA_STBID", "stb-s1");
        AppSettings.loadSettings(app);
        if (!listening) {
            listening = true;
            boolean start = AccountManager.getInstance() == null;
            AccountManager.getInstance(app).startServices();
            AccountManager.getInstance().addListener((what, obj) -> EVENTS.add(new Object[] {what, obj}));
            if (start) {
                await(4098, 4099);
            }
        }
        AccountManager manager = AccountManager.getInstance();
        EVENTS.clear();
        manager.login("alice", "alice123");
        assertEquals(4160, await(4160, 4161)[0]);
        manager.checkLogin();
        assertEquals(4098, await(4098, 4099)[0]);
        // the login reloads bookings, favourites and records
        for (int loaded = 0; loaded < 3; loaded++) {
            await(4112, 4128, 4144);
        }
        EVENTS.clear();
        return manager;
    }

    /** Waits (moving the clock on) for the first of the given events; returns {id, payload}. */
    public static Object[] await(int... ids) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Object[] event;
            try {
                event = EVENTS.poll(20, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            for (int id : ids) {
                if (event != null && (int) event[0] == id) {
                    return event;
                }
            }
        }
        fail("no event " + ids[0]);
        return null;
    }

    @Test
    public void wrongPasswordAndEmptyNameFail() {
        AccountManager manager = loggedIn();
        manager.login("alice", "wrong");
        Object[] event = await(4161, 4160);
        assertEquals(4161, event[0]);
        assertEquals("密码错误", ((BaseResponse) event[1]).message);
        manager.login("alice", "alice&123");
        assertEquals(4161, await(4161, 4160)[0]);
        manager.login("", "alice123");
        event = await(4161, 4160);
        assertEquals(4161, event[0]);
        assertEquals("用户名不能为空", ((BaseResponse) event[1]).message);
    }

    @Test
    public void aLoadedBookingCancelledGoesFromTheServerAlone() throws Exception {
        AccountManager manager = loggedIn();
        long at = 1893499200000L;
        manager.addFavorite(at, "长城", "CCTV-6", "com.solraren.tv", "com.solraren.live.ActivityLivePlayer", "[]");
        manager.addFavorite(at, "新闻联播", "CCTV-1", "com.solraren.tv", "com.solraren.live.ActivityLivePlayer", "[]");
        await(4114, 4115);
        await(4114, 4115);
        // loaded back from the server, then cancelled; the sync runs after its delay
        manager.checkLogin();
        await(4112, 4113);
        manager.changeProfile("长城", "CCTV-6");
        for (int i = 0; i < 100 && schedules().contains("长城"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertFalse(schedules().contains("长城"));
        assertTrue(schedules().contains("新闻联播"));
    }

    static String schedules() throws Exception {
        try (InputStream in = new URL("http://v2.tvservice.example:8080/uvs/uvvInterface/getSchedules?stbid=stb-s1").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
