/*
 * Stand-in for the servers of com.solraren.setting and com.solraren.netspeed:
 * - the weather service webapi.weather.com.cn (/data/?areaid=..&type=forecast3d&date=..&appid=..&key=..):
 *   checks the HMAC-SHA1 signature the URL carries against the account in stubs/data/setting/weather.txt
 *   and answers the 3-day forecast of the area ({"f":{"f0":date,"f1":[{fa..fh}, ...]}});
 * - the speed-test site list (netspeed.example:8080/uvs/websiteSpeed/testlist) from
 *   stubs/data/setting/speedtest.txt; each site's page is added to the video stand-in's table, so the
 *   app's resolver (SearchUrlService) turns it into the site's stream file, which is served here with
 *   the size the data gives (none for size 0: that site does not answer).
 */
package com.solraren.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class SettingRoutes {

    private SettingRoutes() {
    }

    static void register() {
        StubServer.route("/data/", SettingRoutes::weather);
        try {
            StringBuilder list = new StringBuilder("<websites>");
            for (String line : StubServer.data("setting/speedtest.txt").split("\n")) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] s = line.trim().split("\t");
                list.append("<website><wid>").append(s[0]).append("</wid><title>").append(s[1])
                        .append("</title><resname>").append(s[2]).append("</resname><icon>").append(s[3])
                        .append("</icon><url>").append(s[4].replace("&", "&amp;")).append("</url></website>");
                String[] video = {s[4], s[5], s[6]};
                VideoRoutes.videos.add(video);
                String page = s[4].replaceFirst("\\?.*", "");
                StubServer.route(page.substring(page.indexOf('/', 7)), r -> VideoRoutes.page(r, page, video));
                int size = Integer.parseInt(s[7]);
                StubServer.route("/videofile/" + s[6], r -> size == 0 ? null
                        : new StubServer.Reply(200, "video/mp4", new byte[size]));
            }
            String body = list.append("</websites>").toString();
            StubServer.route("/uvs/websiteSpeed/testlist", r -> StubServer.Reply.xml(body));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static StubServer.Reply weather(StubServer.Request r) throws IOException {
        if (!"/data/".equals(r.path) || r.param("areaid") == null || r.param("date") == null
                || r.param("appid") == null || r.param("key") == null) {
            return null;
        }
        String appid = null;
        String key = null;
        String forecast = null;
        for (String line : StubServer.data("setting/weather.txt").split("\n")) {
            String[] s = line.trim().split("\t");
            if (s[0].equals("appid")) {
                appid = s[1];
            } else if (s[0].equals("key")) {
                key = s[1];
            } else if (s[0].equals(r.param("areaid"))) {
                forecast = line.trim();
            }
        }
        // the signature covers the URL up to "appid=" followed by the whole appid; the URL itself
        // carries only its first six characters
        String signed = "http://" + r.host + r.path + "?areaid=" + r.param("areaid") + "&type=" + r.param("type")
                + "&date=" + r.param("date") + "&appid=" + appid;
        if (!appid.startsWith(r.param("appid")) || !r.param("key").equals(sign(key, signed))) {
            return new StubServer.Reply(403, "text/plain", "bad key".getBytes(StandardCharsets.UTF_8));
        }
        if (forecast == null) {
            return null;
        }
        StringBuilder days = new StringBuilder();
        String[] s = forecast.split("\t");
        for (int i = 1; i < s.length; i++) {
            String[] v = s[i].split(",", -1);
            days.append(i == 1 ? "" : ",").append("{");
            for (int k = 0; k < 8; k++) {
                days.append(k == 0 ? "" : ",").append("\"f").append((char) ('a' + k)).append("\":\"").append(v[k]).append("\"");
            }
            days.append("}");
        }
        return StubServer.Reply.json("{\"f\":{\"f0\":\"" + r.param("date") + "\",\"f1\":[" + days + "]}}");
    }

    static String sign(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
