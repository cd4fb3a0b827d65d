package com.solraren.cmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.accountsys.ActivityAccountLogin;
import com.solraren.common.Category;
import com.solraren.common.CollectionManager;
import com.solraren.common.HistoryManager;
import com.solraren.common.XEpisodeView;
import com.solraren.common.XHorizontalLineView2;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.model.PlayState;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A list item's detail (MediaRoutes' detail, votes, shares and person search; AccountRoutes' favourites). */
@RunWith(RobolectricTestRunner.class)
public class VodDetailTest extends VodScreens {

    /** The detail of the first item of a row of a category tile's list. */
    private <T extends Activity> T detail(Activity home, int tile, int row, Class<T> type) throws Exception {
        ActivityItemList list = click(home.findViewById(tile), ActivityItemList.class);
        until("the list", () -> list.lineAdapter != null && list.lineAdapter.findRowByIndex(row) != null);
        center(list.lineAdapter.findRowByIndex(row));
        return next(type);
    }

    /** 家有儿女, the first of 电视剧's 最新. */
    private ActivityItemDetail series(Activity home) throws Exception {
        ActivityItemDetail detail = detail(home, R.id.home_page_teleplay_imgbt, 1, ActivityItemDetail.class);
        until("the detail", () -> detail.detailLayout.getVisibility() == 0);
        return detail;
    }

    private String getString(int id) {
        return app.getString(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsSourcesEpisodesAndRelatedAndSharesToWeibo() throws Exception {
        ActivityItemDetail detail = series(home());
        assertEquals("家有儿女", text(detail, R.id.myTitle));
        assertEquals("家庭 / 喜剧", text(detail, R.id.myLabelTypes));
        assertEquals("9.1", text(detail, R.id.myItemDetailGrade));
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("周六", "李二", "赵四", "1-10", "11-12", "都市情缘")));
        // the sources: CNTV shown; TV189 chosen from the spinner
        assertEquals("CNTV", detail.resourceSpinner.getText().toString());
        detail.resourceSpinner.performClick();
        ListView sources = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(2, sources.getCount());
        sources.performItemClick(null, 1, 1);
        assertEquals("TV189", detail.currentResource);
        assertTrue(text(detail, R.id.myLabelCopyrightContent).contains("http://www.tv189.com/vod/1111.htm"));
        assertEquals(12, ((Category) detail.episodeGroups.get("TV189")).items.size());

        // the weibo app's reply is shared with the media (kept by the stand-in, a class of the system class loader)
        Field kept = ClassLoader.getSystemClassLoader().loadClass("com.solraren.stubs.MediaRoutes").getDeclaredField("SHARES");
        kept.setAccessible(true);
        Map<?, ?> shares = (Map<?, ?>) kept.get(null);
        int before = shares.containsKey("m200") ? ((List<?>) shares.get("m200")).size() : 0;
        detail.onActivityResult(0x15B6, Activity.RESULT_OK, new Intent().putExtra("comment", "好看").putExtra("wid", "w1")
                .putExtra("uid", "u1").putExtra("score", "9").putExtra("wtype", "1"));
        // (posted off the UI thread)
        until("the share", () -> shares.containsKey("m200") && ((List<?>) shares.get("m200")).size() > before);
        List<?> mine = (List<?>) shares.get("m200");
        assertEquals(before + 1, mine.size());
        assertEquals("好看", ((Map<?, ?>) mine.get(before)).get("comment"));

        // a related media opens its own detail
        center(detail.relateLineView);
        ActivityItemDetail related = next(ActivityItemDetail.class);
        until("the related detail", () -> related.detailLayout.getVisibility() == 0);
        assertEquals("都市情缘", text(related, R.id.myTitle));
        // its own 优酷 has 8 episodes, CNTV 12: after CNTV's 12th played, 收藏 keeps 优酷's first
        related.resourceSpinner.performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
        button(related.episodeView, "11-12").performClick();
        button(related.episodeView, "12").performClick();
        started(ActivityPlayback.class);
        screens.get(screens.size() - 1).pause().stop().restart().start().resume();
        collect(related);
        assertEquals("http://v.youku.com/v_show/id_XMTAwMQ.html",
                ((Episode) ((MediaItem) CollectionManager.getLocalCollections(app).get(0)).subItems.get(0)).getPlayUrl());
        // and Play on 优酷, which has no 12th, plays 优酷's first
        related.resourceSpinner.performClick();
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        related.playButton.performClick();
        started(ActivityPlayback.class);
        assertEquals("优酷", PlayState.currentUrl);
        assertEquals(0, PlayState.currentIndex);
        // BACK returns to this detail, whose Play still plays its own media
        key(related, KeyEvent.KEYCODE_BACK);
        back();
        click(detail.playButton, ActivityPlayback.class);
        assertEquals("m200", PlayState.player.getMediaId());
        assertEquals("TV189", PlayState.currentUrl);
    }

    /**
     * Right on the series' first episode tab shows the next page, whose first episode Down reaches and Up
     * leaves; a tab clicked after the tabs moved shows its own page.
     */
    @Test
    public void episodeTabsTurnThePageAndDownReachesItsEpisodes() throws Exception {
        ActivityItemDetail detail = series(home());
        XEpisodeView episodes = detail.episodeView;
        button(episodes, "1-10").requestFocus();
        // the key's own focus search then moves the focus to the next tab
        key(detail, KeyEvent.KEYCODE_DPAD_RIGHT);
        button(episodes, "11-12").requestFocus();
        assertTrue(button(episodes, "11-12").isFocused());
        key(detail, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(button(episodes, "11").isFocused());
        key(detail, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(button(episodes, "11-12").isFocused());
        // 100 episodes with the 95th playing show the tabs 11-20 to 91-100; 11-20 shows episode 11
        episodes.setEpisodeCount(100);
        episodes.rebuild();
        episodes.setCurrFocusEpisode(95);
        button(episodes, "11-20").performClick();
        assertNotNull(button(episodes, "11"));
    }

    @Test
    public void voteAsksForTheLoginThenCountsAndTheCollectedShowsInTheCollection() throws Exception {
        Activity home = home();
        loggedOut();
        ActivityItemDetail detail = series(home);
        detail.likeButton.performClick();
        confirm();
        Intent loginIntent = shadowOf(app).peekNextStartedActivity();
        ActivityAccountLogin login = next(ActivityAccountLogin.class);
        ((EditText) login.findViewById(R.id.account_login_input_et)).setText("alice");
        ((EditText) login.findViewById(R.id.loginPwdEt)).setText("alice123");
        login.findViewById(R.id.loginBt).performClick();
        until("the login", login::isFinishing);
        shadowOf(detail).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        back();

        detail.likeButton.performClick();
        until("the vote", () -> !detail.likeButton.isEnabled());
        assertTrue(detail.likeButton.getText().toString(), detail.likeButton.getText().toString().matches(getString(R.string.ding_over) + "[1-9][0-9]*"));

        if (detail.collectButton.getText().toString().equals(getString(R.string.cancel_collect))) {
            detail.collectButton.performClick();
        }
        detail.collectButton.performClick();
        assertEquals(getString(R.string.cancel_collect), detail.collectButton.getText().toString());
        // the collection is opened once the account has the media (a screen opening meanwhile may
        // load the list before the change and register for its broadcast after it)
        until("the collect", () -> ActivityHomePage.localService.getCollectionsJson().contains("家有儿女"));
        ActivityItemCollection collection = click(home.findViewById(R.id.home_page_collect_imgbt), ActivityItemCollection.class);
        until("the collection", () -> texts(collection).contains("家有儿女"));
    }

    /**
     * Nothing played since the start (each part as in a new process): the detail and the collection
     * and history screens read and change the lists themselves.
     */
    @Test
    public void collectionsAndHistoryWorkBeforeAnythingHasPlayed() throws Exception {
        Activity home = home();
        loggedOut();
        newProcess();
        ActivityItemDetail detail = series(home);
        collect(detail);
        leave(leave(detail));
        ActivityItemCollection collection = click(home.findViewById(R.id.home_page_collect_imgbt), ActivityItemCollection.class);
        assertTrue(texts(collection).contains("家有儿女"));
        leave(collection);

        // bob's favourite (users.json) reads 取消收藏; cancelled and collected again, it is listed once
        loggedIn("bob", "bob123");
        newProcess();
        until("his favourites", () -> ActivityHomePage.localService.getCollectionsJson().contains("家有儿女"));
        ActivityItemDetail his = series(home);
        assertEquals(getString(R.string.cancel_collect), his.collectButton.getText().toString());
        his.collectButton.performClick();
        collect(his);
        until("the collect", () -> ActivityHomePage.localService.getCollectionsJson().contains("家有儿女"));
        leave(leave(his));
        ActivityItemCollection listed = click(home.findViewById(R.id.home_page_collect_imgbt), ActivityItemCollection.class);
        assertEquals(1, Collections.frequency(texts(listed), "家有儿女"));
        leave(listed);

        // alice: a collect and a started episode; 清空 empties both screens
        loggedIn();
        newProcess();
        ActivityItemDetail hers = series(home);
        collect(hers);
        button(hers.episodeView, "1").performClick();
        started(ActivityPlayback.class);
        until("the collect and the record", () -> ActivityHomePage.localService.getCollectionsJson().contains("家有儿女")
                && ActivityHomePage.localService.getHistoryList().contains("家有儿女"));
        leave(leave(hers));
        cleared(click(home.findViewById(R.id.home_page_collect_imgbt), ActivityItemCollection.class));
        cleared(click(home.findViewById(R.id.home_page_record_imgbt), ActivityItemHistory.class));
    }

    /** The box's own lists not read yet. */
    private static void newProcess() throws Exception {
        for (Field local : new Field[] {CollectionManager.class.getDeclaredField("localCollections"), HistoryManager.class.getDeclaredField("localHistory")}) {
            local.setAccessible(true);
            local.set(null, null);
        }
    }

    /** 收藏 on the detail, after 取消收藏 when it is collected already. */
    private void collect(ActivityItemDetail detail) {
        if (detail.collectButton.getText().toString().equals(getString(R.string.cancel_collect))) {
            detail.collectButton.performClick();
        }
        detail.collectButton.performClick();
        assertEquals(getString(R.string.cancel_collect), detail.collectButton.getText().toString());
    }

    /** BACK on the top screen; the one below comes back. */
    private Activity leave(Activity screen) {
        key(screen, KeyEvent.KEYCODE_BACK);
        return back();
    }

    /** The screen lists 家有儿女; 清空 empties it, and it is left. */
    private void cleared(ActivityGridBase screen) throws Exception {
        assertTrue(texts(screen).contains("家有儿女"));
        screen.cleanButton.performClick();
        until("the empty screen", () -> screen.items.isEmpty() && !texts(screen).contains("家有儿女"));
        leave(screen);
    }

    @Test
    public void actorNameOpensThePersonsMediaByRole() throws Exception {
        ActivityItemDetail detail = series(home());
        LinearLayout actors = (LinearLayout) detail.findViewById(R.id.myActorsLayout);
        assertEquals("赵四", ((TextView) actors.getChildAt(1)).getText().toString());
        actors.getChildAt(1).performClick();
        ActivityPersonSearch person = next(ActivityPersonSearch.class);
        until("the person", () -> person.lineViews.size() == 2);
        assertEquals("赵四", text(person, R.id.person_pageTitle));
        assertEquals(getString(R.string.actor_count) + 4 + getString(R.string.part) + "       "
                + getString(R.string.direct_count) + 1 + getString(R.string.part), text(person, R.id.person_media));
        assertTrue(texts(person).containsAll(Arrays.asList("英雄", "家有儿女", "都市情缘", "大明风华", "宫墙柳")));
        // the director's line: 宫墙柳
        center((XHorizontalLineView2) person.lineViews.get(1));
        ActivityItemDetail directed = next(ActivityItemDetail.class);
        until("the detail", () -> directed.detailLayout.getVisibility() == 0);
        assertEquals("宫墙柳", text(directed, R.id.myTitle));
    }

    @Test
    public void varietyOpensItsEpisodeListWhoseRowPlaysThatEpisode() throws Exception {
        // 今晚有约, the first of 综艺's 最新: 6 episodes on 搜狐 and CNTV
        ActivityItemDetailList detail = detail(home(), R.id.home_page_variety_imgbt, 1, ActivityItemDetailList.class);
        until("the detail", () -> detail.mediaItems.size() == 6);
        assertEquals("今晚有约", text(detail, R.id.myTitle));
        assertEquals("搜狐", detail.sourceSpinner.getText().toString());
        detail.sourceSpinner.performClick();
        int cntv = ((Map<?, ?>) detail.sourceList.get(0)).get("text").equals("CNTV") ? 0 : 1;
        ((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, cntv, cntv);
        assertEquals("CNTV", detail.currentSource);
        assertEquals(6, detail.mediaList.getCount());

        String chosen = ((Episode) detail.mediaItems.get(1)).getTitle();
        detail.mediaList.performItemClick(null, 1, 1);
        Intent player = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityPlayback.class.getName(), player.getComponent().getClassName());
        Episode playing = (Episode) ((Category) PlayState.cache.get(PlayState.currentUrl)).items.get(PlayState.currentIndex);
        assertEquals("CNTV", PlayState.currentUrl);
        assertEquals(chosen, playing.getTitle());
        // the rows come newest first: the second is episode 5, with its own page
        assertEquals("今晚有约 第5集", chosen);
        assertEquals("http://tv.cntv.cn/video/C1/cntv8012.shtml", playing.getPlayUrl());
    }

    /** Down in the variety's episode list moves the focus frame, which reports its move until it reaches the row. */
    @Test
    public void focusFrameReportsItsMoveInTheEpisodeList() throws Exception {
        ActivityItemDetailList detail = detail(home(), R.id.home_page_variety_imgbt, 1, ActivityItemDetailList.class);
        // (and the rows laid out, so that the second is there to move to)
        until("the frame on the first row", () -> detail.focusImageHelper.getTargetView() == detail.mediaList.getChildAt(0)
                && detail.mediaList.getChildCount() > 1);
        key(detail, KeyEvent.KEYCODE_DPAD_DOWN);
        // the list selects the second row and the frame sets off (the clock has not moved yet)
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.focusImageHelper.getTargetView() == detail.mediaList.getChildAt(1) && detail.focusImageHelper.isAnimating());
        until("the frame on the second row", () -> !detail.focusImageHelper.isAnimating());
    }

    @Test
    public void varietyCollectedFromItsEpisodeListKeepsItsType() throws Exception {
        Activity home = home();
        loggedOut();
        ActivityItemDetailList detail = detail(home, R.id.home_page_variety_imgbt, 1, ActivityItemDetailList.class);
        until("the detail", () -> detail.mediaItems.size() == 6);
        if (detail.collectButton.getText().toString().equals(getString(R.string.cancel_collect))) {
            detail.collectButton.performClick();
        }
        detail.collectButton.performClick();
        MediaItem collected = (MediaItem) CollectionManager.getLocalCollections(app).get(0);
        assertEquals("今晚有约", collected.getTitle());
        assertEquals("综艺", collected.getMediaType());
        // from the collection it opens in its episode-list screen again
        leave(leave(detail));
        ActivityItemCollection collection = click(home.findViewById(R.id.home_page_collect_imgbt), ActivityItemCollection.class);
        collection.gridView.performItemClick(null, 0, 0);
        ActivityItemDetailList again = next(ActivityItemDetailList.class);
        until("the detail", () -> again.mediaItems.size() == 6);
    }

    /** A detail left (HOME) and come back to before anything played keeps its source, its collect and its Play. */
    @Test
    public void detailResumedBeforeAnythingPlayedKeepsItsSourceAndPlaysIt() throws Exception {
        Activity home = home();
        PlayState.reset();
        PlayState.ready = false; // nothing played in this process
        ActivityItemDetailList variety = detail(home, R.id.home_page_variety_imgbt, 1, ActivityItemDetailList.class);
        until("the detail", () -> variety.mediaItems.size() == 6);
        if (variety.collectButton.getText().toString().equals(getString(R.string.cancel_collect))) {
            variety.collectButton.performClick();
        }
        variety.collectButton.performClick();
        screens.get(screens.size() - 1).pause().stop().restart().start().resume();
        assertEquals("搜狐", variety.currentSource);
        assertEquals(getString(R.string.cancel_collect), variety.collectButton.getText().toString());
        variety.mediaList.performItemClick(null, 1, 1);
        started(ActivityPlayback.class);
        assertEquals("搜狐", PlayState.currentUrl);
        leave(leave(variety));

        ActivityItemDetail series = series(home);
        String shown = series.currentResource;
        screens.get(screens.size() - 1).pause().stop().restart().start().resume();
        click(series.playButton, ActivityPlayback.class);
        assertEquals(shown, PlayState.currentUrl);
    }
}
