package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solraren.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpLocatorTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void refreshReportsTheIpAndLocation() throws Exception {
        final String[] result = new String[1];
        IpLocator locator = new IpLocator();
        locator.setListener(new ResultCallback2() {
            public void onSuccess(String location) {
                result[0] = location;
            }

            public void onError() {
                result[0] = "error";
            }
        });
        locator.refresh();
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("本机地址", result[0]);
        assertEquals("127.0.0.1", locator.ip);
        locator.release();
    }
}
