package com.solraren.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.AppSettings;
import com.solraren.common.AppUtils;
import com.solraren.tv.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsCommonTest {

    /**
     * RIGHT on the definition row and the "previous" arrow of the power row change both values;
     * a new screen, after the settings are read again from the preferences, shows them.
     */
    @Test
    public void changedSettingsAreKeptAfterRestart() {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.loadSettings(app);
        ActivityController<ActivitySettingsCommon> controller = Robolectric.buildActivity(ActivitySettingsCommon.class).setup();
        ActivitySettingsCommon screen = controller.get();
        assertEquals("高清", text(screen, R.id.settings_common_item1));
        assertEquals("关闭", text(screen, R.id.settings_common_item4));

        screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        ListView rows = (ListView) screen.findViewById(R.id.settings_common_list);
        rows.getChildAt(3).findViewById(R.id.image1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("标清", text(screen, R.id.settings_common_item1));
        assertEquals("开启", text(screen, R.id.settings_common_item4));
        controller.pause().stop().destroy();

        AppSettings.loadSettings(app);
        ActivitySettingsCommon again = Robolectric.buildActivity(ActivitySettingsCommon.class).setup().get();
        assertEquals("标清", text(again, R.id.settings_common_item1));
        assertEquals("开启", text(again, R.id.settings_common_item4));
    }

    /** At 15:31 by the server clock, 12H shows 03:31 and 24H 15:31. */
    @Test
    public void chosenClockFormatShowsTheTime() {
        AppSettings.loadSettings(RuntimeEnvironment.getApplication());
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 15);
        at.set(Calendar.MINUTE, 31);
        at.set(Calendar.SECOND, 0);
        AppUtils.setServerTime(at.getTime());
        try {
            ActivitySettingsCommon screen = Robolectric.buildActivity(ActivitySettingsCommon.class).setup().get();
            ((ListView) screen.findViewById(R.id.settings_common_list)).setSelection(2);
            shadowOf(Looper.getMainLooper()).idle();
            screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals("12H", text(screen, R.id.settings_common_item3));
            assertEquals("03:31", text(screen, R.id.settings_common_time));
            screen.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
            assertEquals("24H", text(screen, R.id.settings_common_item3));
            assertEquals("15:31", text(screen, R.id.settings_common_time));
        } finally {
            AppUtils.setServerTime(new Date());
        }
    }

    private static String text(ActivitySettingsCommon screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
