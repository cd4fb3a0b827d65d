package com.solraren.accountsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.solraren.stubs.StubServer;
import com.solraren.tv.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The account screens outside the home page: register, bind and user info, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AccountScreensTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    private static String qrText(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void registersANewUserThroughTheQrCodeAndLogsInWithIt() throws Exception {
        AccountManager manager = AccountManagerTest.loggedIn();
        ActivityAccountRegister screen = Robolectric.buildActivity(ActivityAccountRegister.class).setup().get();
        String page = qrText((ImageView) screen.findViewById(R.id.client2DCodeImg));
        assertTrue(page, page.startsWith("http://v2.tvportal.example:7070/user?actionType=register&userName="));

        // the phone opens the page and registers
        String name = "carol" + System.nanoTime() % 100000;
        assertEquals(0, portal(page.substring(page.indexOf('?') + 1) + name + "&passwd=pw" + name));
        try {
            manager.login(name, "pw" + name);
            assertEquals(4160, AccountManagerTest.await(4160, 4161)[0]);
            manager.checkLogin();
            assertEquals(4098, AccountManagerTest.await(4098, 4099)[0]);
            assertEquals(name, manager.getUserName());
        } finally {
            manager.login("alice", "alice123");
            AccountManagerTest.await(4160, 4161);
            manager.checkLogin();
            AccountManagerTest.await(4098, 4099);
        }
    }

    private static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The phone opens the portal page with the code and a user's name and password; the page's reply code. */
    private static int portal(String query) throws Exception {
        try (InputStream in = new URL("http://v2.tvportal.example:7070/user?" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("code");
        }
    }

    /** The code shown binds the box to the user a phone gives with it; 已完成 at the end of the countdown shows him. */
    @Test
    public void bindShowsTheCodeAsQrWithWhichAPhoneBindsAUserAndCountsDown() throws Exception {
        AccountManagerTest.loggedIn();
        ActivityAccountBind screen = Robolectric.buildActivity(ActivityAccountBind.class).setup().get();
        TextView code = screen.findViewById(R.id.bindCodeText);
        until(() -> code.getText().length() > 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bindLayout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.waitLayout).getVisibility());
        String shown = code.getText().toString();
        assertTrue(shown, shown.matches("\\d{4} \\d{8}"));
        String scanned = qrText((ImageView) screen.findViewById(R.id.bindCodeImg));
        assertEquals(shown.replace(" ", ""), scanned);
        assertEquals(0, portal("actionType=bind&code=" + scanned + "&userName=bob&passwd=bob123"));

        TextView timeout = screen.findViewById(R.id.timeoutText);
        assertEquals("绑定码有效期 09:59", timeout.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("绑定码有效期 09:58", timeout.getText().toString());
        for (int second = 0; second < 599; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("", timeout.getText().toString());
        assertTrue(screen.dialogShown);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(screen::isFinishing);
        assertEquals("绑定成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastInformation)).getText().toString());
        assertEquals("bob", AccountManager.getInstance().getUserName());
    }

    @Test
    public void userInfoShowsTheLoggedInUsersValues() {
        AccountManagerTest.loggedIn();
        ActivityAccountUserInfo screen = Robolectric.buildActivity(ActivityAccountUserInfo.class).setup().get();
        assertEquals("alice", ((TextView) screen.findViewById(R.id.editUserName)).getText().toString());
        assertEquals("alice@example.com", ((TextView) screen.findViewById(R.id.editEmail)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.statEmail)).getText().toString());
        assertEquals("13800000001", ((TextView) screen.findViewById(R.id.editPhone)).getText().toString());
        assertEquals("未绑定", ((TextView) screen.findViewById(R.id.statWeixin)).getText().toString());
    }
}
