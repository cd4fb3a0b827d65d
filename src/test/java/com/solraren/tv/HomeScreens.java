package com.solraren.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.solraren.common.NVideoView;
import com.solraren.isearchurlservice.SearchUrlService;
import com.solraren.stubs.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The home page as a user reaches it (the start), and the screens opened from it: each is created
 * from the intent the home page started, the home page paused meanwhile; back hands the screen's
 * result to the home page (when it asked for one) and resumes it. Also the device's part the
 * players need (the URL service's bind, the video surface) for the tests of every area.
 */
public abstract class HomeScreens {

    protected final Application app = RuntimeEnvironment.getApplication();
    /** Every screen created, destroyed (those still alive) after each test. */
    protected final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The request codes of the screens the home page started for a result. */
    private final Map<ActivityController<?>, Integer> requests = new HashMap<>();
    protected ActivityController<ActivityHomePage> home;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void leave() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
    }

    /** The start, up to a screen of class until (null: to the last); returns the last screen reached. */
    protected Activity start(Class<?> until) throws Exception {
        List<ActivityController<? extends Activity>> reached =
                StartRunner.follow(new Intent(app, ActivityStartup.class), until, 20000, false);
        screens.addAll(reached);
        return reached.get(reached.size() - 1).get();
    }

    /** The start, up to the home page. */
    @SuppressWarnings("unchecked")
    protected ActivityHomePage home() throws Exception {
        start(ActivityHomePage.class);
        home = (ActivityController<ActivityHomePage>) screens.get(screens.size() - 1);
        return home.get();
    }

    /** A key pressed and released on the activity. */
    protected static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Creates the screen the last action started (it must be of the type); the home page pauses. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = started(type);
        IntentForResult forResult = shadowOf(home.get()).peekNextStartedActivityForResult();
        home.pause();
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            requests.put(screen, shadowOf(home.get()).getNextStartedActivityForResult().requestCode);
        }
        screens.add(screen);
        home.stop();
        return screen;
    }

    /** The intent of the activity the last action started (it must be of the type). */
    protected Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen has finished: it goes, its result reaches the home page, which comes back. */
    protected void back(ActivityController<? extends Activity> screen) {
        assertTrue(screen.get().isFinishing());
        screen.pause();
        Integer request = requests.remove(screen);
        if (request != null) {
            shadowOf(home.get()).callOnActivityResult(request, shadowOf(screen.get()).getResultCode(),
                    shadowOf(screen.get()).getResultIntent());
        }
        home.restart().start().resume();
        screen.stop().destroy();
    }

    /**
     * Idles (in steps of 100 ms, up to 15 s) until done; each step gives the background threads
     * 50 ms of real time for their replies (a busy machine answers slower).
     */
    protected static void until(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            StartRunner.idle(100);
            Thread.sleep(40);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }

    /** The shown button with this text under view, or null. */
    protected static Button button(View view, String text) {
        if (view instanceof Button && view.getVisibility() == View.VISIBLE && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The device's part of the players' bind: it reaches the real SearchUrlService, and connects at
     * once (the player's loader thread polls for it with SystemClock.sleep, which passes no time here).
     */
    public static void bindSearchUrlService(Application app) {
        SearchUrlService service = Robolectric.buildService(SearchUrlService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.solraren.isearchurlservice.SearchUrlService").setPackage(app.getPackageName()),
                new ComponentName(app, SearchUrlService.class), service.onBind(null));
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
    }

    /** A video view's surface comes up (its player opens once it exists). */
    public static void surface(View view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** The URL the video view's player was given ("" with none). */
    public static String playing(View view) {
        try {
            Field player = NVideoView.class.getDeclaredField("mediaPlayer");
            player.setAccessible(true);
            if (player.get(view) == null) {
                return "";
            }
            Object source = shadowOf((MediaPlayer) player.get(view)).getDataSource();
            Field url = source.getClass().getDeclaredField("dataSource");
            url.setAccessible(true);
            return (String) url.get(source);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
