package com.solraren.supportservice;

import static com.solraren.accountsys.AccountManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.solraren.accountsys.AccountManagerTest;
import com.solraren.stubs.StubServer;
import com.solraren.tv.StartRunner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** LocalService started as ActivityStartup starts it and bound as ActivityHomePage binds it. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static LocalServiceInterface bound() {
        AccountManagerTest.loggedIn();
        Application app = RuntimeEnvironment.getApplication();
        StartRunner.startLocalService(app, null);
        LocalServiceInterface client = new LocalServiceInterface(app);
        assertTrue(client.bind());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());
        return client;
    }

    /** The "id" of the first item of a JSON list whose key has the value. */
    static String idOf(String json, String key, String value) throws Exception {
        JSONArray list = new JSONArray(json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            if (value.equals(item.optString(key))) {
                return item.getString("id");
            }
        }
        return null;
    }

    /**
     * Whether the service broadcast the action (its listener may hear the event after the test's;
     * the list is copied, as the account engine's thread may broadcast meanwhile).
     */
    static boolean broadcast(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if (action.equals(intent.getAction())) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void readsTheUserAndLogsOut() {
        LocalServiceInterface client = bound();
        assertTrue(client.isReady());
        assertEquals("alice", client.getUserName());
        assertEquals("10001", client.getUserId());
        assertEquals("http://api.example:8080/uvs/head/10001.png", client.getUserHeadUrl());

        client.logout();
        assertEquals(4162, await(4162, 4163)[0]);
        assertFalse(client.isReady());
        assertEquals("", client.getUserName());
    }

    @Test
    public void addsListsAndDeletesAHistoryRecord() throws Exception {
        LocalServiceInterface client = bound();
        client.addHistoryRecord("e201", "120", "2400");
        assertEquals(4146, await(4146, 4147)[0]);
        assertEquals(4144, await(4144, 4145)[0]);
        assertTrue(broadcast(LocalService.RECORD_CHANGED_ACTION));
        String id = idOf(client.getHistoryList(), "episodeId", "e201");
        assertEquals(120, new JSONArray(client.getHistoryList()).getJSONObject(0).getLong("playLocate"));

        client.deleteHistoryRecord(id);
        assertEquals(4148, await(4148, 4149)[0]);
        assertEquals(4144, await(4144, 4145)[0]);
        assertFalse(client.getHistoryList().contains("e201"));
    }

    @Test
    public void addsListsAndDeletesACollection() throws Exception {
        LocalServiceInterface client = bound();
        client.addCollection("m100");
        assertEquals(4130, await(4130, 4131)[0]);
        assertEquals(4128, await(4128, 4129)[0]);
        assertTrue(broadcast(LocalService.FAVOR_CHANGED_ACTION));
        String id = idOf(client.getCollectionsJson(), "mediaId", "m100");

        client.deleteCollections(id);
        assertEquals(4132, await(4132, 4133)[0]);
        assertEquals(4128, await(4128, 4129)[0]);
        assertFalse(client.getCollectionsJson().contains("m100"));
    }
}
