/*
 * Stand-in for the SNS server that com.solraren.sns.SnsController talks to (sns.example:8080/sns/):
 * the friends list of the box's owner (stubs/data/sns/friends.json), their head pictures, and
 * P2P sessions between the box and a friend: a call opens one and tells the friend, messages sent
 * in it are kept for the other member until he polls his events, closing it tells the other member. A request
 * without "uid" comes from the box (the owner, "me" in the data); uid=<friend> plays that friend.
 */
package com.solraren.stubs;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class SnsRoutes {

    /** Session id → the uids of its two members. */
    private static final Map<String, String[]> SESSIONS = new HashMap<>();
    /** uid → its events not yet polled, as JSON objects. */
    private static final Map<String, List<String>> EVENTS = new HashMap<>();

    private SnsRoutes() {
    }

    static void register() {
        StubServer.route("/sns/friends", request -> StubServer.Reply.json(StubServer.data("sns/friends.json")));
        StubServer.route("/sns/head/", request -> friends().contains(request.path.substring("/sns/head/".length()))
                ? new StubServer.Reply(200, "image/png", Files.readAllBytes(Paths.get("stubs", "data", "sns", "head.png")))
                : null);
        StubServer.route("/sns/call", SnsRoutes::call);
        StubServer.route("/sns/send", SnsRoutes::send);
        StubServer.route("/sns/close", SnsRoutes::close);
        StubServer.route("/sns/events", SnsRoutes::events);
    }

    private static synchronized StubServer.Reply call(StubServer.Request request) throws IOException {
        String id = request.param("id");
        String to = request.param("to");
        if (id == null || !friends().contains(to) || SESSIONS.containsKey(id)) {
            return null;
        }
        SESSIONS.put(id, new String[] {me(), to});
        post(to, "{\"type\":\"call\",\"id\":" + JSONObject.quote(id) + ",\"uid\":" + me() + "}");
        return ok();
    }

    private static synchronized StubServer.Reply send(StubServer.Request request) throws IOException {
        String other = otherMember(request);
        if (other == null) {
            return null;
        }
        String text = new String(request.body, StandardCharsets.UTF_8);
        post(other, "{\"type\":\"message\",\"id\":" + JSONObject.quote(request.param("id")) + ",\"text\":" + JSONObject.quote(text) + "}");
        return ok();
    }

    private static synchronized StubServer.Reply close(StubServer.Request request) throws IOException {
        String other = otherMember(request);
        if (other == null) {
            return null;
        }
        SESSIONS.remove(request.param("id"));
        post(other, "{\"type\":\"closed\",\"id\":" + JSONObject.quote(request.param("id")) + "}");
        return ok();
    }

    private static synchronized StubServer.Reply events(StubServer.Request request) throws IOException {
        List<String> events = EVENTS.remove(uid(request));
        return StubServer.Reply.json("[" + (events == null ? "" : String.join(",", events)) + "]");
    }

    /** The member of the request's session who did not send the request; null if the sender is none. */
    private static String otherMember(StubServer.Request request) throws IOException {
        String[] members = SESSIONS.get(request.param("id"));
        String uid = uid(request);
        if (members == null || !(uid.equals(members[0]) || uid.equals(members[1]))) {
            return null;
        }
        return uid.equals(members[0]) ? members[1] : members[0];
    }

    private static void post(String uid, String event) {
        EVENTS.computeIfAbsent(uid, k -> new ArrayList<>()).add(event);
    }

    private static String uid(StubServer.Request request) throws IOException {
        return request.param("uid") != null ? request.param("uid") : me();
    }

    private static String me() throws IOException {
        Matcher m = Pattern.compile("\"me\":\\s*(\\d+)").matcher(StubServer.data("sns/friends.json"));
        return m.find() ? m.group(1) : "";
    }

    private static List<String> friends() throws IOException {
        List<String> uids = new ArrayList<>();
        Matcher m = Pattern.compile("\"uid\":\\s*(\\d+)").matcher(StubServer.data("sns/friends.json"));
        while (m.find()) {
            uids.add(m.group(1));
        }
        return uids;
    }

    private static StubServer.Reply ok() {
        return StubServer.Reply.json("{\"code\":0}");
    }
}
