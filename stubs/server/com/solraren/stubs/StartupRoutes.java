/*
 * Stand-in for the servers tv.ActivityStartup and the home page call at the start: the box id
 * allocation, register, login and token check of the set-top-box service (api.tvvendor.example
 * /uvs/stbInfo/), its server time (timeserver.example), the home page's ranking (api.example
 * /uvs/mikan/hot_media) and the upgrade check (/uvs/software/upgrade_check).
 * Ids are allocated per MAC; register gives each box an RSA key and a token encrypted with the
 * private key (the scheme common.CryptoUtils reverses); the token check accepts only the token
 * issued to the box and then issues its login token. Data: stubs/data/tv/startup.json and the
 * media of stubs/data/media/media.json.
 */
package com.solraren.stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartupRoutes {

    private static final String STB = "/uvs/stbInfo/";
    private static final Map<String, String> IDS = new HashMap<>();          // mac -> stbid
    private static final Map<String, KeyPair> KEYS = new HashMap<>();        // stbid -> key of its register
    private static final Map<String, String> TOKENS = new HashMap<>();       // stbid -> token given at register
    private static final Map<String, String> LOGINS = new HashMap<>();       // stbid -> login token
    private static final SecureRandom RANDOM = new SecureRandom();

    private StartupRoutes() {
    }

    static void register() {
        route(STB + "stb_alloc", r -> StubServer.Reply.json(alloc(r.param("ask"))));
        route(STB + "register", r -> StubServer.Reply.xml(register(r.param("stbid"))));
        route(STB + "check_token", r -> StubServer.Reply.xml(checkToken(r.param("stbid"), r.param("checktoken"))));
        route(STB + "login", r -> StubServer.Reply.xml(login(r.param("stbid"), r.param("token"))));
        route(STB + "server_time", r -> StubServer.Reply.text("text/plain",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        route("/uvs/mikan/hot_media", r -> StubServer.Reply.xml(ranking()));
        route("/uvs/software/upgrade_check", r -> StubServer.Reply.xml(upgrade(r.param("pkg"))));
    }

    private static void route(String path, StubServer.Route route) {
        StubServer.route(path, r -> {
            synchronized (StartupRoutes.class) {
                return route.serve(r);
            }
        });
    }

    private static JSONObject data() throws Exception {
        return new JSONObject(StubServer.data("tv/startup.json"));
    }

    /** ask = hex of the Base64 of "mac=..&from=.." (AppSettings.encodeMacParam); the id goes back the same way. */
    static String alloc(String ask) throws Exception {
        String mac = null;
        try {
            String query = new String(Base64.getMimeDecoder().decode(new String(hex(ask), StandardCharsets.UTF_8)),
                    StandardCharsets.UTF_8);
            for (String pair : query.trim().split("&")) {
                if (pair.startsWith("mac=")) {
                    mac = pair.substring(4).toLowerCase();
                }
            }
        } catch (RuntimeException e) {
            mac = null;
        }
        if (mac == null || !mac.matches("([0-9a-f]{2}:){5}[0-9a-f]{2}")) {
            return new JSONObject().put("code", -1).put("message", "参数错误").toString();
        }
        String stbid = IDS.get(mac);
        if (stbid == null) {
            JSONArray boxes = data().getJSONArray("boxes");
            for (int i = 0; i < boxes.length(); i++) {
                if (boxes.getJSONObject(i).getString("mac").equalsIgnoreCase(mac)) {
                    stbid = boxes.getJSONObject(i).getString("stbid");
                }
            }
            if (stbid == null) {
                stbid = String.format("%s%07d", data().getString("stb_prefix"), IDS.size() + 1);
            }
            IDS.put(mac, stbid);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : Base64.getEncoder().encode(stbid.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return new JSONObject().put("stbid", sb.toString()).toString();
    }

    /** The box's state of startup.json's boxes, "" for a box given an id here, null for an unknown id. */
    private static String state(String stbid) throws Exception {
        JSONArray boxes = data().getJSONArray("boxes");
        for (int i = 0; i < boxes.length(); i++) {
            if (boxes.getJSONObject(i).getString("stbid").equals(stbid)) {
                return boxes.getJSONObject(i).optString("state");
            }
        }
        return stbid != null && IDS.containsValue(stbid) ? "" : null;
    }

    static String register(String stbid) throws Exception {
        if (state(stbid) == null) {
            return fail("机顶盒未注册");
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair key = generator.generateKeyPair();
        String token = newToken();
        KEYS.put(stbid, key);
        TOKENS.put(stbid, token);
        LOGINS.remove(stbid);
        return ok("<register_info><stb_id>" + stbid + "</stb_id><public_key>"
                + Base64.getEncoder().encodeToString(key.getPublic().getEncoded()) + "</public_key><check_code>"
                + encrypt(key, token) + "</check_code></register_info>");
    }

    static String checkToken(String stbid, String token) throws Exception {
        String state = state(stbid);
        if (state == null || !TOKENS.containsKey(stbid)) {
            return fail("机顶盒未注册");
        }
        if (!TOKENS.get(stbid).equals(token)) {
            return fail("token无效");
        }
        if ("stopped".equals(state)) {
            return fail("机顶盒已停机");
        }
        String login = newToken();
        LOGINS.put(stbid, login);
        return ok("<login_info><stb_id>" + stbid + "</stb_id><stb_token>" + encrypt(KEYS.get(stbid), login)
                + "</stb_token><encrypt_mode>rsa</encrypt_mode></login_info>");
    }

    /** A known box may register again; a token, when given, must be the box's login token. */
    static String login(String stbid, String token) throws Exception {
        if (state(stbid) == null) {
            return fail("机顶盒未注册");
        }
        if (token != null && !token.equals(LOGINS.get(stbid))) {
            return fail("token无效");
        }
        return ok("");
    }

    static String ranking() throws Exception {
        JSONArray ids = data().getJSONArray("ranking");
        JSONArray media = MediaRoutes.data().getJSONArray("media");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length(); i++) {
            for (int j = 0; j < media.length(); j++) {
                JSONObject m = media.getJSONObject(j);
                if (m.getString("media_id").equals(ids.getString(i))) {
                    String id = m.getString("media_id");
                    sb.append("<item><title>").append(m.getString("title")).append("</title><picture>")
                            .append(MediaRoutes.picture(id)).append("</picture><template>").append(MediaRoutes.template(m))
                            .append("</template><data_link>").append(MediaRoutes.detailLink(id).replace("&", "&amp;"))
                            .append("</data_link></item>");
                }
            }
        }
        return ok(sb.toString());
    }

    /** The newest release of the package. */
    static String upgrade(String pkg) throws Exception {
        JSONObject newest = null;
        JSONArray releases = data().getJSONArray("releases");
        for (int i = 0; i < releases.length(); i++) {
            JSONObject r = releases.getJSONObject(i);
            if (r.getString("package_name").equals(pkg)
                    && (newest == null || r.getInt("version_code") > newest.getInt("version_code"))) {
                newest = r;
            }
        }
        if (newest == null) {
            return fail("无此软件");
        }
        StringBuilder sb = new StringBuilder("<upgrade_info>");
        for (String key : new String[] {"name", "verison_name", "version_code", "package_name", "enforce", "desc"}) {
            sb.append('<').append(key).append('>').append(newest.getString(key)).append("</").append(key).append('>');
        }
        sb.append("<download_url>http://media.example:8080/uvs/software/download?pkg=").append(pkg).append("</download_url>");
        return ok(sb.append("</upgrade_info>").toString());
    }

    private static String ok(String body) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><response><is_success>true</is_success><message/></response>"
                + body + "</result>";
    }

    private static String fail(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<result><response><is_success>false</is_success><message>"
                + message + "</message></response></result>";
    }

    private static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }

    /** Base64 of the text encrypted with the private key, block by block (modulus bytes - 11 of text each). */
    private static String encrypt(KeyPair key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key.getPrivate());
        int block = 1024 / 8 - 11;
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < plain.length; i += block) {
            out.write(cipher.doFinal(plain, i, Math.min(block, plain.length - i)));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
