package com.solraren.accountsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.cmedia.ActivityItemCollection;
import com.solraren.cmedia.ActivityItemHistory;
import com.solraren.common.AppUtils;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.HomeScreens;
import com.solraren.tv.R;
import com.solraren.tv.StartRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Users logged in, out and switched in the settings panel (MENU on the home page). */
@RunWith(RobolectricTestRunner.class)
public class HomeAccountTest extends HomeScreens {

    private static final String[][] USERS = {{"10001", "alice", "alice123"}, {"10002", "bob", "bob123"}};
    private final File userInfo = new File("/data/data/" + app.getPackageName() + "/userInfo");

    /** The box has its SD card in (the panel and the login screen keep remembered users only then). */
    @Before
    public void sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** A user other than the one logged in now. */
    private static String[] other(String name) {
        return USERS[USERS[0][1].equals(name) ? 1 : 0];
    }

    /** The user the account server has bound to the box, once the engine has asked it again. */
    private static String settled() throws Exception {
        AtomicBoolean answered = new AtomicBoolean();
        AccountListener listener = (what, obj) -> {
            answered.compareAndSet(false, what == 4098 || what == 4099);
            return false;
        };
        AccountManager.getInstance().addListener(listener);
        AccountManager.getInstance().checkLogin();
        until("the user info", answered::get);
        AccountManager.getInstance().removeListener(listener);
        return current();
    }

    private static String current() {
        return AccountManager.getInstance() == null ? "" : AccountManager.getInstance().getUserName();
    }

    /**
     * Both users remembered (user.json, as the login screen writes it) with their head pictures
     * saved, under the head URL given (null: the one the account server gives).
     */
    private void remember(Bitmap head, String headUrl) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] user : USERS) {
            String url = headUrl != null ? headUrl : "http://api.example:8080/uvs/head/" + user[0] + ".png";
            list.put(new JSONObject().put("userId", user[0]).put("userName", user[1]).put("userPwd", user[2]).put("userHead", url));
            AppUtils.saveBitmap(userInfo + "/pic", head, user[0]);
        }
        Files.write(new File(userInfo, "user.json").toPath(), list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The home page's head picture, null while it shows the default one. */
    private static Bitmap head(ActivityHomePage home) {
        Drawable shown = ((ImageView) home.findViewById(R.id.home_page_user_head_img)).getDrawable();
        return shown instanceof BitmapDrawable && home.getResources().getDrawable(R.drawable.home_page_user_default_header)
                .getConstantState() != shown.getConstantState() ? ((BitmapDrawable) shown).getBitmap() : null;
    }

    private static ListView users(ActivityHomePage home) {
        return (ListView) home.findViewById(R.id.setting_main_login_history_listView);
    }

    /** A row of the panel's user list: its name, and whether its head is in colour (the user online). */
    private static String row(ActivityHomePage home, int position) {
        View row = users(home).getAdapter().getView(position, null, users(home));
        Drawable head = ((ImageView) row.findViewById(R.id.userHeadHistoryImg)).getDrawable();
        return ((TextView) row.findViewById(R.id.userNameHistoryTv)).getText() + (head.getColorFilter() == null ? " online" : " offline");
    }

    /** Confirms the question shown (null: any). */
    private static void confirm(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (message != null) {
            assertEquals(message, ((TextView) dialog.findViewById(R.id.comm_alert_dialog_message_tv)).getText().toString());
        }
        ((ViewGroup) dialog.findViewById(R.id.comm_alert_button_layout)).getChildAt(0).performClick();
    }

    /** The login screen the panel opened logs the user in and closes; back on the home page. */
    private void loggedIn(String name) throws Exception {
        ActivityController<ActivityAccountLogin> login = open(ActivityAccountLogin.class);
        until("login", () -> login.get().isFinishing());
        back(login);
        assertEquals(name, current());
    }

    /**
     * A user remembered with an older head picture logs in with the panel's new-user button: the
     * head the account server gives now shows on the home page (the old one was dropped), name and
     * head in the panel; logging out through his row clears them.
     */
    @Test
    public void loginFromThePanelShowsTheUserAndLogoutClearsIt() throws Exception {
        ActivityHomePage home = home();
        String[] user = other(settled());
        key(home, KeyEvent.KEYCODE_MENU);
        Bitmap old = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        old.eraseColor(Color.BLACK);
        remember(old, "http://api.example:8080/uvs/head/old.png");
        home.findViewById(R.id.setting_main_new_user_bt).performClick();
        ActivityController<ActivityAccountLogin> login = open(ActivityAccountLogin.class);
        ((EditText) login.get().findViewById(R.id.account_login_input_et)).setText(user[1]);
        ((EditText) login.get().findViewById(R.id.loginPwdEt)).setText(user[2]);
        login.get().findViewById(R.id.loginBt).performClick();
        until("login", () -> login.get().isFinishing());
        back(login);
        assertEquals(user[1], current());
        // the served head is 32 pixels wide, the old one 8
        int served = BitmapFactory.decodeFile("stubs/data/account/head.png").getWidth();
        until("the head", () -> head(home) != null && head(home).getWidth() == served);
        // the resume check reloads it a second later
        StartRunner.idle(1500);
        assertEquals(served, head(home).getWidth());
        assertEquals(user[1] + " online", row(home, 0));

        users(home).performItemClick(null, 0, 0);
        confirm("是否退出当前用户(" + user[1] + ")？");
        until("the logout", () -> current().isEmpty() && head(home) == null);
        assertEquals(user[1] + " offline", row(home, 0));
    }

    /**
     * Two remembered users: one logs in from his row; after a restart with him logged in, a click on
     * the other one's row switches to the other after a question, and back again.
     */
    @Test
    public void switchesBetweenRememberedUsersAfterARestart() throws Exception {
        remember(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null);
        ActivityHomePage home = home();
        key(home, KeyEvent.KEYCODE_MENU);
        // the first remembered user not logged in now logs in (after a question if one is)
        String[] first = other(settled());
        boolean asked = !current().isEmpty();
        users(home).performItemClick(null, first == USERS[0] ? 0 : 1, 0);
        if (asked) {
            confirm(null);
        }
        loggedIn(first[1]);

        leave();
        home = home();
        key(home, KeyEvent.KEYCODE_MENU);
        String[] second = other(first[1]);
        assertEquals(first[1] + " online", row(home, 0));
        assertEquals(second[1] + " offline", row(home, 1));
        users(home).performItemClick(null, 1, 1);
        confirm("是否使用(" + second[1] + ")切换账户，当前用户:" + first[1]);
        loggedIn(second[1]);
        users(home).performItemClick(null, 1, 1);
        confirm("是否使用(" + first[1] + ")切换账户，当前用户:" + second[1]);
        loggedIn(first[1]);
        assertEquals(first[1] + " online", row(home, 0));
        assertEquals(second[1] + " offline", row(home, 1));
        assertNotNull(head(home));
    }

    /** alice logged in, only bob remembered: after a restart the panel lists both, alice first. */
    @Test
    public void panelAddsTheLoggedInUserMissingFromTheRememberedOnes() throws Exception {
        home();
        AccountManager.getInstance().login("alice", "alice123");
        for (int i = 0; i < 20 && !"alice".equals(settled()); i++) {
            StartRunner.idle(100);
        }
        AppUtils.saveBitmap(userInfo + "/pic", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "10002");
        Files.write(new File(userInfo, "user.json").toPath(), new JSONArray().put(new JSONObject().put("userId", "10002")
                .put("userName", "bob").put("userPwd", "bob123").put("userHead", "")).toString().getBytes(StandardCharsets.UTF_8));
        leave();
        ActivityHomePage home = home();
        key(home, KeyEvent.KEYCODE_MENU);
        assertEquals(2, users(home).getCount());
        assertEquals("alice online", row(home, 0));
        assertEquals("bob offline", row(home, 1));
    }

    /**
     * The head on the home page opens the account manager; it opens register, bind and login, and
     * once a user has logged in there his info; back on the home page his head shows.
     */
    @Test
    public void headOpensTheAccountManagerAndItsScreens() throws Exception {
        ActivityHomePage home = home();
        String[] user = other(settled());
        home.findViewById(R.id.home_page_user_head_img).performClick();
        ActivityController<ActivityAccountManager> manager = open(ActivityAccountManager.class);
        manager.get().findViewById(R.id.accountRegister).performClick();
        started(ActivityAccountRegister.class);
        manager.get().findViewById(R.id.accountToBind).performClick();
        started(ActivityAccountBind.class);
        manager.get().findViewById(R.id.accountLogin).performClick();
        ActivityController<ActivityAccountLogin> login = Robolectric.buildActivity(ActivityAccountLogin.class, started(ActivityAccountLogin.class)).setup();
        ((EditText) login.get().findViewById(R.id.account_login_input_et)).setText(user[1]);
        ((EditText) login.get().findViewById(R.id.loginPwdEt)).setText(user[2]);
        login.get().findViewById(R.id.loginBt).performClick();
        until("login", () -> login.get().isFinishing());
        login.pause().stop().destroy();
        Button info = manager.get().findViewById(R.id.accountUserinfo);
        until("the user's button", () -> info.getVisibility() == View.VISIBLE && info.getText().toString().equals("当前用户：" + user[1]));
        info.performClick();
        started(ActivityAccountUserInfo.class);

        manager.get().onBackPressed();
        back(manager);
        until("the head", () -> head(home) != null);
    }

    /** bob's own favourites and play record (users.json) are there from the home page once he logs in. */
    @Test
    public void usersOwnListsShowFromTheHomePageAfterLogin() throws Exception {
        ActivityHomePage home = home();
        AccountManager.getInstance().login("bob", "bob123");
        for (int i = 0; i < 20 && !"bob".equals(settled()); i++) {
            StartRunner.idle(100);
        }
        home.findViewById(R.id.home_page_collect_imgbt).performClick();
        ActivityController<ActivityItemCollection> collection = open(ActivityItemCollection.class);
        until("his favourites", () -> StartRunner.texts(collection.get().getWindow().getDecorView()).containsAll(Arrays.asList("长城", "家有儿女")));
        collection.get().finish();
        back(collection);
        home.findViewById(R.id.home_page_record_imgbt).performClick();
        ActivityController<ActivityItemHistory> history = open(ActivityItemHistory.class);
        until("his record", () -> StartRunner.texts(history.get().getWindow().getDecorView()).contains("播放至 第2集"));
    }
}
