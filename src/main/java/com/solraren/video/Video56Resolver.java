/*
 * Resolver for one video site. It reads an id from a JavaScript object embedded in the page,
 * fetches a JSON list of streams by that id, stores their URLs per definition in UrlCache, and
 * adds the one for the chosen definition to urlList. doRequest drives both steps with retries and
 * returns the success flag that resolveUrls left.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Video56Resolver extends UrlRequestBase {
    /**
     * Returns null when the marker is missing, when "id" is empty or absent, or on any fetch or
     * parse error; otherwise the id fills the %s of the JSON URL.
     */
    private static String fetchJsonUrl(String url) {
        try {
            String html = fetchPage(url, 15000);
            String marker = "var _oFlv_o =";
            int markerIndex = html.indexOf(marker);
            if (markerIndex >= 0) {
                String block = html.substring(markerIndex);
                String jsonText = extractJsonObject(block);

                JSONObject root = new JSONObject(jsonText);
                String id = root.getString("id");
                if (id.length() != 0) {
                    return String.format("http://vxml.56.com/h5json/%s/?src=m&callback=jsonp_dfInfo", id);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public boolean doRequest(int definitionMask) {
        boolean retry = false;
        reset();
        this.success = false;
        Log.i("56", "[doRequest] mSourceUrl : [" + this.url + "]");
        try {
            int attempts = 0;
            String jsonUrl = null;
            // The attempts++ > 3 test lets fetchJsonUrl run at most four times, with attempts 0 to
            // 3.
            while (jsonUrl == null) {
                if (attempts++ > 3) break;
                jsonUrl = fetchJsonUrl(this.url);
            }
            if (jsonUrl != null) {
                attempts = 0;
                // resolveUrls runs once, then up to three more times while success stays false, so
                // four calls at most.
                do {
                    resolveUrls(jsonUrl, definitionMask);
                } while (!this.success && attempts++ < 3);
            } else {
                this.success = false;
                retry = false;
            }
            return this.success;
        } catch (Exception e) {
            Log.e("56", "[doRequest] connectUrl error url = " + this.url);
            Log.e("56", "[doRequest] connectUrl error : " + e.toString());
            e.printStackTrace();
            retry = this.success;
            return retry;
        }
    }

    private void resolveUrls(String jsonUrl, int definitionMask) {
        String sdUrl = null;
        String hdUrl = null;
        String shdUrl = null;
        String flvUrl = null;
        // Both are cleared on every call, so the |= below starts from zero.
        this.definition = 0;
        this.supportedDefinitions = 0;
        try {
            String html = fetchPage(jsonUrl, 15000);
            String jsonText = extractJsonObject(html);

            JSONObject root = new JSONObject(jsonText);
            JSONArray dfArray = root.getJSONArray("df");
            // An entry without type or url throws inside the inner try and is skipped. Unknown
            // types are ignored, and a later entry of the same type replaces an earlier one.
            for (int i = 0; i < dfArray.length(); i++) {
                JSONObject item = dfArray.getJSONObject(i);
                try {
                    String type = item.getString("type");
                    String url = item.getString("url");
                    if (url != null && url.length() > 0) {
                        if ("qqvga".equalsIgnoreCase(type)) {
                            sdUrl = url;
                        } else if ("qvga".equalsIgnoreCase(type)) {
                            hdUrl = url;
                        } else if ("vga".equalsIgnoreCase(type)) {
                            shdUrl = url;
                        } else if ("wvga".equalsIgnoreCase(type)) {
                            flvUrl = url;
                        }
                    }
                } catch (Exception e) {
                }
            }

            // Lowest quality first; the smallest one is only used when fewer than three are available
            List list = new ArrayList();
            // Each add(0, ...) prepends. With all four found, flv, shd and hd give [hd, shd, flv]
            // and sd is left out; with only sd and flv, the list is [sd, flv].
            if (flvUrl != null) list.add(0, flvUrl);
            if (shdUrl != null) list.add(0, shdUrl);
            if (hdUrl != null) list.add(0, hdUrl);
            if (list.size() < 3 && sdUrl != null) list.add(0, sdUrl);
            if (list.size() == 0) {
                this.success = false;
                return;
            }

            // List positions map to flags 1, 2 and 4 in order, and the mask becomes 7, 3 or 1 by
            // count, so every UrlCache.put passes its mask check.
            if (list.size() >= 3) {
                this.supportedDefinitions |= 4 | 2 | 1;
                UrlCache.put(this.url, this.supportedDefinitions, 1, (String) list.get(0));
                UrlCache.put(this.url, this.supportedDefinitions, 2, (String) list.get(1));
                UrlCache.put(this.url, this.supportedDefinitions, 4, (String) list.get(2));
            } else if (list.size() >= 2) {
                this.supportedDefinitions |= 2 | 1;
                UrlCache.put(this.url, this.supportedDefinitions, 1, (String) list.get(0));
                UrlCache.put(this.url, this.supportedDefinitions, 2, (String) list.get(1));
            } else {
                this.supportedDefinitions |= 1;
                UrlCache.put(this.url, this.supportedDefinitions, 1, (String) list.get(0));
            }

            // adjustDefinition sets definition from the requested mask, and list index 0, 1 or 2
            // is taken for 1, 2 or 4. If 4 were chosen with fewer than three URLs, list.get(2)
            // would throw and the catch would report failure.
            adjustDefinition(definitionMask);
            if (this.definition == 1) {
                this.urlList.add((String) list.get(0));
            } else if (this.definition == 2) {
                this.urlList.add((String) list.get(1));
            } else if (this.definition == 4) {
                this.urlList.add((String) list.get(2));
            }

            this.success = true;
        } catch (Exception e) {
            this.success = false;
        }
    }
}
