package com.solraren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;

import com.solraren.tv.HomeScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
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
        HomeScreens.surface(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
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
