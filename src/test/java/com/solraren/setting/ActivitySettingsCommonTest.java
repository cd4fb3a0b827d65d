package com.solraren.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.AppSettings;
import com.solraren.tv.R;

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

    private static String text(ActivitySettingsCommon screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
