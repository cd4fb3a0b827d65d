/*
 * Stand-in for the video sites whose play pages com.solraren.video resolves (youku, iqiyi, qq,
 * sina, sohu, pps, tudou, cntv, funshion, m1905, tv189, pan.baidu, 56, the parser service
 * parser.example and flvcd) and for the file host vod.example that serves their streams: the
 * play pages and the API replies each resolver reads, built from stubs/data/video/videos.txt
 * (page URL, the site's id for it, its stream files, whether flvcd lists it).
 */
package com.solraren.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public final class VideoRoutes {

    static final String FILES = "http://vod.example/videofile/";

    /** page URL, id, stream files[, "flvcd"] */
    static final List<String[]> videos = new ArrayList<>();

    private VideoRoutes() {
    }

    static void register() {
        try {
            for (String line : StubServer.data("video/videos.txt").split("\n")) {
                if (!line.startsWith("#") && line.trim().length() > 0) {
                    videos.add(line.trim().split("\t"));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String[] v : videos) {
            String page = v[0].replaceFirst("\\?.*", "");
            StubServer.route(page.substring(page.indexOf('/', 7)), r -> page(r, page, v));
        }
        StubServer.route("/videofile/", r -> file(r.path.substring("/videofile/".length()), r.param("info") != null));
        StubServer.route("/player/getPlayList/VideoIDS/", r -> youkuPlayList(byId(r.path.split("/")[4])));
        StubServer.route("/player/getFlvPath/", r -> file(r.param("K"), false));
        StubServer.route("/layout/ipad2_2/play", r -> youkuLayout(byId(r.param("id"))));
        StubServer.route("/qmt/", r -> qiyiQmt(byId(r.path.split("/")[2])));
        StubServer.route("/mus/", r -> qiyiM3u(byId(r.path.split("/")[2])));
        StubServer.route("/getinfo", r -> qqInfo(byId(r.param("vids"))));
        StubServer.route("/getkey", r -> qqKey(byId(r.param("vid")), r.param("filename")));
        StubServer.route("/v_play.php", r -> sinaPlay(byId(r.param("vid"))));
        StubServer.route("/api/view.action", r -> sohuView(r.param("subjectId")));
        StubServer.route("/get_play_url_cdn.php", r -> ppsCdn(byId(r.param("sid"))));
        StubServer.route("/v.action", r -> tudouAction(byId(r.param("it"))));
        StubServer.route("/api/getHttpVideoInfo.do", r -> cntvInfo(byId(r.param("pid"))));
        StubServer.route("/media/", r -> funshionMedia(byId(r.param("mid"))));
        StubServer.route("/profile/vod/", r -> m1905Profile(byId(r.path.replaceFirst(".*/(.*)_1\\.xml$", "$1"))));
        StubServer.route("/program/getVideoPlayInfo2", r -> tv189Info(byId(r.param("pid"))));
        StubServer.route("/h5json/", r -> json56(byId(r.path.split("/")[2])));
        StubServer.route("/urlparser/parser", r -> parser(byPage(r.param("requestUrl")), r.param("definition")));
        StubServer.route("/parse.php", r -> flvcd(byPage(r.param("kw"))));
    }

    static String[] byId(String id) {
        for (String[] v : videos) {
            if (v[1].equals(id)) {
                return v;
            }
        }
        return null;
    }

    static String[] byPage(String page) {
        for (String[] v : videos) {
            if (v[0].equals(page)) {
                return v;
            }
        }
        return null;
    }

    static List<String> streams(String[] v) {
        List<String> urls = new ArrayList<>();
        for (String name : v[2].split(",")) {
            urls.add(FILES + name);
        }
        return urls;
    }

    static String jsonList(List<String> items) {
        return items.isEmpty() ? "[]" : "[\"" + String.join("\",\"", items) + "\"]";
    }

    /** The play page, with the id written where the site's page script has it. */
    static StubServer.Reply page(StubServer.Request r, String page, String[] v) {
        if (!page.startsWith("http://" + r.host + "/")) {
            return null;
        }
        String id = v[1];
        String script;
        if (r.host.endsWith("iqiyi.com")) {
            script = "var info={\"pid\":\"1\",\"ptype\":\"1\",\"videoId\":\"" + id + "\",\"tvId\":\"" + id + "\"};";
        } else if (r.host.endsWith("sina.com.cn")) {
            script = "var $SCOPE = {video:{ vid:'" + id + "', title:'" + id + "', uid:'1', channel:'vod', " + " ".repeat(100) + "}};";
        } else if (r.host.endsWith("tudou.com") && page.contains("/albumplay/")) {
            script = "var pageConfig = {iid:'" + id + "', vcode:'" + id + "'};";
        } else if (r.host.endsWith("tudou.com")) {
            script = "var iid = " + id + ", title = '" + id + "';";
        } else if (r.host.endsWith("cntv.cn")) {
            script = "var fo = {videoCenterId:'" + id + "', isLogin:false};";
        } else if (r.host.equals("pan.baidu.com")) {
            script = "disk.util.ViewShareUtils.viewShareData=\"{\\\"fs_id\\\":\\\"" + id + "\\\",\\\"dlink\\\":\\\""
                    + streams(v).get(0).replace("/", "\\\\/") + "\\\"}\";";
        } else if (r.host.endsWith("56.com")) {
            script = "var _oFlv_o = {\"id\":\"" + id + "\"};";
        } else if (r.host.endsWith("qq.com")) {
            script = "var VIDEO_INFO = {vid:\"" + id + "\", title:\"" + id + "\"};";
        } else {
            script = "var vid = \"" + id + "\";";
        }
        return StubServer.Reply.text("text/html", "<html><head><title>" + id + "</title><script>" + script
                + "</script></head><body></body></html>");
    }

    /** A stream file (its name as a stand-in body), or with ?info= its segment list (pps). */
    static StubServer.Reply file(String name, boolean info) {
        for (String[] v : videos) {
            if (Arrays.asList(v[2].split(",")).contains(name)) {
                byte[] body = ("stream " + name + "\n").getBytes(StandardCharsets.UTF_8);
                if (info) {
                    return StubServer.Reply.xml("<segs><seg no=\"0\" time=\"60\" size=\"" + body.length + "\"/></segs>");
                }
                return new StubServer.Reply(200, name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp4", body);
            }
        }
        return null;
    }

    /** youku getPlayList: the file id is sent as indexes into an alphabet shuffled by the seed; the files in two definitions (flv, mp4). */
    static StubServer.Reply youkuPlayList(String[] v) {
        if (v == null) {
            return null;
        }
        long seed = Math.abs(v[1].hashCode()) % 65536;
        StringBuilder source = new StringBuilder("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ/\\:._-1234567890");
        StringBuilder mixed = new StringBuilder();
        for (long s = seed; source.length() > 0; ) {
            s = (s * 211 + 30031) % 65536;
            int index = (int) (s * source.length() / 65536);
            mixed.append(source.charAt(index));
            source.deleteCharAt(index);
        }
        StringBuilder ids = new StringBuilder();
        for (char c : ("0300010000" + v[1]).toCharArray()) {
            ids.append(mixed.indexOf(String.valueOf(c))).append('*');
        }
        StringBuilder segs = new StringBuilder();
        String[] names = v[2].split(",");
        for (int i = 0; i < names.length; i++) {
            segs.append(i == 0 ? "" : ",").append("{\"no\":\"").append(i).append("\",\"seconds\":\"60\",\"k\":\"")
                    .append(names[i]).append("\"}");
        }
        return StubServer.Reply.json("{\"data\":[{\"seed\":" + seed + ",\"vidEncoded\":\"" + v[1]
                + "\",\"streamfileids\":{\"flv\":\"" + ids + "\",\"mp4\":\"" + ids + "\"},\"segs\":{\"flv\":[" + segs + "],\"mp4\":[" + segs + "]}}]}");
    }

    static StubServer.Reply qiyiQmt(String[] v) {
        return v == null ? null : StubServer.Reply.json("{\"data\":{\"tvid\":\"" + v[1] + "\",\"mpl\":[{\"vd\":\"2\",\"m3u\":\"http://cache.m.iqiyi.com/mus/"
                + v[1] + "/2.m3u8\"}]}}");
    }

    static StubServer.Reply qiyiM3u(String[] v) {
        if (v == null) {
            return null;
        }
        StringBuilder m3u = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:60\n");
        for (String url : streams(v)) {
            m3u.append("#EXTINF:60,\n").append(url).append('\n');
        }
        return StubServer.Reply.text("application/vnd.apple.mpegurl", m3u + "#EXT-X-ENDLIST\n");
    }

    static StubServer.Reply qqInfo(String[] v) {
        return v == null ? null : StubServer.Reply.text("text/plain", "QZOutputJson={\"vl\":{\"cnt\":1,\"vi\":[{\"vid\":\"" + v[1]
                + "\",\"td\":\"60.0\",\"ul\":{\"ui\":[{\"url\":\"" + FILES + "\"}]}}]}};");
    }

    /** The key is issued for the file name the info reply implies. */
    static StubServer.Reply qqKey(String[] v, String filename) {
        if (v == null || !v[2].split(",")[0].equals(filename)) {
            return null;
        }
        return StubServer.Reply.text("text/plain", "QZOutputJson={\"key\":\"" + Integer.toHexString(filename.hashCode())
                + "\",\"level\":\"0\"};");
    }

    static StubServer.Reply sinaPlay(String[] v) {
        if (v == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<video><result>suee</result><timelength>" + 60000 * v[2].split(",").length + "</timelength>");
        for (String url : streams(v)) {
            xml.append("<durl><order>1</order><length>60000</length><url>").append(url).append("</url></durl>");
        }
        return StubServer.Reply.xml(xml + "</video>");
    }

    /** The episodes of a subject (the videos whose page names it). */
    static StubServer.Reply sohuView(String subjectId) {
        StringBuilder details = new StringBuilder();
        for (String[] v : videos) {
            if (v[0].contains("subjectid=" + subjectId)) {
                details.append(details.length() == 0 ? "" : ",").append("{\"playId\":\"").append(v[1])
                        .append("\",\"url\":\"").append(streams(v).get(0)).append("\"}");
            }
        }
        return details.length() == 0 ? null : StubServer.Reply.json("{\"status\":200,\"details\":[" + details + "]}");
    }

    /** youku's layout API (a tudou album page's vcode): the stream in four formats, each named in its type parameter. */
    static StubServer.Reply youkuLayout(String[] v) {
        if (v == null) {
            return null;
        }
        StringBuilder results = new StringBuilder();
        for (String type : new String[] {"flvhd", "mp4", "hd2", "3gphd"}) {
            results.append(results.length() == 0 ? "" : ",").append("\"").append(type).append("\":[{\"url\":\"")
                    .append(streams(v).get(0)).append("?type=").append(type).append("\"}]");
        }
        return StubServer.Reply.json("{\"results\":{" + results + "}}");
    }

    static StubServer.Reply ppsCdn(String[] v) {
        return v == null ? null : StubServer.Reply.text("text/plain", streams(v).get(0) + "?sid=" + v[1]);
    }

    static StubServer.Reply tudouAction(String[] v) {
        return v == null ? null : StubServer.Reply.xml("<v><a tm=\"60000\"><f brt=\"2\">" + streams(v).get(0) + "</f></a></v>");
    }

    static StubServer.Reply cntvInfo(String[] v) {
        return v == null ? null : StubServer.Reply.json("{\"ack\":\"yes\",\"hls_url\":\"" + streams(v).get(0) + "\"}");
    }

    static StubServer.Reply funshionMedia(String[] v) {
        return v == null ? null : StubServer.Reply.json("{\"data\":{\"pinfos\":{\"fsps\":[{\"number\":\"1\",\"purl\":\""
                + streams(v).get(0) + "\"}]}}}");
    }

    static StubServer.Reply m1905Profile(String[] v) {
        return v == null ? null : StubServer.Reply.xml("<playlist><item url=\"" + streams(v).get(0) + "\" bkurl=\"\"/></playlist>");
    }

    /** The last path segment of the address is Base64 of "/" and the file name. */
    static StubServer.Reply tv189Info(String[] v) {
        if (v == null) {
            return null;
        }
        String name = Base64.getEncoder().encodeToString(("/" + v[2].split(",")[0]).getBytes(StandardCharsets.UTF_8));
        return StubServer.Reply.xml("<root><url cr=\"450P\" tm=\"60\">" + FILES.substring(0, FILES.length() - 1) + "/" + name + "</url></root>");
    }

    static StubServer.Reply json56(String[] v) {
        return v == null ? null : StubServer.Reply.text("text/javascript", "jsonp_dfInfo({\"df\":[{\"type\":\"qvga\",\"url\":\""
                + streams(v).get(0) + "\"}]})");
    }

    /** The remote parser answers the definition asked for. */
    static StubServer.Reply parser(String[] v, String definition) {
        if (v == null) {
            return null;
        }
        List<String> none = new ArrayList<>();
        return StubServer.Reply.json("{\"sd\":" + jsonList("sd".equals(definition) ? streams(v) : none)
                + ",\"hd\":" + jsonList("hd".equals(definition) ? streams(v) : none)
                + ",\"shd\":" + jsonList("shd".equals(definition) ? streams(v) : none) + "}");
    }

    /** flvcd's parse page: the hidden "inf" input lists the streams of a known page. */
    static StubServer.Reply flvcd(String[] v) {
        String form = v == null || v.length < 4 ? "<p>no video found</p>"
                : "<input type=\"hidden\" name=\"inf\" value=\"" + String.join("|", streams(v)) + "\">";
        return StubServer.Reply.text("text/html", "<html><body><form>" + form + "</form></body></html>");
    }
}
