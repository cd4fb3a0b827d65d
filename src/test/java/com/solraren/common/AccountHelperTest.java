package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solraren.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** Replies by request id: {what, arg1, obj}. */
    static Map<Integer, Object[]> await(Map<Integer, Object[]> replies, int count) throws InterruptedException {
        for (int i = 0; i < 200 && replies.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return replies;
    }

    @Test
    public void answersTheCallersHandlerWithTextImageOrFailure() throws Exception {
        final Map<Integer, Object[]> replies = new HashMap<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.arg2, new Object[] {msg.what, msg.arg1, msg.obj});
            }
        };
        AccountHelper helper = new AccountHelper();
        helper.start();
        helper.request(handler, "http://iframe.ip138.com/ic.asp", 7, 1);
        helper.request(handler, "http://media.example/live/icons/cctv1.png", 8, 2);
        helper.requestDelayed(handler, "http://media.example/no/such/page", 9, 1, 100);
        await(replies, 3);
        helper.release();

        assertEquals(1, replies.get(7)[0]);
        assertEquals(36865, replies.get(7)[1]);
        assertTrue((String) replies.get(7)[2], ((String) replies.get(7)[2]).contains("您的IP是：[127.0.0.1]"));
        assertEquals(2, replies.get(8)[0]);
        assertEquals(36865, replies.get(8)[1]);
        assertTrue(replies.get(8)[2] instanceof Bitmap);
        assertEquals(36866, replies.get(9)[1]);
    }
}
