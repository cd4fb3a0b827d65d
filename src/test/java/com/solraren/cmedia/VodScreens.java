package com.solraren.cmedia;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solraren.accountsys.AccountListener;
import com.solraren.accountsys.AccountManager;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The video-on-demand screens as a user reaches them: the start up to the home page, then the
 * screen each click or key opens (Robolectric records a started activity; it is created here).
 */
public abstract class VodScreens extends HomeScreens {

    /** The start up to the loaded home page (its topic poster shows). */
    @Override
    protected ActivityHomePage home() throws Exception {
        ActivityHomePage page = super.home();
        until("the home page", () -> ((ImageView) page.findViewById(R.id.home_page_topic_poster_img)).getDrawable() instanceof BitmapDrawable);
        return page;
    }

    /** Creates the activity the last action started, which must be of the given class; the one below pauses. */
    <T extends Activity> T next(Class<T> type) {
        Intent intent = started(type);
        ActivityController<? extends Activity> below = screens.get(screens.size() - 1);
        below.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        below.stop();
        screens.add(screen);
        return screen.get();
    }

    /** The top screen has finished: it goes, and the one below comes back. */
    Activity back() {
        ActivityController<? extends Activity> top = screens.remove(screens.size() - 1);
        assertTrue(top.get().isFinishing());
        top.pause().stop().destroy();
        assertFalse(screens.get(screens.size() - 1).get().isFinishing());
        return screens.get(screens.size() - 1).restart().resume().get();
    }

    <T extends Activity> T click(View view, Class<T> type) {
        view.performClick();
        return next(type);
    }

    /** OK on the latest dialog shown (CommAlertDialog puts it first in its button row). */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        ((ViewGroup) dialog.findViewById(R.id.comm_alert_button_layout)).getChildAt(0).performClick();
    }

    /** OK on the remote while the line's current item has the focus. */
    static void center(XHorizontalLineView2 line) {
        line.dispatchKey(line.getCurrentGrid(), KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    static List<String> texts(Activity activity) {
        return StartRunner.texts(activity.getWindow().getDecorView());
    }

    /**
     * alice (or the user given) logged in on this box, as the login screen does it (other tests of
     * the JVM may have left another user or box): bound, then the user read.
     */
    static void loggedIn() throws Exception {
        loggedIn("alice", "alice123");
    }

    static void loggedIn(String name, String password) throws Exception {
        AccountManager manager = AccountManager.getInstance();
        List<Integer> events = new CopyOnWriteArrayList<>();
        AccountListener listener = (what, payload) -> events.add(what);
        manager.addListener(listener);
        manager.login(name, password);
        until("the binding", () -> events.contains(4160));
        manager.checkLogin();
        until("the login", () -> events.contains(4098) && manager.isReady());
        manager.removeListener(listener);
    }

    /** No user on the box. */
    static void loggedOut() throws Exception {
        loggedIn();
        AccountManager manager = AccountManager.getInstance();
        manager.unbindBox();
        until("the logout", () -> !manager.isReady());
    }

    /**
     * The device's part of playing: the players' SearchUrlService bind reaches the real service,
     * and the media player plays what the stand-in's file hosts serve (10 minutes each).
     */
    void device() throws Exception {
        bindSearchUrlService(app);
        Field source = DataSource.class.getDeclaredField("dataSource");
        source.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL((String) source.get(dataSource)).openConnection();
                return connection.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(600000, 0) : null;
            } catch (Exception e) {
                return null;
            }
        });
    }
}
