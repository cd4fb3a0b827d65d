package com.solraren.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.netspeed.ActivityNetSpeed;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The settings panel as a user reaches it: MENU on the home page. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelTest extends HomeScreens {

    private ActivityHomePage panel() throws Exception {
        ActivityHomePage page = home();
        key(page, KeyEvent.KEYCODE_MENU);
        return page;
    }

    /** Clicks the panel's tile and creates the screen it starts. */
    private <T extends Activity> ActivityController<T> tile(int id, Class<T> type) {
        home.get().findViewById(id).performClick();
        return open(type);
    }

    /** The tile's screen opens and is left with BACK. */
    private void visit(int id, Class<? extends Activity> type) {
        ActivityController<? extends Activity> screen = tile(id, type);
        screen.get().onBackPressed();
        back(screen);
    }

    /** The first pixel of the view's background picture. */
    private static int background(View view) {
        return ((BitmapDrawable) view.getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void menuShowsThePanelWhoseTilesOpenTheSettingsScreens() throws Exception {
        ActivityHomePage page = panel();
        assertTrue(page.findViewById(R.id.settings_main_login).isShown());
        assertFalse(page.findViewById(R.id.contentScrollView).isShown());
        visit(R.id.settings_main_commonSet, ActivitySettingsCommon.class);
        visit(R.id.settings_main_weatherCity, ActivitySettingsWeather.class);
        visit(R.id.settings_main_speedTest, ActivityNetSpeed.class);
        assertTrue(page.findViewById(R.id.settings_main_login).isShown());
        page.onBackPressed();
        assertFalse(page.findViewById(R.id.settings_main_login).isShown());
        assertTrue(page.findViewById(R.id.contentScrollView).isShown());
    }

    @Test
    public void chosenWallpaperBecomesTheHomeBackground() throws Exception {
        View layout = panel().findViewById(R.id.home_page_layout);
        int before = background(layout);
        ActivityController<ActivitySettingsWallPaper> wallpaper = tile(R.id.settings_main_wallPaper, ActivitySettingsWallPaper.class);
        ((AdapterView<?>) wallpaper.get().findViewById(R.id.settings_wallpaper_local)).performItemClick(null, 2, 2);
        wallpaper.get().onBackPressed();
        back(wallpaper);
        int chosen = BitmapFactory.decodeResource(app.getResources(), WallpaperCatalog.getWallpaper(2)).getPixel(0, 0);
        assertNotEquals(before, chosen);
        until("the wallpaper", () -> background(layout) == chosen);
    }

    /** A custom picture that cannot be copied: the task's worker leaves the failure's toast to the screen's thread. */
    @Test
    public void failedWallpaperCopyIsToldOnTheScreensThread() throws Exception {
        ActivitySettingsWallPaper wallpaper = Robolectric.buildActivity(ActivitySettingsWallPaper.class).setup().get();
        int shown = ShadowToast.shownToastCount();
        assertFalse(new WallPaperCopyTask(wallpaper).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "/mnt/gone.png", "/data/copy.png").get());
        assertEquals(shown, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastInformation);
        assertEquals(app.getString(R.string.settings_wallpaper_setfail), toast.getText().toString());
    }

    /** 上海, a municipality, is chosen in the province list; the home page shows its weather's icon. */
    @Test
    public void chosenWeatherCityShowsOnTheHomePage() throws Exception {
        ImageView icon = (ImageView) panel().findViewById(R.id.home_page_weather_icon);
        ActivityController<ActivitySettingsWeather> weather = tile(R.id.settings_main_weatherCity, ActivitySettingsWeather.class);
        ListView provinces = (ListView) weather.get().findViewById(R.id.pop_list2);
        assertEquals("上海", provinces.getAdapter().getItem(1));
        provinces.performItemClick(null, 1, 1);
        // its forecast (stubs/data/setting/weather.txt) is "3" today: icon a3
        int shanghai = BitmapFactory.decodeResource(app.getResources(), R.drawable.a3).getPixel(0, 0);
        until("its weather", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == shanghai);
        weather.get().onBackPressed();
        back(weather);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(shanghai, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0));
    }
}
