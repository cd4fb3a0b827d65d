package com.solraren.server;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.solraren.cmedia.ActivityPlayback;
import com.solraren.common.MkVideoView;
import com.solraren.live.ActivityLivePlayer;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;

import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A phone (the test) drives the box over the remote-control protocol once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest extends HomeScreens {

    private static void send(OutputStream phone, JSONObject message) throws Exception {
        phone.write(message.toString().getBytes(StandardCharsets.UTF_8));
        phone.flush();
    }

    /** A key pressed and released on the phone (key_action 0, then 1). */
    private static void key(OutputStream phone, int action) throws Exception {
        send(phone, new JSONObject().put("action", action).put("key_action", 0));
        send(phone, new JSONObject().put("action", action).put("key_action", 1));
    }

    private static JSONObject episode(String title, String id, String page) throws Exception {
        return new JSONObject().put("title", title).put("id", id).put("play_url", page);
    }

    @Test
    public void phoneFoundByTheBroadcastPlaysKeysSeeksAndTunesIn() throws Exception {
        // the device's part: streams open (ten minutes long), the players' URL resolver binds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        bindSearchUrlService(app);
        try (DatagramSocket discovery = new DatagramSocket(19101)) {
            discovery.setSoTimeout(10000);
            home();
            DatagramPacket found = new DatagramPacket(new byte[100], 100);
            discovery.receive(found);
            assertEquals("mywa_discovery:FeiWa", new String(found.getData(), 0, found.getLength(), StandardCharsets.UTF_8));
            try (Socket socket = new Socket(found.getAddress(), 18910)) {
                OutputStream phone = socket.getOutputStream();
                // two episodes of a series on 腾讯 (source 9), the second chosen
                send(phone, new JSONObject().put("action", 1).put("source_id", 9).put("episode_position", 1)
                        .put("title", "Remote Series").put("pic_url", "").put("id", "m900").put("actor_str", "A;B").put("media_type", 2)
                        .put("episodes", new JSONObject().put("9", new JSONArray()
                                .put(episode("第1集", "e901", "http://www.m1905.com/vod/play/1010.shtml"))
                                .put(episode("第2集", "e902", "http://v.youku.com/v_show/id_XMTAwMQ.html")))));
                until("the player", () -> shadowOf(app).peekNextStartedActivity() != null);
                ActivityController<ActivityPlayback> playback = open(ActivityPlayback.class);
                MkVideoView video = playback.get().findViewById(R.id.playVidioView);
                surface(video);
                until("the second episode", () -> playing(video).contains("K=youku-1001-0.flv") && video.isPlaying());

                key(phone, 13);
                until("the pause", () -> !video.isPlaying());
                assertEquals(View.VISIBLE, playback.get().findViewById(R.id.pauseStatusImg).getVisibility());
                send(phone, new JSONObject().put("action", 6).put("seek_position", 120000));
                until("the seek", () -> video.getCurrentPosition() >= 120000);

                send(phone, new JSONObject().put("action", 22).put("channel_name", "City News"));
                until("the player's exit", () -> playback.get().isFinishing());
                playback.pause().stop().destroy();
                until("the live player", () -> shadowOf(app).peekNextStartedActivity() != null);
                ActivityController<ActivityLivePlayer> live = open(ActivityLivePlayer.class);
                surface(live.get().findViewById(R.id.videoView1));
                until("City News", () -> "http://media.example/live/2.m3u8".equals(playing(live.get().findViewById(R.id.videoView1))));
            }
        }
    }
}
