package com.solraren.common;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.Base64;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import javax.crypto.Cipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class C1Scratch {
    @Test
    public void all() throws Exception {
        String mac = NetUtils.getMacAddress();
        System.out.println("MAC=" + mac);
        assertEquals(17, mac.length());
        PreferenceStore ps = new PreferenceStore(RuntimeEnvironment.getApplication());
        ps.setString("a", "b");
        assertEquals("b", ps.getString("a"));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding", "SunJCE");
        c.init(Cipher.ENCRYPT_MODE, kp.getPrivate());
        byte[] enc = c.doFinal("tok-12345".getBytes("UTF-8"));
        String key = java.util.Base64.getEncoder().encodeToString(kp.getPublic().getEncoded());
        String data = java.util.Base64.getEncoder().encodeToString(enc);
        assertEquals("tok-12345", CryptoUtils.decrypt(key, data));
        System.out.println("providers=" + java.util.Arrays.toString(java.security.Security.getProviders()));
        assertEquals("http://x/y?a=1&b=2", AppUtils.setUrlParam("http://x/y?a=1", "b", "2"));
        assertEquals("http://x/y?a=3", AppUtils.setUrlParam("http://x/y?a=1", "a", "3"));
        assertEquals("http://x/y?a=3", AppUtils.setUrlParam("http://x/y", "a", "3"));
        assertEquals("2", AppUtils.getUrlParam("http://x/y?ab=1&b=2", "b"));
        assertNull(AppUtils.getUrlParam("http://x/y?ab=1", "b"));
        assertNotNull(AppUtils.createQrCode("hello", 0xFF000000));
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        CommAlertDialog d = new CommAlertDialog(a, true);
        d.setTitle("t"); d.setMessage("m"); d.show();
        assertTrue(d.isShowing());
        d.dismiss();
        CustomToast.makeInformationToast(a, "x", 0);
        android.widget.FrameLayout f = new android.widget.FrameLayout(a);
        AppUtils.applyWallpaper(a, f);
        assertNotNull(f.getBackground());
        assertNotNull(AppUtils.getWallpaperBitmap());
        AppUtils.initActivity(a);
    }
}
