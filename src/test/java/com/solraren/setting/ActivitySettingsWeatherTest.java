package com.solraren.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.PreferenceStore;
import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsWeatherTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @After
    public void releaseWeather() {
        WeatherManager.getInstance().release();
    }

    /**
     * In the MENU panel, a province of region_info and then its first city are chosen: the city is
     * saved, its forecast comes from the stand-in (which checks the URL's signature) as three tiles
     * within a few seconds, and a click in the delete column removes the city again.
     */
    @Test
    public void addsCityShowsItsForecastAndDeletesIt() throws Exception {
        ActivitySettingsWeather screen = Robolectric.buildActivity(ActivitySettingsWeather.class).setup().get();
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        ListView provinces = (ListView) screen.findViewById(R.id.pop_list2);
        ListView cities = (ListView) screen.findViewById(R.id.pop_list3);
        shadowOf(Looper.getMainLooper()).idle();
        provinces.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广州", cities.getAdapter().getItem(0));
        cities.performItemClick(null, 0, 0);
        assertTrue(new PreferenceStore(screen).getRecentWeather().contains("广州"));

        LinearLayout tiles = (LinearLayout) screen.findViewById(R.id.settings_weather_itemlist);
        for (int i = 0; i < 40 && !"21 ~ 28℃".equals(tileText(tiles)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("21 ~ 28℃", tileText(tiles));
        assertEquals(3, tiles.getChildCount());
        assertEquals("雷阵雨转阵雨", ((TextView) tiles.getChildAt(0).findViewById(R.id.settings_gallery_text2)).getText().toString());
        assertEquals("广州", ((TextView) screen.findViewById(R.id.settings_weather_city)).getText().toString());

        ListView delete = (ListView) screen.findViewById(R.id.pop_list0);
        delete.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(new PreferenceStore(screen).getRecentWeather().contains("广州"));
    }

    private static String tileText(LinearLayout tiles) {
        return tiles.getChildCount() == 0 ? null
                : ((TextView) tiles.getChildAt(0).findViewById(R.id.settings_gallery_text1)).getText().toString();
    }
}
