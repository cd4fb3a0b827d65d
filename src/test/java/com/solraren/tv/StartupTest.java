package com.solraren.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;

import com.solraren.cmedia.ActivityDownload;
import com.solraren.common.AppSettings;
import com.solraren.common.NetUtils;
import com.solraren.live.HotNewsTask;
import com.solraren.live.LooperProgramSearch;
import com.solraren.stubs.StubServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start as the launcher runs it, against the stand-in (StartupRoutes). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends HomeScreens {

    /** As in a new process: the loop and news threads of an earlier start are gone. */
    @Before
    public void freshProcess() {
        LooperProgramSearch.getInstance().release();
        HotNewsTask.getInstance().stopTask();
    }

    private static boolean accepted(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<is_success>true</is_success>");
        }
    }

    @Test
    public void cleanInstallRegistersLogsInAndOpensTheHomePage() throws Exception {
        ActivityHomePage home = (ActivityHomePage) start(ActivityHomePage.class);
        String stbId = AppSettings.getStbId();
        String token = AppSettings.getToken();
        // the id the stand-in gives this box's MAC
        String alloc = "http://api.tvvendor.example:8080/uvs/stbInfo/stb_alloc?ask=" + AppSettings.encodeMacParam(NetUtils.getMacAddress());
        try (InputStream in = new URL(alloc).openStream()) {
            assertEquals(AppSettings.decodeParam(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("stbid")), stbId);
        }
        String login = "http://api.tvvendor.example:8080/uvs/stbInfo/login?stbid=" + stbId + "&token=";
        assertTrue(accepted(login + token));
        // its data: the stand-in's live playlist, kept with its version
        String version = StubServer.data("live/live.txt").replaceFirst("(?s).*\nversion (\\S+).*", "$1");
        assertEquals(version, AppSettings.getLivePlaylistVersion());
        File playlist = new File(app.getCacheDir(), AppSettings.getLiveGroupFileName());
        assertTrue(new String(Files.readAllBytes(playlist.toPath()), StandardCharsets.UTF_8).contains("<title>Channel One</title>"));
        // the panels: the stand-in's ranking in its order, the topic poster
        assertEquals(Arrays.asList("1", "英雄", "2", "都市情缘", "3", "大海"), StartRunner.texts(home.rankingListView).subList(0, 6));
        for (int i = 0; i < 100 && !(home.topicPosterImg.getDrawable() instanceof BitmapDrawable); i++) {
            StartRunner.idle(100);
        }
        assertTrue(home.topicPosterImg.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void secondStartWithTheSavedIdAndTokenSkipsRegistering() throws Exception {
        start(ActivityHomePage.class);
        String stbId = AppSettings.getStbId();
        String token = AppSettings.getToken();
        leave();
        screens.clear();
        freshProcess();
        AppSettings.loadSettings(app);
        assertEquals(token, AppSettings.getToken());
        assertTrue(start(ActivityHomePage.class) instanceof ActivityHomePage);
        // a register would have given the box a new token
        assertEquals(stbId, AppSettings.getStbId());
        assertEquals(token, AppSettings.getToken());
    }

    @Test
    public void newerVersionShowsTheUpgradeDialogWhoseConfirmOpensTheDownload() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Activity startup = start(ActivityStartup.class);
        Dialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            StartRunner.idle(100);
            dialog = ShadowDialog.getLatestDialog();
        }
        assertNotNull(dialog);
        List<String> texts = StartRunner.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("名称:Solraren TV\n版本:1.0\n备注:直播、点播与设置"));
        button(dialog.getWindow().getDecorView(), app.getString(R.string.ok)).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityDownload.class.getName(), download.getComponent().getClassName());
        assertEquals("http://media.example:8080/uvs/software/download?pkg=com.solraren.tv", download.getStringExtra("LINK"));
        assertTrue(startup.isFinishing());
    }

    @Test
    public void upgradeCheckNotKnowingTheSoftwareGoesOnWithTheStart() {
        ActivityStartup startup = Robolectric.buildActivity(ActivityStartup.class).get();
        startup.handler.handleMessage(Message.obtain(startup.handler, 1, 36865, 262, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<result><response><is_success>false</is_success><message>无此软件</message></response></result>"));
        assertTrue(startup.handler.hasMessages(520));
    }

    @Test
    public void refusedLoginEndsInTheDownloadFailure() throws Exception {
        // a box whose service the stand-in has stopped (stubs/data/tv/startup.json)
        AppSettings.loadSettings(app);
        AppSettings.setStbId(app, "SR0900001");
        Activity last = start(null);
        assertTrue(last instanceof ActivityStartup);
        assertTrue(last.isFinishing());
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals("", AppSettings.getToken());
        assertNotNull(AppSettings.getPublicKey());
    }
}
