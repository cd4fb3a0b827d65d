package com.solraren.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.model.JsonParser;
import com.solraren.stubs.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The live data layer against the stand-in server (stubs/data/live/live.txt). */
@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    static String get(String url) throws InterruptedException {
        final Object[] reply = {null};
        AccountHelper helper = new AccountHelper();
        helper.request(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.arg1 == 36865 ? msg.obj : "";
            }
        }, url, 0, 1);
        await(() -> reply[0] != null);
        helper.release();
        return (String) reply[0];
    }

    static String playlist(String version) throws InterruptedException {
        return get(AppUtils.setUrlParam(AppUtils.getVersionUrl(), "ver", version));
    }

    static List<Integer> ids(ChannelGroup group) {
        List<Integer> ids = new ArrayList<>();
        for (Object c : group.channels) {
            ids.add(((Channel) c).id);
        }
        return ids;
    }

    static Date midnight(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    @Test
    public void channelListLoadsWithItsGroupsAndFavourites() throws Exception {
        String xml = playlist("");
        assertEquals("7", PlaylistParser.getResponseVersion(PlaylistParser.parseXml(xml)));

        ChannelNavigator nav = ChannelNavigator.getInstance().loadGroups(xml, "Favourites",
                new ArrayList<>(Arrays.asList(5)));
        assertEquals(4, nav.getGroupCount());
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 7), ids(nav.getGroup(0)));
        assertEquals("News", nav.getGroup(1).title);
        assertEquals(Arrays.asList(1, 2), ids(nav.getGroup(1)));
        assertEquals(Arrays.asList(3, 5), ids(nav.getGroup(2)));
        assertEquals(Arrays.asList(5), ids(nav.getGroup(nav.getSpecialGroupIndex())));
        assertTrue(nav.getItem(0, 3).enabled);
        Channel one = nav.getItem(0, 0);
        assertEquals("Channel One", one.title);
        assertEquals(2, one.streams.size());
        assertEquals("http://media.example/live/1.m3u8", one.getCurrentStream().url);
    }

    @Test
    public void favouriteTakenOutLeavesTheOthers() throws Exception {
        // 4 is no channel of the list
        ChannelNavigator nav = ChannelNavigator.getInstance().loadGroups(playlist(""), "Favourites",
                new ArrayList<>(Arrays.asList(4, 5, 6)));
        ChannelGroup favourites = nav.getGroup(nav.getSpecialGroupIndex());
        nav.toggleFavorite(0, ids(nav.getGroup(0)).indexOf(5));
        assertEquals(Arrays.asList(6), ids(favourites));
        assertEquals(Arrays.asList(4, 6), favourites.itemIds);
    }

    @Test
    public void navigatorStepsAndFindsByNumber() throws Exception {
        // no custom numbers yet (a home page of an earlier test may have set some)
        ChannelNavigator.getInstance().setNumberMappings(new ArrayList());
        ChannelNavigator nav = ChannelNavigator.getInstance().loadGroups(playlist(""), null, null);

        nav.setSelection(0, 5);
        nav.moveToNext();
        assertEquals(1, nav.getCurrentItem().id);
        nav.moveToPrevious();
        assertEquals(7, nav.getCurrentItem().id);
        nav.moveToPrevious();
        assertEquals(6, nav.getCurrentItem().id);

        // a step out of a group goes on in the full list from the same channel
        nav.setSelection(1, 1);
        nav.moveToNext();
        assertEquals(0, nav.getGroupIndex());
        assertEquals(3, nav.getCurrentItem().id);

        assertTrue(nav.selectByChannelNumber(2));
        assertEquals("City News", nav.getCurrentItem().title);
        assertTrue(!nav.selectByChannelNumber(4));
        assertTrue(nav.selectGroupById(11));   // the group "Leisure" of the list

        // the numbers of the custom live list (channel number -> channel id)
        List mappings = new ArrayList();
        JsonParser.parseProgramInfo(mappings, "{\"code\":0,\"body\":[{\"title\":\"Kids\",\"cno\":\"4\",\"uno\":\"5\"}]}");
        nav.setNumberMappings(mappings);
        assertTrue(nav.selectByChannelNumber(4));
        assertEquals("Kids", nav.getCurrentItem().title);
        nav.setNumberMappings(new ArrayList());
    }

    @Test
    public void stepFromAnEmptyGroupStartsTheFullListAgain() throws Exception {
        ChannelNavigator nav = ChannelNavigator.getInstance().loadGroups(playlist(""), "Favourites",
                new ArrayList<>());
        nav.setSelection(nav.getSpecialGroupIndex(), 0);
        nav.moveToNext();
        assertEquals(0, nav.getGroupIndex());
        assertEquals(0, nav.getItemIndex());
    }

    @Test
    public void failedOrMalformedReplyLeavesThePreviousList() throws Exception {
        ChannelNavigator nav = ChannelNavigator.getInstance().loadGroups(playlist(""), null, null);
        nav.loadGroups("<html>502 Bad Gateway", null, null);
        nav.loadGroups(playlist("7"), null, null);   // same version: no channels in the reply
        assertEquals(3, nav.getGroupCount());
        assertEquals(Arrays.asList(1, 2, 3, 5, 6, 7), ids(nav.getGroup(0)));

        SortedResultStore store = SortedResultStore.getInstance();
        store.loadFromString(get(AppUtils.setUrlParam(AppUtils.getChannelsUrl(), "ver", "")));
        store.loadFromDocument(PlaylistParser.parseXml("not xml"));
        store.loadFromString(get("http://epg.example:8080/epg/live/no_such_list"));
        assertEquals(Arrays.asList(1, 2), ids(store.getFirstGroup()));
    }

    @Test
    public void hotNewsTellsItsListenerOnceItsChannelsAreBuilt() throws Exception {
        HotNewsTask.getInstance().stopTask();
        final HotNewsTask news = HotNewsTask.getInstance();
        final List<Integer> counts = new CopyOnWriteArrayList<>();
        news.setListener(loaded -> counts.add(news.getProgramCount()));
        news.initialize();
        await(() -> !counts.isEmpty());
        assertEquals(Arrays.asList(2), counts);
        news.stopTask();
    }

    @Test
    public void epgOfTheDayComesInTimeOrderWithTheProgrammeOnNow() throws Exception {
        final EpgLoader loader = EpgLoader.getInstance();
        await(() -> loader.handler != null);
        loader.scheduleLoad(1);
        // (an earlier test may have loaded it)
        await(() -> loader.findChannel(1) != null && loader.findChannel(1).loading
                && loader.findChannel(1).getFreshDay(midnight(0)) != null);

        DaySchedule today = loader.findChannel(1).getFreshDay(midnight(0));
        assertEquals(8, today.programs.size());
        for (int i = 1; i < today.programs.size(); i++) {
            assertTrue(((ProgramItem) today.programs.get(i - 1)).time.before(((ProgramItem) today.programs.get(i)).time));
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String[] onAt = {"Night Music", "Night Music", "Night Music", "Night Music", "Night Music", "Night Music",
            "Morning News", "Morning News", "Morning News", "Drama", "Drama", "Drama", "Noon News", "Documentary",
            "Documentary", "Documentary", "Documentary", "Documentary", "Evening News", "Evening News", "Film",
            "Film", "Film", "Film"};
        ProgramRange now = loader.getCurrentProgram(1);
        assertEquals(onAt[hour], now.start.title);
        assertTrue(!now.start.time.after(new Date()) && now.end.time.after(new Date()));
        // the week came too, Monday to Sunday
        assertEquals(7, loader.findChannel(1).days.size());
    }

    @Test
    public void epgListenersHearOfTheWeekAndOfADate() throws Exception {
        final EpgLoader loader = EpgLoader.getInstance();
        await(() -> loader.handler != null);
        final List<Integer> updated = new CopyOnWriteArrayList<>();
        EpgListener listener = updated::add;
        loader.addListener(listener);
        loader.scheduleLoadNow(5);
        // once for the day, once for the week
        await(() -> updated.size() == 2);
        assertEquals(Arrays.asList(5, 5), updated);
        // and of a day asked for by date
        loader.handler.obtainMessage(517, 5, 0, midnight(-10)).sendToTarget();
        await(() -> updated.size() == 3);
        loader.removeListener(listener);
    }

    @Test
    public void catchUpGuideLoadsAPastDayWithPlayUrls() throws Exception {
        final WasuEpgLoader loader = WasuEpgLoader.getInstance();
        await(() -> loader.handler != null);
        final List<Integer> loaded = new ArrayList<>();
        loader.addListener(new WasuEpgListener() {
            public void onTodayLoaded(int i) {
            }

            public void onDateLoaded(int i) {
                loaded.add(i);
            }
        });
        loader.scheduleDateLoad(2, midnight(-3));
        await(() -> loaded.contains(2));

        DaySchedule day = loader.findChannel(2).getFreshDay(midnight(-3));
        assertEquals(5, day.programs.size());
        assertEquals("City Today", ((ProgramItem) day.programs.get(1)).title);
        assertEquals("Say \"Hi\"", ((ProgramItem) day.programs.get(2)).title);
        assertTrue(((ProgramItem) day.programs.get(1)).url.startsWith("http://media.example/catchup/2/"));
        assertEquals(3, day.lastPlayableIndex());
    }
}
