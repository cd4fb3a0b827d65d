package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优酷播放页 (http://v.youku.com/v_show/id_<vid>.html): the segments come from the getPlayList reply.
 */
public final class YoukuRequest extends UrlRequestBase {
    private static final String[] FORMATS = { "flv", "mp4", "hd2" };

    /**
     * The file id is sent as "n*n*..." indexes into an alphabet shuffled by the reply's seed.
     */
    private static String decodeFileId(String ids, long seed) {
        StringBuilder source = new StringBuilder("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ/\\:._-1234567890");
        StringBuilder mixed = new StringBuilder();
        while (source.length() > 0) {
            seed = (seed * 211 + 30031) % 65536;
            int index = (int) (seed * source.length() / 65536);
            mixed.append(source.charAt(index));
            source.deleteCharAt(index);
        }
        StringBuilder fileId = new StringBuilder();
        for (String n : ids.split("\\*")) {
            if (n.length() > 0) {
                fileId.append(mixed.charAt(Integer.parseInt(n)));
            }
        }
        return fileId.toString();
    }

    /**
     * Reads {"data":[{"seed","streamfileids":{format:ids},"segs":{format:[{"no","seconds","k"}]}}]}.
     * Segment n plays from getFlvPath with n as two hex digits in the sid and at chars 8-9 of the
     * file id.
     */
    static void parseVideoInfo(String response, YoukuVideoInfo info) throws JSONException {
        JSONObject data = new JSONObject(response).getJSONArray("data").getJSONObject(0);
        long seed = data.getLong("seed");
        JSONObject fileIds = data.getJSONObject("streamfileids");
        JSONObject segs = data.getJSONObject("segs");
        String sid = String.valueOf(System.currentTimeMillis());
        for (String format : FORMATS) {
            if (!fileIds.has(format) || !segs.has(format)) {
                continue;
            }
            String fileId = decodeFileId(fileIds.getString(format), seed);
            JSONArray list = segs.getJSONArray(format);
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject seg = list.getJSONObject(i);
                String no = String.format("%02X", seg.getInt("no"));
                urls.add("http://f.youku.com/player/getFlvPath/sid/" + sid + "_" + no
                        + "/st/" + (format.equals("mp4") ? "mp4" : "flv")
                        + "/fileid/" + fileId.substring(0, 8) + no + fileId.substring(10)
                        + "?K=" + seg.getString("k") + "&duration=" + seg.getString("seconds") + "000000");
            }
            info.streams.put(format, urls);
        }
    }

    static boolean buildSegmentUrls(String format, YoukuVideoInfo info, List urlList) {
        List<String> urls = info.streams.get(format);
        if (urls == null || urls.size() == 0) {
            return false;
        }
        urlList.addAll(urls);
        return true;
    }

    @Override
    public boolean doRequest(int needDefinition) {
        try {
            if (selectDefinition(needDefinition)) {
                Log.i("youku", "cache supported.");
                return super.doRequest(needDefinition);
            }
        } catch (Exception e) {
        }
        reset();
        supportedDefinitions = 0;
        success = false;
        if (!url.contains("id_")) {
            return false;
        }
        String vid = url.substring(url.indexOf("id_") + 3).replaceFirst("[.?/].*", "");
        try {
            String response = fetchPage("http://v.youku.com/player/getPlayList/VideoIDS/" + vid + "/timezone/+08/version/5/source/out/Sc/2", 20000);
            YoukuVideoInfo info = new YoukuVideoInfo();
            parseVideoInfo(response, info);
            // flv, mp4 and hd2 are the bits 1, 2 and 4.
            for (int i = 0; i < FORMATS.length; i++) {
                if (info.streams.containsKey(FORMATS[i])) {
                    supportedDefinitions |= 1 << i;
                }
            }
            int ftype = adjustDefinition(needDefinition);
            success = buildSegmentUrls(ftype == 4 ? "hd2" : (ftype == 2 ? "mp4" : "flv"), info, urlList);
        } catch (Exception e) {
            Log.e("youku", "[doRequest] " + url + " : " + e);
            success = false;
        }
        if (success) {
            UrlCache.putList(url, supportedDefinitions, definition, urlList, false);
        }
        return super.doRequest(needDefinition);
    }
}
