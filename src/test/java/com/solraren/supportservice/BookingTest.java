package com.solraren.supportservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Bookings kept by BookingEventManager: the reminder at its time, the booking list, the boot alarm.
 * AppUtils is instrumented so that its clock (System.currentTimeMillis) is Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.solraren.common.AppUtils")
public class BookingTest {

    private Application app;
    private BookingEventManager manager;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** A fresh manager on this test's application (the singleton outlives a test). */
    @Before
    public void freshManager() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BookingEventManager old = BookingEventManager.getInstance();
        if (old != null && old.handler != null) {
            old.handler.getLooper().quit();
        }
        Field instance = BookingEventManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = BookingEventManager.getOrCreate(app);
        for (int i = 0; i < 100 && manager.handler == null; i++) {
            Thread.sleep(10);
        }
    }

    /** Moves the clock on 100 ms at a time, for up to the seconds given, until an activity is started. */
    private Intent nextStartedActivity(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void remindsAtTheBookedTimeAndItsButtonsWork() throws Exception {
        // booked as the live programme guide books through FavoriteSyncThread
        Map extras = new HashMap();
        extras.put("KEYWORD", "CCTV-6");
        long at = AppUtils.getCurrentDate().getTime() + 60000;
        assertTrue(LocalServiceTest.bound().addFavorite(at, "com.uniview.cface", "com.solraren.live.ActivityLivePlayer",
                "CCTV-6", "长城", extras));
        assertNull(nextStartedActivity(50));

        Intent reminder = nextStartedActivity(20);
        assertEquals(ActivityBookingEvent.class.getName(), reminder.getComponent().getClassName());
        assertEquals("[]", manager.getEventsJson());
        ActivityBookingEvent event = Robolectric.buildActivity(ActivityBookingEvent.class, reminder).setup().get();
        assertEquals("CCTV-6", ((TextView) event.findViewById(R.id.myBookTitle)).getText().toString());
        assertEquals("长城", ((TextView) event.findViewById(R.id.myBookSubTitle)).getText().toString());
        assertEquals("30", ((TextView) event.findViewById(R.id.myCountDown)).getText().toString());

        // Done: the booked class with the booking's extras
        event.findViewById(R.id.myBookDone).performClick();
        assertTrue(event.isFinishing());
        Intent booked = shadowOf(app).getNextStartedActivity();
        assertEquals("com.solraren.live.ActivityLivePlayer", booked.getComponent().getClassName());
        assertEquals("CCTV-6", booked.getStringExtra("KEYWORD"));

        // Manager: the booking list; Cancel: nothing
        BookingRecord record = new BookingRecord();
        record.fromJson("{\"title\":\"t\",\"subtitle\":\"s\",\"pkgname\":\"p\",\"actname\":\"c\",\"datetime\":\"1\",\"params\":[]}");
        ActivityBookingEvent.setBookingData(record);
        event = Robolectric.buildActivity(ActivityBookingEvent.class).setup().get();
        event.findViewById(R.id.myBookManager).performClick();
        assertTrue(event.isFinishing());
        assertEquals(ActivityBookingManager.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ActivityBookingEvent.setBookingData(record);
        event = Robolectric.buildActivity(ActivityBookingEvent.class).setup().get();
        event.findViewById(R.id.myBookCancel).performClick();
        assertTrue(event.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listsTheBookingsAndRemovesOne() throws Exception {
        long at = AppUtils.getCurrentDate().getTime() + 3600000;
        manager.addEvent(at + 60000, "com.solraren.tv", "com.solraren.live.ActivityLivePlayer", "新闻联播", "CCTV-1", null);
        manager.addEvent(at, "com.solraren.tv", "com.solraren.live.ActivityLivePlayer", "长城", "CCTV-6", null);
        ActivityBookingManager list = Robolectric.buildActivity(ActivityBookingManager.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.findViewById(R.id.bookList);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("长城", row(listView, 0));
        assertEquals("新闻联播", row(listView, 1));

        listView.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listView.getAdapter().getCount());
        assertEquals("新闻联播", row(listView, 0));
        assertFalse(manager.getEventsJson().contains("长城"));
    }

    private static String row(ListView listView, int position) {
        return ((TextView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.bookWord1)).getText().toString();
    }

    @Test
    public void afterBootTheAlarmStartsLocalService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        AlarmManager alarms = (AlarmManager) app.getSystemService("alarm");
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm each : shadowOf(alarms).getScheduledAlarms()) {
            // server.BootBroadcast sets an alarm of its own
            if ("voiceservice.alarm.action".equals(shadowOf(each.operation).getSavedIntent().getAction())) {
                alarm = each;
            }
        }
        assertEquals(20000, alarm.getIntervalMs());
        // the system fires the alarm (server.BootBroadcast has started MyWaService)
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName(app, LocalService.class), shadowOf(app).getNextStartedService().getComponent());
    }
}
