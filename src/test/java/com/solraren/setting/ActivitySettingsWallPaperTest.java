package com.solraren.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.solraren.common.PreferenceStore;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsWallPaperTest {

    /** A built-in wallpaper clicked becomes the background, is saved, and Back broadcasts the change. */
    @Test
    public void chosenWallpaperIsSavedAndBroadcast() {
        ActivitySettingsWallPaper screen = Robolectric.buildActivity(ActivitySettingsWallPaper.class).setup().get();
        AdapterView<?> local = (AdapterView<?>) screen.findViewById(R.id.settings_wallpaper_local);
        local.performItemClick(null, 1, 1);
        assertEquals(1, new PreferenceStore(screen).getInt("background", 0));

        screen.onBackPressed();
        // the services an earlier test started in this JVM may broadcast meanwhile: only the screen's action counts
        List<Intent> sent = new ArrayList<>(shadowOf(screen.getApplication()).getBroadcastIntents());
        sent.removeIf(intent -> !"com.solraren.setting.wallpaper".equals(intent.getAction()));
        assertEquals(1, sent.size());
    }
}
