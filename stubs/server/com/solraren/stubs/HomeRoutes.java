/*
 * Stand-in for the home page's topic server (service.example:8080/uvs/mikan/topics, read by
 * tv.ActivityHomePage and handed on to cmedia.ActivityItemTopicMediaList): the topic types of
 * stubs/data/tv/types.json (id 1 feeds the topic panel, id 2 the guess panel), each shown with the
 * picture of its first topic as icon and poster, and the topics of stubs/data/media/media.json with
 * their pictures as MediaRoutes serves them.
 */
package com.solraren.stubs;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register() {
        StubServer.route("/uvs/mikan/topics", r -> StubServer.Reply.json(topics()));
    }

    private static String topics() throws IOException, JSONException {
        JSONArray all = new JSONObject(StubServer.data("media/media.json")).getJSONArray("topics");
        JSONArray topics = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            String picture = MediaRoutes.picture(t.getString("tid"));
            topics.put(new JSONObject().put("tid", t.getString("tid")).put("title", t.getString("title"))
                    .put("topic_type_id", t.getString("topic_type_id")).put("poster", picture).put("bg_image", picture));
        }
        JSONArray types = new JSONArray(StubServer.data("tv/types.json"));
        for (int i = 0; i < types.length(); i++) {
            JSONObject type = types.getJSONObject(i);
            for (int j = 0; j < topics.length(); j++) {
                if (type.getString("id").equals(topics.getJSONObject(j).getString("topic_type_id"))) {
                    type.put("icon", topics.getJSONObject(j).getString("poster")).put("poster", topics.getJSONObject(j).getString("poster"));
                    break;
                }
            }
        }
        return new JSONObject().put("code", 0).put("body", new JSONObject().put("types", types).put("topics", topics)).toString();
    }
}
