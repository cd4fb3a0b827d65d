/*
 * Stand-in for the account servers that com.solraren.accountsys talks to (api.example,
 * v2.media.example and v2.tvservice.example under /uvs/uvvInterface/): users of
 * stubs/data/account/users.json (and those registered) bind a box (stbid) by name and password;
 * the bound user's info, favourites, play records and schedules are kept per user and returned
 * (a user of users.json starts from the ones it gives him).
 * The portal's register page (v2.tvportal.example:7070/user?actionType=register) adds a user too;
 * its bind page (actionType=bind) binds the box that was given a bind code (getQrString, kept for
 * the ten minutes the bind screen counts down) to the user named with it.
 * Media of favourites and records are looked up in media.json and then in MediaRoutes' catalog, custom
 * live data in customlive.json.
 * Also stands in for the outside ip lookups of supportservice.LocalService and CustomLiveLoader
 * (int.dpool.sina.com.cn, ip.taobao.com): the caller's address is looked up in places.txt.
 */
package com.solraren.stubs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountRoutes {

    private static final String P = "/uvs/uvvInterface/";
    private static final Map<String, JSONObject> USERS = new HashMap<>();
    /** stbid → name of the user bound to the box. */
    private static final Map<String, String> BOXES = new HashMap<>();
    /** "favorites"/"records"/"schedules" + ':' + user name → that user's items. */
    private static final Map<String, List<JSONObject>> ITEMS = new HashMap<>();
    /** bind code → {stbid of the box that asked for it, the time it expires}. */
    private static final Map<String, Object[]> CODES = new HashMap<>();
    private static int nextId = 1;

    private AccountRoutes() {
    }

    interface Plain {
        String run(StubServer.Request r) throws Exception;
    }

    interface Action {
        String run(StubServer.Request r, String user) throws Exception;
    }

    static void register() {
        plain("bindingBox", r -> bind(r.param("uid"), r.param("passwd"), stb(r)));
        plain("register", AccountRoutes::register);
        // the portal pages a phone opens: the register screen's QR code (userName=, passwd=), and
        // the bind page with the code the bind screen shows (code=, userName=, passwd=)
        json("/user", r -> "register".equals(r.param("actionType")) ? register(r)
                : "bind".equals(r.param("actionType")) ? bindByCode(r) : reply(-1, "不支持的操作", null));
        // a fresh 12-digit bind code: the bind screen shows it as text ("1234 56789012") and as a QR code
        plain("getQrString", r -> {
            String code = String.format("%012d", (new Random().nextLong() >>> 1) % 1000000000000L);
            CODES.put(code, new Object[] {stb(r), System.currentTimeMillis() + 600000L});
            return reply(0, "", new JSONObject().put("qrStr", code));
        });
        plain("unbindingBox", r -> BOXES.remove(stb(r)) == null ? reply(-1, "未绑定", null) : reply(0, "解绑成功", null));
        user("getUserInfo", (r, u) -> reply(0, "", profile(u)));
        user("getFavorites", (r, u) -> reply(0, "", new JSONArray(items("favorites", u))));
        user("addFavorite", (r, u) -> addFavorite(r.params, u));
        user("removeFavorite", (r, u) -> remove("favorites", u, r.param("fid")));
        user("getRecords", (r, u) -> reply(0, "", new JSONArray(items("records", u))));
        user("addRecord", (r, u) -> addRecord(r.params, u));
        user("removeRecord", (r, u) -> remove("records", u, r.param("rid")));
        user("getSchedules", (r, u) -> reply(0, "", new JSONArray(items("schedules", u))));
        user("addSchedule", (r, u) -> addSchedule(r.params, u));
        user("removeSchedule", (r, u) -> remove("schedules", u, r.param("id")));
        plain("getCustomLive", r -> reply(0, "", new JSONObject(StubServer.data("account/customlive.json")).getJSONArray("channels")));
        plain("getCustomLiveOrder", r -> {
            JSONObject orders = new JSONObject(StubServer.data("account/customlive.json")).getJSONObject("orders");
            String province = r.param("province");
            return province != null && orders.has(province) ? reply(0, "", orders.getJSONArray(province)) : reply(-1, "无此地区", null);
        });
        StubServer.route("/uvs/head/", r -> new StubServer.Reply(200, "image/png",
                Files.readAllBytes(Paths.get("stubs", "data", "account", "head.png"))));
        json("/iplookup/iplookup.php", r -> {
            String[] place = place(r.remoteAddress);
            return place == null ? "{\"ret\":-1}"
                    : new JSONObject().put("ret", 1).put("country", place[0]).put("province", place[1]).put("city", place[2]).toString();
        });
        json("/service/getIpInfo.php", r -> {
            String[] place = place(r.param("ip") == null ? "" : r.param("ip"));
            return place == null ? "{\"code\":\"1\",\"data\":\"invalid ip\"}"
                    : new JSONObject().put("code", "0").put("data", new JSONObject().put("ip", r.param("ip")).put("country", place[0])
                            .put("region", place[1]).put("city", place[2]).put("county", place[3]).put("isp", place[4])).toString();
        });
    }

    private static void plain(String name, Plain action) {
        json(P + name, action);
    }

    private static void json(String path, Plain action) {
        StubServer.route(path, r -> {
            synchronized (AccountRoutes.class) {
                return StubServer.Reply.json(action.run(r));
            }
        });
    }

    /** A call for the user bound to the request's box; a box without a user gets code -1. */
    private static void user(String name, Action action) {
        plain(name, r -> {
            String user = BOXES.get(stb(r));
            return user == null ? reply(-1, "未绑定", null) : action.run(r, user);
        });
    }

    /** The user bound to a box, or null (the votes of MediaRoutes need a logged-in user). */
    static synchronized String boundUser(String stbid) {
        return BOXES.get(stbid);
    }

    private static String stb(StubServer.Request r) {
        return r.param("stbid") == null ? "" : r.param("stbid");
    }

    private static String reply(int code, String message, Object body) throws JSONException {
        return new JSONObject().put("code", code).put("message", message).put("body", body == null ? JSONObject.NULL : body).toString();
    }

    private static JSONObject profile(String user) throws Exception {
        if (USERS.isEmpty()) {
            JSONArray all = new JSONArray(StubServer.data("account/users.json"));
            for (int i = 0; i < all.length(); i++) {
                USERS.put(all.getJSONObject(i).getString("userName"), all.getJSONObject(i));
                own(all.getJSONObject(i));
            }
        }
        return USERS.get(user);
    }

    /** The favourites, records and schedules users.json gives a user (out of his profile), added as his box adds them. */
    private static void own(JSONObject user) throws Exception {
        String name = user.getString("userName");
        for (String kind : new String[] {"favorites", "records", "schedules"}) {
            JSONArray list = (JSONArray) user.remove(kind);
            for (int i = 0; list != null && i < list.length(); i++) {
                Map<String, String> p = new HashMap<>();
                for (Iterator<String> keys = list.getJSONObject(i).keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    p.put(key, list.getJSONObject(i).getString(key));
                }
                if ("favorites".equals(kind)) {
                    addFavorite(p, name);
                } else if ("records".equals(kind)) {
                    addRecord(p, name);
                } else {
                    addSchedule(p, name);
                }
            }
        }
    }

    private static String bind(String name, String password, String stbid) throws Exception {
        if (name == null || name.isEmpty()) {
            return reply(-1, "用户名不能为空", null);
        }
        JSONObject user = profile(name);
        if (user == null) {
            return reply(-3, "用户不存在", null);
        }
        if (!user.getString("passWord").equals(password)) {
            return reply(-4, "密码错误", null);
        }
        if (name.equals(BOXES.put(stbid, name))) {
            return reply(-2, "已绑定", null);
        }
        return reply(0, "绑定成功", null);
    }

    /** Binds the box that was given the code, while the code lasts, to the user named with it. */
    private static String bindByCode(StubServer.Request r) throws Exception {
        CODES.values().removeIf(box -> (long) box[1] < System.currentTimeMillis());
        Object[] box = CODES.get(r.param("code"));
        return box == null ? reply(-6, "绑定码无效或已过期", null) : bind(r.param("userName"), r.param("passwd"), (String) box[0]);
    }

    private static String register(StubServer.Request r) throws Exception {
        String name = r.param("username") != null ? r.param("username") : r.param("userName");
        String password = r.param("passwd");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return reply(-1, "用户名和密码不能为空", null);
        }
        if (profile(name) != null) {
            return reply(-5, "用户已存在", null);
        }
        JSONObject user = new JSONObject(profile("alice").toString());
        for (Iterator<String> keys = new JSONObject(user.toString()).keys(); keys.hasNext(); ) {
            user.put(keys.next(), "");
        }
        USERS.put(name, user.put("id", String.valueOf(20000 + USERS.size())).put("userName", name).put("passWord", password)
                .put("registerSource", "box"));
        return reply(0, "注册成功", null);
    }

    private static List<JSONObject> items(String kind, String user) {
        return ITEMS.computeIfAbsent(kind + ":" + user, k -> new ArrayList<>());
    }

    /** Removes the items whose ids are listed (comma separated), or all of them when none is. */
    private static String remove(String kind, String user, String ids) throws JSONException {
        List<JSONObject> list = items(kind, user);
        if (ids == null || ids.isEmpty()) {
            list.clear();
        } else if (!list.removeIf(item -> Arrays.asList(ids.split(",")).contains(item.optString("id")))) {
            return reply(-1, "不存在", null);
        }
        return reply(0, "删除成功", null);
    }

    /** The media holding the episode (or with the id) asked for, and that episode; null if none. */
    private static JSONObject[] media(String mediaId, String episodeId) throws Exception {
        JSONArray all = new JSONArray(StubServer.data("account/media.json"));
        for (int i = 0; i < all.length(); i++) {
            JSONObject media = all.getJSONObject(i);
            JSONArray episodes = media.getJSONArray("episodes");
            for (int j = 0; j < episodes.length(); j++) {
                JSONObject episode = episodes.getJSONObject(j);
                if (episode.getString("id").equals(episodeId) || (episodeId == null && media.getString("id").equals(mediaId))) {
                    return new JSONObject[] {media, episode};
                }
            }
        }
        // the rest of the video-on-demand catalog, with the episode ids of its detail replies
        return MediaRoutes.accountMedia(mediaId, episodeId);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String addFavorite(Map<String, String> p, String user) throws Exception {
        JSONObject[] found = media(p.get("mediaId"), p.get("episodeId"));
        if (found == null) {
            return reply(-1, "无此节目", null);
        }
        JSONObject favorite = new JSONObject().put("id", String.valueOf(nextId++)).put("media_id", found[0].getString("id"))
                .put("media_type_id", found[0].getString("type")).put("area_id", found[0].getString("area"))
                .put("create_date", now()).put("media_title", found[0].getString("title"))
                .put("pic_url", found[0].getString("pic")).put("version", found[0].getString("version"));
        if (p.get("episodeId") != null) {
            favorite.put("episode_id", found[1].getString("id")).put("episode_title", found[1].getString("title"))
                    .put("resource_id", found[1].getString("resource")).put("play_url", found[1].getString("url"));
        }
        items("favorites", user).add(favorite);
        return reply(0, "收藏成功", null);
    }

    /** One record per episode: playing it again moves its record to the front with the new position. */
    private static String addRecord(Map<String, String> p, String user) throws Exception {
        String episodeId = p.get("episodeId");
        JSONObject[] found = episodeId == null ? null : media(null, episodeId);
        if (found == null) {
            return reply(-1, "无此节目", null);
        }
        List<JSONObject> list = items("records", user);
        list.removeIf(item -> item.optString("episode_id").equals(episodeId));
        list.add(0, new JSONObject().put("id", String.valueOf(nextId++)).put("mid", found[0].getString("id"))
                .put("media_type_id", found[0].getString("type")).put("create_date", now()).put("episode_id", episodeId)
                .put("media_title", found[0].getString("title")).put("episode_title", found[1].getString("title"))
                .put("pic_url", found[0].getString("pic")).put("play_url", found[1].getString("url"))
                .put("play_locate", Long.parseLong(p.get("playLocate"))).put("timelong", p.get("timelong"))
                .put("resource_id", found[1].getString("resource")));
        return reply(0, "添加成功", null);
    }

    private static String addSchedule(Map<String, String> p, String user) throws Exception {
        JSONObject schedule = new JSONObject().put("id", String.valueOf(nextId++)).put("title", p.get("title"))
                .put("execute_date", p.get("executeDate")).put("description", p.get("description"))
                .put("directive", p.get("directive"));
        for (Iterator<String> keys = schedule.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (schedule.optString(key).isEmpty()) {
                return reply(-1, "缺少参数 " + key, null);
            }
        }
        items("schedules", user).add(schedule);
        return reply(0, "添加成功", schedule);
    }

    /** country, province, city, county, isp of the longest listed prefix of the address; null if none. */
    private static String[] place(String ip) throws IOException {
        String[] best = null;
        int length = -1;
        for (String line : StubServer.data("account/places.txt").split("\n")) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 6 && !parts[0].startsWith("#") && ip.startsWith(parts[0]) && parts[0].length() > length) {
                length = parts[0].length();
                best = Arrays.copyOfRange(parts, 1, 6);
            }
        }
        if (best != null) {
            best[3] = best[3].equals("-") ? "" : best[3];
        }
        return best;
    }
}
