package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MkVideoViewTest {

    static MkVideoView open(String url, final List<String> events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MkVideoView view = new MkVideoView(activity);
        activity.setContentView(view);
        view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                events.add("prepared");
            }
        });
        view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                events.add("error " + what);
                return true;
            }
        });
        view.setVideoPath(url);
        // the player opens once the surface exists
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void playsTheUrlItIsGivenOncePrepared() {
        String url = "http://media.example/vod/clip.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<String> events = new ArrayList<>();
        MkVideoView view = open(url, events);

        assertEquals("[prepared]", events.toString());
        assertEquals(DataSource.toDataSource(url), shadowOf(view.mediaPlayer).getDataSource());
        assertTrue(view.isPrepared());
        view.start();
        assertTrue(view.isPlaying());
        assertEquals(60000, view.getDuration());
    }

    @Test
    public void reportsAnErrorWhenTheUrlCannotBeOpened() {
        String url = "http://media.example/vod/missing.mp4";
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("unreachable"));
        List<String> events = new ArrayList<>();
        MkVideoView view = open(url, events);

        assertEquals("[error " + MediaPlayer.MEDIA_ERROR_UNKNOWN + "]", events.toString());
        assertTrue(!view.isPrepared());
    }
}
