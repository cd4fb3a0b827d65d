/*
 * Stand-in for the video-on-demand servers that com.solraren.cmedia reads (media.example,
 * media-api.example, api.tvportal.example): the subject pages (labels and filters, then media
 * pages; tiles of media.json's "lists" open the category list of a type, the classes that the
 * group list screen shows with their media pages), the keyword search, the "guess" and topic
 * media, the posters, and the upgrade package; the media detail (its sources, episodes, each
 * playing its own page of the source, and related media), the votes (vote.example,
 * v2.vodservice.example; kept per media, one per logged-in user), the person search by name and
 * type, and the weibo share (v.tvportal.example; kept per media); the catalog
 * that AccountRoutes' favourites and play records of these media draw on.
 * Everything is computed from stubs/data/media/media.json: media are
 * filtered by type (mt), class, area, year and section, searched by their pinyin initials (hzpy),
 * and cut into pages (ps, pn, counted from 0).
 */
package com.solraren.stubs;

import static com.solraren.stubs.StubServer.esc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class MediaRoutes {

    static final String BASE = "http://media.example:8080/uvs/mikan/";
    private static final String[] TYPE_NAMES = {null, "电影", "电视剧", "卡通", "综艺", "纪录片", "", "", "音乐", "", "体育", "教育"};
    /** The lines of a subject page: media flagged hot, new, recommended, and all media of the type. */
    private static final String[][] SECTIONS = {{"hot", "热门"}, {"new", "最新"}, {"rmd", "推荐"}, {"all", "全部"}};

    private MediaRoutes() {
    }

    static void register() {
        StubServer.route("/uvs/mikan/media_subpage", MediaRoutes::subpage);
        StubServer.route("/uvs/mikan/media_classes", r -> StubServer.Reply.xml(classes(r.param("mt"))));
        StubServer.route("/uvs/mikan/media_search", MediaRoutes::search);
        StubServer.route("/service/media_search", MediaRoutes::search);
        StubServer.route("/uvs/uvvInterface/getRelateL", r -> StubServer.Reply.json(body(select(null, null, "rmd", null))));
        StubServer.route("/uvs/mikan/topic_media", r -> StubServer.Reply.json(topicMedia(r.param("tid"))));
        StubServer.route("/uvs/mikan/pic/", r -> known(r.path.substring("/uvs/mikan/pic/".length()).replace(".png", ""))
                ? new StubServer.Reply(200, "image/png", Files.readAllBytes(Paths.get("stubs", "data", "media", "poster.png")))
                : null);
        for (String detail : new String[] {"/api/media_detail", "/api/media_detail_allres",
                "/uvs/mikan/media_detail", "/uvs/mikan/media_detail_allres"}) {
            StubServer.route(detail, r -> StubServer.Reply.xml(detail(r.param("mid"))));
        }
        for (String vote : new String[] {"/service/interface/", "/uvs/uvvInterface/"}) {
            StubServer.route(vote + "addVote", r -> StubServer.Reply.json(addVote(r)));
            StubServer.route(vote + "checkVote", r -> StubServer.Reply.json(checkVote(r)));
        }
        StubServer.route("/uvs/mikan/person_search", r -> StubServer.Reply.xml(person(r.param("name"))));
        StubServer.route("/uvs/mikan/person_media", r -> StubServer.Reply.xml(page(r, personMedia(r.param("name"), r.param("type")), "")));
        StubServer.route("/uvs/weibo/share", MediaRoutes::share);
        StubServer.route("/uvs/software/download", r -> {
            Path apk = Paths.get("stubs", "data", "media", r.param("pkg") + ".apk");
            return r.param("pkg") != null && Files.exists(apk)
                    ? new StubServer.Reply(200, "application/vnd.android.package-archive", Files.readAllBytes(apk)) : null;
        });
    }

    static JSONObject data() throws Exception {
        return new JSONObject(StubServer.data("media/media.json"));
    }

    /** The media item as the app's XML/JSON carries it: picture, template and detail link derived from its id. */
    static String picture(String id) {
        return BASE + "pic/" + id + ".png";
    }

    static String detailLink(String id) {
        return "http://media.example:8080/api/media_detail?mid=" + id;
    }

    static String template(JSONObject m) throws Exception {
        return m.getInt("mt") == 4 ? "com.uniview.variety.detail" : "com.uniview.media.detail";
    }

    private static boolean known(String id) throws Exception {
        JSONObject d = data();
        for (String list : new String[] {"media", "topics"}) {
            JSONArray a = d.getJSONArray(list);
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                if (id.equals(o.optString("media_id", o.optString("tid")))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Media of type mt (any when null) matching the filters given (null = any). */
    private static List<JSONObject> select(String mt, String classId, String section, String hzpy) throws Exception {
        return select(mt, classId, null, null, section, hzpy);
    }

    private static List<JSONObject> select(String mt, String classId, String area, String year, String section, String hzpy)
            throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = data().getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if ((mt == null || mt.equals(String.valueOf(m.getInt("mt"))))
                    && (classId == null || classId.equals(m.getString("class_id")))
                    && (area == null || area.equals(m.getString("area")))
                    && (year == null || year.equals(m.getString("year")))
                    && (section == null || "all".equals(section) || m.optBoolean(section))
                    && (hzpy == null || m.getString("hzpy").startsWith(hzpy.toLowerCase()) || m.getString("title").contains(hzpy))) {
                out.add(m);
            }
        }
        return out;
    }

    private static StubServer.Reply subpage(StubServer.Request r) throws Exception {
        String mt = r.param("mt");
        if (mt == null || !mt.matches("[1-9][0-9]*")) {
            return StubServer.Reply.xml(fail("mt is missing"));
        }
        if (r.param("pn") == null) {
            return StubServer.Reply.xml(labels(mt));
        }
        return StubServer.Reply.xml(page(r, select(mt, r.param("class"), r.param("area"), r.param("year"), r.param("sec"), null),
                TYPE_NAMES[Math.min(Integer.parseInt(mt), TYPE_NAMES.length - 1)]));
    }

    private static StubServer.Reply search(StubServer.Request r) throws Exception {
        String key = r.param("hzpy");
        if (key == null || key.isEmpty()) {
            return StubServer.Reply.xml(fail("no keyword"));
        }
        return StubServer.Reply.xml(page(r, select(null, null, null, key), ""));
    }

    /** First reply of a subject page: one column with a line per section (up to 6 media and a "more" tile), and the filters. */
    private static String labels(String mt) throws Exception {
        StringBuilder x = new StringBuilder(ok());
        x.append("<column").append(attr("title", TYPE_NAMES[Math.min(Integer.parseInt(mt), TYPE_NAMES.length - 1)]))
                .append(attr("template", "")).append(attr("data_link", "")).append(">");
        for (String[] sec : SECTIONS) {
            List<JSONObject> media = select(mt, null, sec[0], null);
            x.append("<section").append(attr("title", sec[1])).append(attr("singleline", "true"))
                    .append(attr("template", "")).append(attr("data_link", "")).append(">");
            for (int i = 0; i < media.size() && i < 6; i++) {
                x.append(media(media.get(i)));
            }
            if (media.size() > 6) {
                x.append(tile("更多" + sec[1], media.get(6), "com.uniview.media.grid", "media_subpage?mt=" + mt + "&sec=" + sec[0] + "&pn=0"));
            }
            JSONArray lists = data().getJSONArray("lists");
            for (int i = 0; i < lists.length(); i++) {
                JSONObject l = lists.getJSONObject(i);
                if (mt.equals(String.valueOf(l.getInt("mt"))) && sec[0].equals(l.getString("sec"))) {
                    x.append(tile(l.getString("title"), media.get(0), "com.uniview.media.list", "media_classes?mt=" + mt));
                }
            }
            x.append("</section>");
        }
        x.append("</column>");
        String base = BASE + "media_subpage?mt=" + mt;
        x.append("<selector").append(attr("title", "类型")).append(attr("data_link", base)).append(">");
        JSONArray classes = data().getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            if (mt.equals(String.valueOf(c.getInt("mt")))) {
                x.append(option(c.getString("title"), "class=" + c.getString("class_id")));
            }
        }
        x.append("</selector><selector").append(attr("title", "地区")).append(attr("data_link", base)).append(">");
        JSONArray areas = data().getJSONArray("areas");
        for (int i = 0; i < areas.length(); i++) {
            x.append(option(areas.getJSONObject(i).getString("title"), "area=" + areas.getJSONObject(i).getString("area")));
        }
        x.append("</selector><selector").append(attr("title", "年份")).append(attr("data_link", base)).append(">");
        List<String> years = new ArrayList<>();
        for (JSONObject m : select(mt, null, null, null)) {
            if (!years.contains(m.getString("year"))) {
                years.add(m.getString("year"));
            }
        }
        years.sort(null);
        for (String y : years) {
            x.append(option(y, "year=" + y));
        }
        return x.append("</selector></result>").toString();
    }

    /** A tile that opens a screen of the template on the link (under BASE), with the poster of a media. */
    private static String tile(String title, JSONObject poster, String template, String link) throws Exception {
        return "<media" + attr("media_id", "") + attr("title", title) + attr("picture", picture(poster.getString("media_id")))
                + attr("template", template) + attr("data_link", BASE + link) + "/>";
    }

    /** The category list of a type (media_classes?mt=): its classes, each linking the pages of its media. */
    private static String classes(String mt) throws Exception {
        StringBuilder x = new StringBuilder(ok());
        JSONArray classes = data().getJSONArray("classes");
        for (int i = 0; i < classes.length(); i++) {
            JSONObject c = classes.getJSONObject(i);
            if (mt.equals(String.valueOf(c.getInt("mt")))) {
                x.append("<item").append(attr("class_id", c.getString("class_id"))).append(attr("title", c.getString("title")))
                        .append(attr("picture", "")).append(attr("template", ""))
                        .append(attr("data_link", BASE + "media_subpage?mt=" + mt + "&class=" + c.getString("class_id"))).append("/>");
            }
        }
        return x.append("</result>").toString();
    }

    /** One page (pn from 0, ps items, 21 by default) of the media. */
    private static String page(StubServer.Request r, List<JSONObject> media, String typeName) throws Exception {
        int ps = number(r.param("ps"), 21);
        int pn = number(r.param("pn"), 0);
        int pages = (media.size() + ps - 1) / ps;
        StringBuilder x = new StringBuilder(ok());
        x.append("<page").append(attr("media_type", typeName)).append(attr("class_type", r.param("class") == null ? "" : r.param("class")))
                .append(attr("pageno", String.valueOf(pn))).append(attr("pagesize", String.valueOf(ps)))
                .append(attr("pages", String.valueOf(pages))).append(attr("totcount", String.valueOf(media.size()))).append("/>");
        for (int i = pn * ps; i < media.size() && i < (pn + 1) * ps; i++) {
            x.append(media(media.get(i)));
        }
        return x.append("</result>").toString();
    }

    private static String topicMedia(String tid) throws Exception {
        List<JSONObject> media = new ArrayList<>();
        for (JSONObject m : select(null, null, null, null)) {
            JSONArray topics = m.getJSONArray("topics");
            for (int i = 0; i < topics.length(); i++) {
                if (topics.getString(i).equals(tid)) {
                    media.add(m);
                }
            }
        }
        return media.isEmpty() ? new JSONObject().put("code", 1).put("message", "no such topic").toString() : body(media);
    }

    /** {code:0, body:[{title, pic_url, id}]} as the guess and topic screens read it. */
    private static String body(List<JSONObject> media) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject m : media) {
            a.put(new JSONObject().put("title", m.getString("title")).put("pic_url", picture(m.getString("media_id")))
                    .put("id", m.getString("media_id")));
        }
        return new JSONObject().put("code", 0).put("message", "").put("body", a).toString();
    }

    private static String media(JSONObject m) throws Exception {
        int mt = m.getInt("mt");
        return "<media" + attr("media_id", m.getString("media_id")) + attr("title", m.getString("title"))
                + attr("picture", picture(m.getString("media_id"))) + attr("template", template(m))
                + attr("data_link", detailLink(m.getString("media_id"))) + attr("new", String.valueOf(m.optBoolean("new")))
                + attr("hot", String.valueOf(m.optBoolean("hot"))) + attr("rmd", String.valueOf(m.optBoolean("rmd")))
                + attr("play_locate", "0") + attr("media_type", mt < TYPE_NAMES.length ? TYPE_NAMES[mt] : "")
                + attr("area", m.getString("area")) + "/>";
    }

    private static String option(String title, String link) {
        return "<option" + attr("title", title) + attr("data_link", link) + "/>";
    }

    static String ok() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><response><is_success>true</is_success><message/></response>";
    }

    static String fail(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><result><response><is_success>false</is_success><message>"
                + esc(message) + "</message></response></result>";
    }

    static String attr(String name, String value) {
        return " " + name + "=\"" + esc(value) + "\"";
    }

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** Votes per media: "up"/"down" counts, and the direction each user voted ("1" up, "0" down). */
    private static final Map<String, int[]> VOTES = new HashMap<>();
    private static final Map<String, Map<String, String>> VOTERS = new HashMap<>();
    /** Weibo shares kept per media (the posted fields). */
    static final Map<String, List<Map<String, String>>> SHARES = new HashMap<>();

    private static JSONObject mediaById(String id) throws Exception {
        JSONArray all = data().getJSONArray("media");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("media_id").equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    private static String titleOf(String list, String key, String value) throws Exception {
        JSONArray a = data().getJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString(key).equals(value)) {
                return a.getJSONObject(i).getString("title");
            }
        }
        return "";
    }

    /** The sources of a media: those of its detail, else the first source of the data. */
    private static JSONArray sources(JSONObject detail) throws Exception {
        return detail != null ? detail.getJSONArray("sources")
                : new JSONArray().put(data().getJSONArray("sources").getJSONObject(0).getString("resource"));
    }

    /** The page a source plays episode n (from 1) of a media from, or null past its pages. */
    private static String sourcePage(String resource, int n) throws Exception {
        JSONArray all = data().getJSONArray("sources");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("resource").equals(resource)) {
                return all.getJSONObject(i).getJSONArray("pages").optString(n - 1, null);
            }
        }
        return null;
    }

    /** The detail of a media: its fields, genres, actors and directors, every source's episodes, and related media of its class. */
    private static String detail(String mid) throws Exception {
        JSONObject m = mid == null ? null : mediaById(mid);
        if (m == null) {
            return fail("数据为空");
        }
        JSONObject d = data().getJSONObject("details").optJSONObject(mid);
        int mt = m.getInt("mt");
        JSONArray sources = sources(d);
        int count = d != null ? d.getInt("episodes") : mt == 1 ? 1 : 3;
        StringBuilder x = new StringBuilder(ok());
        x.append("<detail").append(attr("media_id", mid)).append(attr("media_type", mt < TYPE_NAMES.length ? TYPE_NAMES[mt] : ""))
                .append(attr("title", m.getString("title"))).append(attr("detail_desc", d != null ? d.getString("desc") : ""))
                .append(attr("pic_url", picture(mid))).append(attr("area", titleOf("areas", "area", m.getString("area"))))
                .append(attr("year", m.getString("year"))).append(attr("timelong", mt == 1 ? "5400" : "2700"))
                .append(attr("viewcount", "0")).append(attr("edition", "")).append(attr("resource", sources.getString(0)))
                .append(attr("scores", d != null ? d.getString("scores") : "")).append(attr("detail_url", detailLink(mid))).append(">");
        JSONArray genres = d != null ? d.getJSONArray("genres") : new JSONArray().put(titleOf("classes", "class_id", m.getString("class_id")));
        for (int i = 0; i < genres.length(); i++) {
            x.append("<genre>").append(esc(genres.getString(i))).append("</genre>");
        }
        for (String role : new String[] {"actor", "director"}) {
            JSONArray people = data().getJSONArray("people");
            for (int i = 0; i < people.length(); i++) {
                JSONObject p = people.getJSONObject(i);
                if (p.getJSONArray(role).toString().contains("\"" + mid + "\"")) {
                    // the name stays raw in the link: the detail screens encode it on click
                    x.append("<").append(role).append(attr("name", p.getString("name")))
                            .append(attr("data_link", BASE + "person_search?name=" + p.getString("name"))).append("/>");
                }
            }
        }
        x.append("</detail>");
        for (int s = 0; s < sources.length(); s++) {
            for (int e = 1; e <= count; e++) {
                String page = sourcePage(sources.getString(s), e);
                if (page == null) {
                    break;
                }
                x.append("<episode").append(attr("id", mid + "_" + s + "_" + e))
                        .append(attr("title", mt == 1 ? m.getString("title") : m.getString("title") + " 第" + e + "集"))
                        .append(attr("play_url", page)).append(attr("desc", "")).append(attr("viewcount", "0"))
                        .append(attr("timelong", mt == 1 ? "5400" : "2700")).append(attr("year", m.getString("year")))
                        .append(attr("play_locate", "0")).append(attr("edition", "")).append(attr("resource", sources.getString(s)))
                        .append("/>");
            }
        }
        x.append("<related>");
        int related = 0;
        for (JSONObject o : select(null, m.getString("class_id"), null, null)) {
            if (!o.getString("media_id").equals(mid) && related++ < 7) {
                x.append(media(o));
            }
        }
        return x.append("</related></result>").toString();
    }

    /** Resource ids as the app numbers the sources (AppUtils.getResourceName); favourites and records carry them. */
    private static final List<String> RESOURCE_IDS = Arrays.asList("其他", "奇艺", "CNTV", "优酷", "土豆", "搜狐",
            "电影网", "风行网", "TV189", "腾讯", "PPS", "华数", "56网", "PPTV", "乐视");

    /**
     * For AccountRoutes' favourites and records: a media of this catalog as {id, title, type, area, version, pic,
     * episodes} and its episode with the detail's id (mid_source_n; the first when only the media is given), or null.
     */
    static JSONObject[] accountMedia(String mediaId, String episodeId) throws Exception {
        String[] e = episodeId == null ? new String[] {mediaId, "0", "1"} : episodeId.split("_");
        JSONObject m = e.length == 3 && e[0] != null ? mediaById(e[0]) : null;
        if (m == null) {
            return null;
        }
        JSONObject d = data().getJSONObject("details").optJSONObject(e[0]);
        int mt = m.getInt("mt");
        JSONArray sources = sources(d);
        int count = d != null ? d.getInt("episodes") : mt == 1 ? 1 : 3;
        int s = number(e[1], -1);
        int n = number(e[2], 0);
        if (s < 0 || s >= sources.length() || n < 1 || n > count) {
            return null;
        }
        String page = sourcePage(sources.getString(s), n);
        JSONObject episode = new JSONObject().put("id", e[0] + "_" + s + "_" + n)
                .put("title", mt == 1 ? m.getString("title") : m.getString("title") + " 第" + n + "集")
                .put("resource", String.valueOf(RESOURCE_IDS.indexOf(sources.getString(s)))).put("url", page);
        JSONObject media = new JSONObject().put("id", e[0]).put("title", m.getString("title")).put("type", String.valueOf(mt))
                .put("area", m.getString("area")).put("version", "1").put("pic", picture(e[0]))
                .put("episodes", new JSONArray().put(episode));
        return new JSONObject[] {media, episode};
    }

    /** addVote?vt=true|false&mid=&stbid=: one vote per user and media; 403 while no user is logged in on the box. */
    private static synchronized String addVote(StubServer.Request r) throws Exception {
        String user = AccountRoutes.boundUser(r.param("stbid") == null ? "" : r.param("stbid"));
        String mid = r.param("mid");
        if (user == null) {
            return new JSONObject().put("code", 403).put("message", "请先登录").toString();
        }
        if (mid == null || mediaById(mid) == null) {
            return new JSONObject().put("code", 1).put("message", "无此影片").toString();
        }
        Map<String, String> voters = VOTERS.computeIfAbsent(mid, k -> new HashMap<>());
        if (voters.containsKey(user)) {
            return new JSONObject().put("code", 2).put("message", "已投票").toString();
        }
        boolean up = "true".equals(r.param("vt"));
        voters.put(user, up ? "1" : "0");
        int[] votes = VOTES.computeIfAbsent(mid, k -> new int[2]);
        votes[up ? 0 : 1]++;
        return new JSONObject().put("code", 0).put("message", "")
                .put("body", new JSONObject().put("up", votes[0]).put("down", votes[1])).toString();
    }

    /** checkVote?mid=&stbid=: result 1 and vt (1 up) when this box's user has voted, with the counts. */
    private static synchronized String checkVote(StubServer.Request r) throws Exception {
        String user = AccountRoutes.boundUser(r.param("stbid") == null ? "" : r.param("stbid"));
        if (user == null) {
            return new JSONObject().put("code", 403).put("message", "请先登录").toString();
        }
        String vt = VOTERS.getOrDefault(r.param("mid"), new HashMap<>()).get(user);
        int[] votes = VOTES.getOrDefault(r.param("mid"), new int[2]);
        JSONObject body = new JSONObject().put("result", vt == null ? 0 : 1).put("vt", vt == null ? 0 : Integer.parseInt(vt))
                .put("voteCount", new JSONObject().put("up", votes[0]).put("down", votes[1]));
        return new JSONObject().put("code", 0).put("message", "").put("body", body).toString();
    }

    private static List<JSONObject> personMedia(String name, String role) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray people = data().getJSONArray("people");
        for (int i = 0; i < people.length(); i++) {
            JSONObject p = people.getJSONObject(i);
            if (p.getString("name").equals(name) && p.has(role)) {
                JSONArray ids = p.getJSONArray(role);
                for (int j = 0; j < ids.length(); j++) {
                    out.add(mediaById(ids.getString(j)));
                }
            }
        }
        return out;
    }

    /** person_search?name=: the person with a type (演员, 导演) per role they have media in. */
    private static String person(String name) throws Exception {
        List<JSONObject> acted = personMedia(name, "actor");
        List<JSONObject> directed = personMedia(name, "director");
        if (acted.isEmpty() && directed.isEmpty()) {
            return fail("数据为空");
        }
        String encoded = URLEncoder.encode(name, "UTF-8");
        StringBuilder x = new StringBuilder(ok());
        x.append("<person").append(attr("name", name)).append(attr("data_link", BASE + "person_search?name=" + encoded)).append(">");
        String[][] roles = {{"actor", "演员"}, {"director", "导演"}};
        for (String[] role : roles) {
            List<JSONObject> media = "actor".equals(role[0]) ? acted : directed;
            if (!media.isEmpty()) {
                x.append("<type").append(attr("person_type", role[1]))
                        .append(attr("data_link", BASE + "person_media?name=" + encoded + "&type=" + role[0])).append(">");
                for (JSONObject m : media) {
                    x.append(media(m));
                }
                x.append("</type>");
            }
        }
        return x.append("</person></result>").toString();
    }

    /** POST wid, mid, uid, comment, score, wtype, stbid: kept with the media; 400 without a known media or weibo id. */
    private static synchronized StubServer.Reply share(StubServer.Request r) throws Exception {
        String mid = r.param("mid");
        if (!"POST".equals(r.method) || mid == null || mediaById(mid) == null || r.param("wid") == null || r.param("wid").isEmpty()) {
            return new StubServer.Reply(400, "application/json",
                    new JSONObject().put("code", 1).put("message", "参数错误").toString().getBytes(StandardCharsets.UTF_8));
        }
        SHARES.computeIfAbsent(mid, k -> new ArrayList<>()).add(new HashMap<>(r.params));
        return StubServer.Reply.json(new JSONObject().put("code", 0).put("message", "")
                .put("body", new JSONObject().put("shares", SHARES.get(mid).size())).toString());
    }
}
