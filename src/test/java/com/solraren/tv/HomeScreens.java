package com.solraren.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.solraren.stubs.StubServer;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The home page as a user reaches it (the start), and the screens opened from it: each is created
 * from the intent the home page started, the home page paused meanwhile; back hands the screen's
 * result to the home page (when it asked for one) and resumes it.
 */
public abstract class HomeScreens {

    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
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

    /** The start, up to the home page. */
    @SuppressWarnings("unchecked")
    protected ActivityHomePage home() throws Exception {
        List<ActivityController<? extends Activity>> reached =
                StartRunner.follow(new Intent(app, ActivityStartup.class), ActivityHomePage.class, 20000, false);
        screens.addAll(reached);
        home = (ActivityController<ActivityHomePage>) reached.get(reached.size() - 1);
        return home.get();
    }

    /** A key pressed and released on the activity. */
    protected static void key(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Creates the screen the last action started (it must be of the type); the home page pauses. */
    protected <T extends Activity> ActivityController<T> open(Class<T> type) {
        Intent intent = next(type);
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
    protected Intent next(Class<? extends Activity> type) {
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

    /** Idles (in steps of 100 ms, up to 15 s) until done. */
    protected static void until(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            StartRunner.idle(100);
        }
        assertTrue("waited for " + what, done.getAsBoolean());
    }
}
