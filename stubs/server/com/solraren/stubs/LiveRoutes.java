/*
 * Stand-in for the live TV servers: the live playlist and the catch-up channel list (XML with a
 * version), the EPG service epg.example (today, week, date and month, JSON), the loop-programme
 * service api.looper.example (groups and media, JSON; both built with org.json), the hot-news
 * service api.tvportal.example (categories, some maybe empty, and items, XML) and the channel
 * icons. Replies are computed from stubs/data/live/live.txt and the current time.
 */
package com.solraren.stubs;

import static com.solraren.stubs.StubServer.esc;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LiveRoutes {

    /** The live playlist and the catch-up channel list: the paths AppUtils.getVersionUrl()/getChannelsUrl() name. */
    static final String PLAYLIST_PATH = "/uvs/live/playlist";
    static final String CHANNELS_PATH = "/epg/live/channels";

    static String version;
    static final Map<String, String[]> channels = new LinkedHashMap<>();  // id -> title, catch-up, url, backups
    static final List<String[]> groups = new ArrayList<>();               // id, title, ids
    static final Map<String, List<String[]>> programmes = new LinkedHashMap<>(); // id -> HH:mm, title
    static final Map<String, String> loops = new LinkedHashMap<>();
    static final Map<String, List<String[]>> media = new LinkedHashMap<>(); // loop id -> title, seconds, url
    static final Map<String, String> news = new LinkedHashMap<>();
    static final Map<String, List<String[]>> items = new LinkedHashMap<>(); // category -> id, title, url, minutes

    private LiveRoutes() {
    }

    public static void register() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        StubServer.route(PLAYLIST_PATH, r -> StubServer.Reply.xml(channelList(r.param("ver"), false)));
        StubServer.route(CHANNELS_PATH, r -> StubServer.Reply.xml(channelList(r.param("ver"), true)));
        for (String kind : new String[] {"epg_", "epg_wasu_"}) {
            StubServer.route("/api/live/" + kind + "today", r -> day(r.param("cno"), today()));
            StubServer.route("/api/live/" + kind + "bydate", r -> day(r.param("cno"), parse("yyyy-MM-dd", r.param("date"))));
            StubServer.route("/api/live/" + kind + "weekly", r -> days(r.param("cno"), "week_epg", monday(), 7));
        }
        StubServer.route("/epg/live/epg_month", r -> days(r.param("cno"), "month_epg", addDays(today(), -30), 31));
        StubServer.route("/uvs/uvvInterface/getLoopGroup", r -> StubServer.Reply.json(loopGroups()));
        StubServer.route("/uvs/uvvInterface/getLoopMedia", r -> StubServer.Reply.json(loopMedia(r.param("groupId"))));
        StubServer.route("/ifengMediaWebs/cntv/index", r -> StubServer.Reply.xml("queryLiveUrl".equals(r.param("types"))
                ? newsItems(r.param("mainTypeId"), r.param("maxMediaId")) : newsCategories()));
        StubServer.route("/live/icons/", r -> new StubServer.Reply(200, "image/png",
                Files.readAllBytes(Paths.get("stubs", "data", "live", "icon.png"))));
    }

    static void load() throws IOException {
        for (String line : StubServer.data("live/live.txt").split("\n")) {
            int sp = line.indexOf(' ');
            if (line.startsWith("#") || sp < 0) {
                continue;
            }
            String kind = line.substring(0, sp);
            String[] f = line.substring(sp + 1).trim().split("\\|", -1);
            switch (kind) {
                case "version": version = f[0]; break;
                case "channel": channels.put(f[0], new String[] {f[1], f[2], f[3], f[4]}); break;
                case "group": groups.add(f); break;
                case "programme": programmes.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new String[] {f[1], f[2]}); break;
                case "loop": loops.put(f[0], f[1]); break;
                case "media": media.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new String[] {f[1], f[2], f[3]}); break;
                case "news": news.put(f[0], f[1]); break;
                case "item": items.computeIfAbsent(f[0], k -> new ArrayList<>()).add(new String[] {f[1], f[2], f[3], f[4]}); break;
                default: break;
            }
        }
    }

    /** The whole list when the client's version differs, else only the version (nothing new). */
    static String channelList(String ver, boolean catchUpOnly) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><response>");
        sb.append("<version>").append(version).append("</version><is_success>true</is_success><message/>");
        if (!version.equals(ver)) {
            sb.append("<channels>");
            for (Map.Entry<String, String[]> e : channels.entrySet()) {
                String[] c = e.getValue();
                if (catchUpOnly && !"y".equals(c[1])) {
                    continue;
                }
                sb.append("<item><id>").append(e.getKey()).append("</id><title>").append(esc(c[0]))
                        .append("</title><picture>http://media.example/live/icons/").append(e.getKey())
                        .append(".png</picture><data_link>").append(esc(c[2])).append("</data_link><other_res>");
                for (String backup : c[3].split(",")) {
                    if (!backup.isEmpty()) {
                        sb.append("<reslink url=\"").append(esc(backup)).append("\"/>");
                    }
                }
                sb.append("</other_res></item>");
            }
            sb.append("</channels>");
            if (!catchUpOnly) {
                sb.append("<groups>");
                for (String[] g : groups) {
                    sb.append("<group><title>").append(esc(g[1])).append("</title><id>").append(g[0]).append("</id><items>");
                    for (String id : g[2].split(",")) {
                        sb.append("<id>").append(id).append("</id>");
                    }
                    sb.append("</items></group>");
                }
                sb.append("</groups>");
            }
        }
        return sb.append("</response></result>").toString();
    }

    static StubServer.Reply day(String cno, Date day) throws JSONException {
        if (day == null || !programmes.containsKey(cno)) {
            return null;
        }
        return StubServer.Reply.json(new JSONObject().put("results", new JSONObject().put("day_epg", dayEpg(cno, day))).toString());
    }

    static StubServer.Reply days(String cno, String key, Date first, int count) throws JSONException {
        if (!programmes.containsKey(cno)) {
            return null;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            list.put(dayEpg(cno, addDays(first, i)));
        }
        return StubServer.Reply.json(new JSONObject().put("results", new JSONObject().put(key, list)).toString());
    }

    /**
     * One day's programmes dated on that day, closed by the next day's first one. A programme of
     * a catch-up channel that has ended has a catch-up url.
     */
    static JSONObject dayEpg(String cno, Date day) throws JSONException {
        String date = format("yyyy-MM-dd", day);
        List<String[]> list = new ArrayList<>(programmes.get(cno));
        list.add(new String[] {"24:00", list.get(0)[1]});
        long now = System.currentTimeMillis();
        JSONArray epgs = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            String[] p = list.get(i);
            Date start = parse("yyyy-MM-dd HH:mm", date + " " + p[0]);   // lenient: 24:00 is the next midnight
            Date end = i + 1 < list.size() ? parse("yyyy-MM-dd HH:mm", date + " " + list.get(i + 1)[0]) : null;
            JSONObject epg = new JSONObject().put("time", format("yyyy-MM-dd HH:mm", start)).put("name", p[1]);
            if ("y".equals(channels.get(cno)[1]) && end != null && end.getTime() < now) {
                epg.put("url", "http://media.example/catchup/" + cno + "/" + format("yyyyMMddHHmm", start) + ".m3u8");
            }
            epgs.put(epg);
        }
        return new JSONObject().put("date", date).put("epgs", epgs);
    }

    static String loopGroups() throws JSONException {
        JSONArray body = new JSONArray();
        for (Map.Entry<String, String> e : loops.entrySet()) {
            body.put(new JSONObject().put("id", e.getKey()).put("title", e.getValue())
                    .put("icon", "http://media.example/live/icons/loop" + e.getKey() + ".png").put("poster", ""));
        }
        return new JSONObject().put("code", 0).put("body", body).toString();
    }

    /** The group's media play in a circle from midnight: the one on air now and the next four. */
    static String loopMedia(String groupId) throws JSONException {
        List<String[]> list = media.get(groupId);
        if (list == null) {
            return new JSONObject().put("code", 1).put("message", "no such group").put("body", new JSONArray()).toString();
        }
        long cycle = 0;
        for (String[] m : list) {
            cycle += Long.parseLong(m[1]);
        }
        long midnight = today().getTime() / 1000;
        long now = System.currentTimeMillis() / 1000;
        long start = midnight + (now - midnight) / cycle * cycle;
        int i = 0;
        while (start + Long.parseLong(list.get(i)[1]) <= now) {
            start += Long.parseLong(list.get(i)[1]);
            i = (i + 1) % list.size();
        }
        JSONArray body = new JSONArray();
        for (int n = 0; n < 5; n++, i = (i + 1) % list.size()) {
            String[] m = list.get(i);
            body.put(new JSONObject().put("title", m[0]).put("duration", m[1]).put("play_url", m[2]).put("poster", "")
                    .put("start_time", format("yyyy-MM-dd HH:mm:ss", new Date(start * 1000))));
            start += Long.parseLong(m[1]);
        }
        return new JSONObject().put("code", 0).put("body", body).toString();
    }

    /** The categories, each with its items, newest first. */
    static String newsCategories() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>");
        for (Map.Entry<String, String> e : news.entrySet()) {
            sb.append("<group main_id=\"").append(e.getKey()).append("\" title=\"").append(esc(e.getValue())).append("\">");
            sb.append(newsMedia(e.getKey(), null)).append("</group>");
        }
        return sb.append("</result>").toString();
    }

    /** A category's items newer than maxMediaId. */
    static String newsItems(String category, String maxMediaId) {
        if (!news.containsKey(category)) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result/>";
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result>" + newsMedia(category, maxMediaId) + "</result>";
    }

    static String newsMedia(String category, String maxMediaId) {
        StringBuilder sb = new StringBuilder();
        List<String[]> list = items.getOrDefault(category, new ArrayList<>());
        for (int i = list.size() - 1; i >= 0; i--) {
            String[] m = list.get(i);
            if (maxMediaId != null && !maxMediaId.isEmpty() && Long.parseLong(m[0]) <= Long.parseLong(maxMediaId)) {
                continue;
            }
            Date published = new Date(System.currentTimeMillis() - Long.parseLong(m[3]) * 60000L);
            sb.append("<media media_id=\"").append(m[0]).append("\" title=\"").append(esc(m[1]))
                    .append("\" media_url=\"").append(esc(m[2])).append("\" public_time=\"")
                    .append(format("yyyy-MM-dd HH:mm:ss", published)).append("\"/>");
        }
        return sb.toString();
    }

    static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static Date monday() {
        Calendar c = Calendar.getInstance();
        c.setTime(today());
        int dow = c.get(Calendar.DAY_OF_WEEK);
        return addDays(c.getTime(), dow == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dow);
    }

    static Date addDays(Date day, int n) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        c.add(Calendar.DAY_OF_MONTH, n);
        return c.getTime();
    }

    static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }

    static Date parse(String pattern, String text) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }
}
