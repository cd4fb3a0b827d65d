package com.solraren.live;

import static com.solraren.tv.HomeScreens.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.Toast;

import com.solraren.cmedia.ActivityPlayback;
import com.solraren.common.AppSettings;
import com.solraren.common.Category;
import com.solraren.common.MkVideoView;
import com.solraren.model.Episode;
import com.solraren.model.PlayState;
import com.solraren.stubs.StubServer;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.ActivityStartup;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Live TV and catch-up as a user reaches them from the home page's TV panel, with the remote's
 * keys, against the stand-in (stubs/data/live/live.txt).
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ActivityHomePage home;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * A fresh start up to the home page. The host's part: every stream opens (three hours long),
     * the app's URL resolver service binds.
     */
    @Before
    public void startToTheHomePage() throws Exception {
        // as in a new process: no loop, news, channel list or stream choice of an earlier test
        LooperProgramSearch.getInstance().release();
        HotNewsTask.getInstance().stopTask();
        for (Class<?> singleton : new Class<?>[] {ChannelNavigator.class, ChannelResourceCache.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        HomeScreens.bindSearchUrlService(app);
        screens.addAll(StartRunner.follow(new Intent(app, ActivityStartup.class), ActivityHomePage.class, 20000, false));
        home = (ActivityHomePage) screens.get(screens.size() - 1).get();
        surface(home.findViewById(R.id.tvSmallVedioView));
    }

    @After
    public void leave() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
    }

    /** The host creates a video view's surface once it is shown. */
    static void surface(View view) throws Exception {
        HomeScreens.surface(view);
        StartRunner.idle(100);
    }

    static void key(Activity screen, int... codes) throws Exception {
        for (int code : codes) {
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            StartRunner.idle(300);
        }
    }

    /** Waits (up to 15 s) until the player plays url. */
    static void awaitPlaying(ActivityLivePlayer player, String url) throws Exception {
        for (int i = 0; i < 150 && !(url.equals(playing(player.videoView)) && player.videoView.isPlaying()); i++) {
            StartRunner.idle(100);
        }
        assertEquals(url, playing(player.videoView));
        assertTrue(player.videoView.isPlaying());
    }

    /** The texts of every window shown (screens, popups, dialogs). */
    static List<String> shown() {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            texts.addAll(StartRunner.texts(root));
        }
        return texts;
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : String.join(" ", StartRunner.texts(toast.getView()));
    }

    /**
     * From the home page's TV panel: row -1 is the small video (live TV), rows 0 to 3 the list
     * below it (catch-up, loop programmes, hot news, programme guide). Opens the screen started.
     */
    Activity open(int row) throws Exception {
        home.findViewById(R.id.tvSmallVedioView).requestFocus();
        for (int i = -1; i < row; i++) {
            key(home, KeyEvent.KEYCODE_DPAD_DOWN);
            StartRunner.idle(300);
        }
        key(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(app).getNextStartedActivity();
        ActivityController<? extends Activity> homeScreen = screen(home);
        homeScreen.pause();
        List<ActivityController<? extends Activity>> reached = StartRunner.follow(started, null, 0, false);
        homeScreen.stop();
        screens.addAll(reached);
        Activity screen = reached.get(0).get();
        if (screen instanceof ActivityLivePlayer) {
            surface(((ActivityLivePlayer) screen).videoView);
        }
        return screen;
    }

    ActivityController<? extends Activity> screen(Activity activity) {
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen.get() == activity) {
                return screen;
            }
        }
        return null;
    }

    /** The screens above the home page close; the home page comes back. */
    void back() throws Exception {
        for (int i = screens.size() - 1; screens.get(i).get() != home; i--) {
            if (!screens.get(i).get().isDestroyed()) {
                screens.get(i).pause().stop().destroy();
            }
        }
        screen(home).restart().resume();
        StartRunner.idle(1500);
    }

    /** Live TV opened and closed once: the next one takes over its channel list. */
    ActivityLivePlayer reopen(int row) throws Exception {
        ActivityLivePlayer first = (ActivityLivePlayer) open(row);
        awaitPlaying(first, "http://media.example/live/1.m3u8");
        key(first, KeyEvent.KEYCODE_BACK);
        assertTrue(first.isFinishing());
        back();
        ActivityLivePlayer player = (ActivityLivePlayer) open(row);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        return player;
    }

    /**
     * The programme on now and the next one of channel Sports (stubs/data/live/live.txt) as the
     * info bar shows them.
     */
    static List<String> sportsNowAndNext() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour < 10 ? Arrays.asList("00:00 Highlights", "10:00 Football")
                : hour < 16 ? Arrays.asList("10:00 Football", "16:00 Tennis")
                : Arrays.asList("16:00 Tennis", "00:00 Highlights");
    }

    @Test
    public void smallVideoPlaysTheLastChannelWatched() throws Exception {
        MkVideoView small = (MkVideoView) home.findViewById(R.id.tvSmallVedioView);
        // none yet: the fallback
        assertEquals("http://api.tvvendor.example:8080/uvs/mikan/findMultUrl?target=tvvendor_tv", playing(small));
        ActivityLivePlayer player = (ActivityLivePlayer) open(-1);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitPlaying(player, "http://media.example/live/2.m3u8");
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        back();
        assertEquals("http://media.example/live/2.m3u8", playing(small));
        assertTrue(small.isPlaying());
    }

    @Test
    public void savedGroupBeyondThePlaylistsGroupsStartsOnTheFirstChannel() throws Exception {
        AppSettings.setLivePlayingGroup(app, 7);
        AppSettings.setLivePlayingIndex(app, 0);
        ActivityLivePlayer player = (ActivityLivePlayer) open(-1);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
    }

    @Test
    public void liveTvChangesChannelsByKeysNumbersAndTheListAndShowsNowAndNext() throws Exception {
        ActivityLivePlayer player = (ActivityLivePlayer) open(-1);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        key(player, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitPlaying(player, "http://media.example/live/3.m3u8");
        key(player, KeyEvent.KEYCODE_DPAD_UP);
        awaitPlaying(player, "http://media.example/live/2.m3u8");
        // a number commits 3 s after its last digit, or at once with OK
        key(player, KeyEvent.KEYCODE_3);
        StartRunner.idle(3500);
        awaitPlaying(player, "http://media.example/live/3.m3u8");
        key(player, KeyEvent.KEYCODE_9, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(app.getString(R.string.logicnumber_switch_1) + 9 + app.getString(R.string.logicnumber_switch_2), toast());
        assertEquals("http://media.example/live/3.m3u8", playing(player.videoView));

        // once the bar the changes showed has hidden (5 s), OK: the info bar with the programme
        // on now and the next one
        StartRunner.idle(5000);
        assertFalse(shown().contains("3  Sports"));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        StartRunner.idle(500);
        List<String> bar = shown();
        assertTrue(bar.toString(), bar.contains("3  Sports") && bar.containsAll(sportsNowAndNext()));
        // OK again: the channel list, on the channel playing; another one chosen plays
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.channelListView.isShowing());
        key(player, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        assertFalse(player.channelListView.isShowing());
    }

    @Test
    public void favouriteIsAddedFromTheChannelListAndRemovedFromTheMenu() throws Exception {
        ActivityLivePlayer player = reopen(-1);
        StartRunner.idle(5000);
        // OK, OK: the channel list on the channel playing; MENU marks it a favourite
        key(player, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_MENU);
        assertEquals(String.format(app.getString(R.string.live_channel_add_favor_success), "Channel One"), toast());
        ChannelGroup favourites = player.channelList.getGroup(player.channelList.getSpecialGroupIndex());
        assertEquals(1, favourites.channels.size());
        assertEquals("Channel One", ((Channel) favourites.channels.get(0)).title);
        StartRunner.idle(1500);
        assertEquals("1,", AppSettings.getLiveFavoriteChannels());
        // the control menu's third column takes it out again
        key(player, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(shown().contains(app.getString(R.string.live_video_player_collect_cancel)));
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(String.format(app.getString(R.string.live_channel_remove_favor_success), "Channel One"), toast());
        assertEquals(0, favourites.channels.size());
        StartRunner.idle(1500);
        assertEquals("", AppSettings.getLiveFavoriteChannels());
    }

    @Test
    public void controlMenuSwitchesTheSourceAndTheScreenMode() throws Exception {
        ActivityLivePlayer player = (ActivityLivePlayer) open(-1);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        // first column: the channel's sources
        key(player, KeyEvent.KEYCODE_MENU);
        String source = app.getString(R.string.live_video_player_resource);
        assertTrue(shown().containsAll(Arrays.asList(source + 1, source + 2)));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitPlaying(player, "http://media.example/live/1b.m3u8");
        // second column: the screen mode, kept in the settings
        key(player, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, AppSettings.getVideoScreenMode());
        assertTrue(shown().contains(app.getString(R.string.screen_full_keeyratio)));
    }

    @Test
    public void guideShowsAChannelsDaysAndBooksAProgrammeThroughTheLocalService() throws Exception {
        ActivityLivePlayer player = reopen(3);
        EpgGuideView guide = player.programGuide;
        assertTrue(guide.isShown());
        LiveDataTest.await(() -> guide.epgItems.size() == 8);
        Date today = LiveDataTest.midnight(0);
        assertEquals(today, ((ProgramItem2) guide.epgItems.get(0)).startTime);
        assertTrue(shown().containsAll(Arrays.asList("Channel One", "Night Music", "Evening News", "Film")));
        // LEFT: the week's days; another day's programmes
        boolean sunday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        int other = sunday ? KeyEvent.KEYCODE_DPAD_UP : KeyEvent.KEYCODE_DPAD_DOWN;
        key(player, KeyEvent.KEYCODE_DPAD_LEFT, other);
        LiveDataTest.await(() -> LiveDataTest.midnight(sunday ? -1 : 1).equals(((ProgramItem2) guide.epgItems.get(0)).startTime));
        // back on today, LEFT: the programmes; the one after the programme on now is booked
        key(player, sunday ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        LiveDataTest.await(() -> today.equals(((ProgramItem2) guide.epgItems.get(0)).startTime));
        key(player, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
        ProgramItem2 next = (ProgramItem2) guide.epgItems.get(guide.epgList.getSelectedItemPosition());
        assertTrue(next.startTime.after(new Date()));
        FavoriteSyncThread sync = FavoriteSyncThread.peekInstance();
        LiveDataTest.await(sync::isLoaded);
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveDataTest.await(() -> sync.service.getFavorites().contains(next.keyword));
        assertTrue(sync.service.getFavorites().contains("Channel One"));
        // OK again: the booking is cancelled
        key(player, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveDataTest.await(() -> !sync.service.getFavorites().contains(next.keyword));
        // booked and cancelled at once, before the service's notice of the change reloads them
        int at = guide.epgList.getSelectedItemPosition();
        guide.epgList.performItemClick(null, at, 0);
        guide.epgList.performItemClick(null, at, 0);
        assertFalse(sync.service.getFavorites().contains(next.keyword));
    }

    @Test
    public void loopProgrammesPlayTheOneOnAirFromWhereItIs() throws Exception {
        ActivityLivePlayer player = (ActivityLivePlayer) open(1);
        long secs = (System.currentTimeMillis() - LiveDataTest.midnight(0).getTime()) / 1000 % (5400 + 6000 + 4800);
        String film = secs < 5400 ? "a" : secs < 11400 ? "b" : "c";
        long elapsed = secs < 5400 ? secs : secs < 11400 ? secs - 5400 : secs - 11400;
        awaitPlaying(player, "http://media.example/loop/film-" + film + ".mp4");
        assertEquals(elapsed, player.videoView.getCurrentPosition() / 1000, 30);
        // DOWN: the next loop group, its episode on air
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        long episode = (System.currentTimeMillis() - LiveDataTest.midnight(0).getTime()) / 1000 % 8100 / 2700 + 1;
        awaitPlaying(player, "http://media.example/loop/ep" + episode + ".mp4");
        // MENU: its quality and screen mode
        key(player, KeyEvent.KEYCODE_MENU);
        assertTrue(shown().containsAll(Arrays.asList("Series Marathon", app.getString(R.string.live_video_player_quality),
                app.getString(R.string.live_video_player_screenmode))));
    }

    @Test
    public void hotNewsPlaysTheNewestItemAndTheMenuPicksAnother() throws Exception {
        ActivityLivePlayer player = (ActivityLivePlayer) open(2);
        awaitPlaying(player, "http://media.example/news/1003.mp4");
        key(player, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitPlaying(player, "http://media.example/news/2002.mp4");
        key(player, KeyEvent.KEYCODE_MENU);
        assertTrue(shown().containsAll(Arrays.asList("Economy", "Rates unchanged", "Markets close higher")));
        key(player, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        awaitPlaying(player, "http://media.example/news/2001.mp4");
    }

    @Test
    public void catchUpGuidePlaysAPastProgrammeThroughThePlayback() throws Exception {
        ActivityLivePlaybackGuide guide = (ActivityLivePlaybackGuide) open(0);
        LiveDataTest.await(() -> guide.channelList != null && guide.epgLoaded);
        // DOWN: the second catch-up channel; LEFT: the days, three back; LEFT: its programmes
        key(guide, KeyEvent.KEYCODE_DPAD_DOWN);
        LiveDataTest.await(() -> guide.currentChannel.id == 2);
        key(guide, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        Date day = LiveDataTest.midnight(-3);
        LiveDataTest.await(() -> guide.epgItems.size() == 4 && day.equals(((GuideProgram) guide.epgItems.get(0)).date));
        key(guide, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPlayback.class.getName(), started.getComponent().getClassName());
        String url = "http://media.example/catchup/2/" + new SimpleDateFormat("yyyyMMdd").format(day) + "0700.m3u8";
        assertEquals("City News", PlayState.player.getTitle());
        Episode episode = (Episode) ((Category) PlayState.cache.get(PlayState.currentUrl)).items.get(PlayState.currentIndex);
        assertEquals("07:00 City Today", episode.getTitle());
        assertEquals(url, episode.getPlayUrl());
        ActivityController<? extends Activity> controller = StartRunner.follow(started, null, 0, false).get(0);
        screens.add(controller);
        Activity playback = controller.get();
        View video = playback.findViewById(R.id.playVidioView);
        surface(video);
        for (int i = 0; i < 100 && !url.equals(playing(video)); i++) {
            StartRunner.idle(100);
        }
        assertEquals(url, playing(video));
    }

    @Test
    public void channelPageIsResolvedBeforeItPlaysAndAChannelWithNoWorkingSourceShowsTheError() throws Exception {
        ActivityLivePlayer player = (ActivityLivePlayer) open(-1);
        awaitPlaying(player, "http://media.example/live/1.m3u8");
        // channel 6's source is a video site's page: its stream plays (stubs/data/video/videos.txt)
        key(player, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 150 && !playing(player.videoView).contains("youku-1001-0.flv"); i++) {
            StartRunner.idle(100);
        }
        assertTrue(playing(player.videoView), playing(player.videoView).startsWith("http://f.youku.com/player/getFlvPath/")
                && playing(player.videoView).contains("youku-1001-0.flv"));
        // channel 7's pages are known to no resolver: after its retries, the error with a choice
        key(player, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < 300 && (player.errorDialog == null || !player.errorDialog.isShowing()); i++) {
            StartRunner.idle(100);
        }
        assertTrue(player.errorDialog.isShowing());
        assertTrue(shown().containsAll(Arrays.asList("Lost Page    " + app.getString(R.string.network_error) + "    "
                + app.getString(R.string.change_channel), app.getString(R.string.retry), app.getString(R.string.other_resource))));
        assertEquals("", playing(player.videoView));
    }
}
