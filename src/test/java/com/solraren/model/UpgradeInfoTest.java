package com.solraren.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UpgradeInfoTest {

    @Test
    public void readsTheUpgradeReply() {
        UpgradeInfo info = new UpgradeInfo();
        assertTrue(UpgradeInfo.parseUpgrade(info, "<response><upgrade_info><name>TV</name>"
                + "<verison_name>2.0</verison_name><version_code>20</version_code>"
                + "<download_url>http://api.example:8080/tv.apk</download_url><enforce>1</enforce>"
                + "</upgrade_info></response>"));
        assertEquals("2.0", info.versionName);
        assertEquals("20", info.versionCode);
        assertEquals("http://api.example:8080/tv.apk", info.downloadUrl);
        assertFalse(UpgradeInfo.parseUpgrade(new UpgradeInfo(), "<response/>"));
    }
}
