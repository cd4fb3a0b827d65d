package com.solraren.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.server.MyWaService;
import com.solraren.stubs.StubServer;
import com.solraren.supportservice.LocalService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): with the stand-in server up, launches the launcher activity ActivityStartup
 * under Robolectric, follows every activity it starts and prints each screen reached, its class
 * and the texts it shows (with its dialogs and toasts). Not a test (surefire picks up *Test only):
 *   mvn -B -q test -Dtest=StartRunner -Dsurefire.failIfNoSpecifiedTests=false
 * Robolectric records started activities without creating them: the runner creates each one, and
 * it hands the home page the binder of supportservice.LocalService, which the start has started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    /** Real time a screen is given to start the next one before the run ends on it. */
    static final long WAIT_MS = 15000;

    @Test
    public void start() throws Exception {
        StubServer.start();
        follow(new Intent(RuntimeEnvironment.getApplication(), ActivityStartup.class), null, WAIT_MS, true);
    }

    /**
     * Creates the intent's activity and every activity started after it, up to one of class until
     * (null: to the last); returns their controllers in order.
     */
    public static List<ActivityController<? extends Activity>> follow(Intent intent, Class<?> until, long waitMs, boolean print)
            throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        ActivityController<? extends Activity> current = null;
        while (intent != null) {
            ActivityController<? extends Activity> previous = current;
            if (previous != null) {
                previous.pause();
            }
            current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            current.setup();
            if (previous != null) {
                if (previous.get().isFinishing()) {
                    previous.stop().destroy();
                } else {
                    previous.stop();
                }
            }
            screens.add(current);
            intent = null;
            if (current.get().getClass() == until) {
                break;
            }
            for (long start = System.currentTimeMillis(); intent == null && System.currentTimeMillis() - start < waitMs; ) {
                idle(100);
                bindStartedServices(app);
                intent = shadowOf(app).getNextStartedActivity();
                if (intent == null && current.get().isFinishing()) {
                    break;
                }
            }
            if (print) {
                print(current.get());
            }
        }
        return screens;
    }

    /** Lets the main looper run ms of its clock, giving the background threads time to answer. */
    public static void idle(long ms) throws InterruptedException {
        for (long i = 0; i < ms; i += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * The home page binds LocalService: the started service is created and its binder handed in.
     * MyWaService, the phone's remote control, is created.
     */
    private static void bindStartedServices(Application app) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent() != null && MyWaService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(MyWaService.class, started).create();
            }
            if (started.getComponent() != null && LocalService.class.getName().equals(started.getComponent().getClassName())) {
                startLocalService(app, started);
            }
        }
    }

    /** LocalService created and started by the intent; the binds of its action reach it. */
    public static void startLocalService(Application app, Intent intent) {
        LocalService service = Robolectric.buildService(LocalService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(LocalService.class.getName()).setPackage(app.getPackageName()),
                new ComponentName(app, LocalService.class), service.onBind(intent));
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finished)" : ""));
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("   [dialog] " + String.join(" | ", texts(dialog.getWindow().getDecorView())));
            }
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null) {
            List<String> texts = toast.getView() == null ? new ArrayList<>() : texts(toast.getView());
            if (texts.isEmpty()) {
                texts.add(ShadowToast.getTextOfLatestToast());
            }
            System.out.println("   [toast] " + String.join(" | ", texts));
        }
        ShadowToast.reset();
    }

    /** The texts of the shown text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
