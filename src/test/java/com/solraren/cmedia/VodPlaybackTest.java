package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.solraren.common.AppSettings;
import com.solraren.common.HistoryManager;
import com.solraren.model.PlayState;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing from a detail: the page URL resolved by SearchUrlService (VideoRoutes' youku), the seek
 * and control menus, and the record of the logged-in user's history (AccountRoutes) the return writes.
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlaybackTest extends VodScreens {

    /** 卡通's list, loaded. */
    private ActivityItemList cartoons(Activity home) throws Exception {
        ActivityItemList list = click(home.findViewById(R.id.home_page_cartoon_imgbt), ActivityItemList.class);
        until("the list", () -> list.lineAdapter != null && list.lineAdapter.findRowByIndex(0) != null);
        return list;
    }

    /** 小熊历险 (8 episodes on 优酷), the first of 卡通's 热门: its detail. */
    private ActivityItemDetail bear(ActivityItemList list) throws Exception {
        center(list.lineAdapter.findRowByIndex(0));
        ActivityItemDetail detail = next(ActivityItemDetail.class);
        until("the detail", () -> detail.detailLayout.getVisibility() == 0);
        return detail;
    }

    @Test
    public void chosenEpisodePlaysSeeksChangesQualityAndModeAndShowsInTheHistory() throws Exception {
        device();
        Activity home = home();
        loggedIn();
        ActivityItemDetail detail = bear(cartoons(home));
        button(detail.episodeView, "3").performClick();
        ActivityPlayback play = next(ActivityPlayback.class);
        surface(play.mVideoView);
        until("playing", () -> play.mVideoView.isPlaying());
        assertEquals(2, PlayState.currentIndex);
        assertTrue(play.mSource.getCurrentUrl(), play.mSource.getCurrentUrl().contains("K=youku-1003-0.flv"));

        // the control menu's episodes: episode 4 plays its own page's stream
        key(play, KeyEvent.KEYCODE_MENU);
        Field panel = ActivityPlayback.class.getDeclaredField("keyPanel");
        panel.setAccessible(true);
        PlayerControlMenu menu = (PlayerControlMenu) panel.get(play);
        assertTrue(menu.menuItems.get(menu.selectedIndex) instanceof EpisodeMenuItem);
        menu.menuListView.performItemClick(null, 3, 3);
        until("episode 4", () -> String.valueOf(play.mSource.getCurrentUrl()).contains("K=youku-1004-0.flv") && play.mVideoView.isPlaying());
        String first = play.mSource.getCurrentUrl();
        assertTrue(first, first.startsWith("http://f.youku.com/player/getFlvPath/"));

        // the seek menu: right opens it, right steps the target on, OK seeks there
        StartRunner.idle(2000);
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(play.isOverlayShowing());
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(play, KeyEvent.KEYCODE_DPAD_RIGHT);
        int target = play.overlay.getSeekTarget();
        assertTrue(target + " after " + play.mVideoView.getCurrentPosition(), target * 1000 > play.mVideoView.getCurrentPosition() + 1000);
        key(play, KeyEvent.KEYCODE_DPAD_CENTER);
        until("the seek", () -> play.mVideoView.getCurrentPosition() >= target * 1000 && play.mVideoView.isPlaying());
        key(play, KeyEvent.KEYCODE_BACK);

        // the control menu: the other definition reloads the page at the position reached
        key(play, KeyEvent.KEYCODE_MENU);
        assertTrue(menu.isShowing());
        key(play, KeyEvent.KEYCODE_DPAD_LEFT);
        QualityMenuItem quality = (QualityMenuItem) menu.menuItems.get(menu.selectedIndex);
        assertEquals(2, quality.getCount());
        int other = 1 - quality.getSelectedIndex();
        int level = ((QualityOption) quality.options.get(other)).value;
        int position = play.mVideoView.getCurrentPosition();
        menu.menuListView.performItemClick(null, other, other);
        assertEquals(level, AppSettings.getVideoDefinition());
        until("the other definition", () -> !first.equals(play.mSource.getCurrentUrl()) && play.mVideoView.isPlaying()
                && play.mVideoView.getCurrentPosition() >= position);
        assertTrue(play.mSource.getCurrentUrl(), play.mSource.getCurrentUrl().contains(level == 2 ? "/st/mp4/" : "/st/flv/"));
        // screen mode: full screen (5), or keep ratio (1) when full screen is on
        key(play, KeyEvent.KEYCODE_MENU);
        while (!(menu.menuItems.get(menu.selectedIndex) instanceof ScreenModeMenuItem)) {
            key(play, KeyEvent.KEYCODE_DPAD_LEFT);
        }
        int mode = ((ScreenModeMenuItem) menu.menuItems.get(menu.selectedIndex)).getSelectedIndex() == 0 ? 1 : 0;
        menu.menuListView.performItemClick(null, mode, mode);
        assertEquals(mode == 0 ? 5 : 1, AppSettings.getVideoScreenMode());
        key(play, KeyEvent.KEYCODE_BACK);

        // back out: the detail records where episode 4 stopped, and the history shows it
        int stopped = play.mVideoView.getCurrentPosition() / 1000;
        key(play, KeyEvent.KEYCODE_BACK);
        back();
        until("the record", () -> HistoryManager.findMediaEpisode(app, "m300") != null
                && String.valueOf(stopped).equals(HistoryManager.findMediaEpisode(app, "m300").getPlayLocate()));
        assertEquals("小熊历险 第4集", HistoryManager.findMediaEpisode(app, "m300").getTitle());
        key(detail, KeyEvent.KEYCODE_BACK);
        key(back(), KeyEvent.KEYCODE_BACK);
        back();
        ActivityItemHistory history = click(home.findViewById(R.id.home_page_record_imgbt), ActivityItemHistory.class);
        until("the record", () -> texts(history).contains("播放至 小熊历险 第4集"));
    }
}
