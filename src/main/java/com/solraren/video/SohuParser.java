/*
 * Resolves a video page address into playable clip URLs, picking a definition from a bitmask of
 * what the host offers (bits 1, 2 and 4). doRequest first tries a cached list, then routes by host
 * to the live-stream parser, the mobile view API parser or the info JSON parser. These parsers
 * fill the inherited urlList, set supportedDefinitions and, through adjustDefinition, definition,
 * and record results in UrlCache; the info JSON path ends at an external parse page when it fails.
 * The subjectId, quality and myTvSite fields carry state between these steps and into refresh.
 * When myTvSite is set, the list is rebuilt by IndexPlayServer with this object registered as its
 * callback.
 */
package com.solraren.video;

import android.net.Uri;
import android.util.Log;

import com.solraren.common.AppUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.helper.HttpConnection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Lists are used raw throughout, and urlList entries are cast back to String, which is what these
 * suppressed warnings cover; the class is the PlayHook handed to IndexPlayServer, with
 * transformUrl as its override.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class SohuParser extends UrlRequestBase implements PlayHook
{
    // Last quality stored by a successful parse; refresh replays doRequest with it, so it stays 0
    // until a parser stores one.
    private int quality = 0;
    // Playlist id shared between steps: doRequest clears it and then fills it from a subjectid URL
    // parameter, parseStoreVideo stores the one it used, and the mobile fallback in parseVideoJson
    // reads it or looks it up in the page when empty.
    private String subjectId = null;
    // Set from the page host in parseVideoJson, or by parseClips when the first clip name is
    // relative; when true, clips go through the allot server and the play list is rebuilt by the
    // index play server. parseStoreVideo clears it.
    boolean myTvSite = false;

    // Scans the script blocks for the video id with three patterns in priority order, trying each
    // pattern over all scripts before moving to the next: the first double-quoted string after
    // "var vid=", then "var vid = x;", then "var subobjid = x;". Returns null when none of them
    // matches.
    private static String findVid(Document doc)
    {
        Elements docs = doc.select("script");

        for (Element doc2 : docs)
        {
            String script = doc2.toString();
            String strP1 = "var vid=";
            int startIndex = script.indexOf(strP1);
            if (startIndex >= 0)
            {
                String other = script.substring(startIndex);
                String strP2 = "\"";
                int startIndex2 = other.indexOf(strP2);
                if (startIndex2 < 0)
                    continue;

                String other2 = other.substring(startIndex2 + 1);
                int endIndex2 = other2.indexOf(strP2);
                if (endIndex2 >= 0)
                {
                    return other2.substring(0, endIndex2);
                }
            }
        }

        for (Element doc2 : docs)
        {
            String script = doc2.toString();
            String strP1 = "var vid =";
            int startIndex = script.indexOf(strP1);
            if (startIndex >= 0)
            {
                // Nine is the length of "var vid =". For "var vid = '123';" the rest is " '123';",
                // the first space sits at 0, and the value cut at ';' is "'123'"; callers strip
                // the quotes.
                String s1 = script.substring(startIndex + 9);
                String strP2 = " ";
                int startIndex2 = s1.indexOf(strP2);
                if (startIndex2 >= 0)
                {
                    String other2 = s1.substring(startIndex2 + 1);
                    String strP3 = ";";
                    int endIndex = other2.indexOf(strP3);
                    if (endIndex >= 0)
                    {
                        return other2.substring(0, endIndex);
                    }
                }
            }
        }

        for (Element doc2 : docs)
        {
            String script = doc2.toString();
            String str = "var subobjid =";
            int index = script.indexOf(str);
            if (index >= 0)
            {
                // Fourteen is the length of "var subobjid ="; leading spaces are trimmed before
                // cutting at ';'.
                String vid = script.substring(index + 14).trim();
                String strP1 = ";";
                int endIndex = vid.indexOf(strP1);
                if (endIndex >= 0)
                {
                    return vid.substring(0, endIndex);
                }
            }
        }

        return null;
    }

    // The value written after key in the page, e.g. "var tvId = 123;" or "tvId:'123'" gives 123.
    private static String extractValue(String text, String key)
    {
        int index = text.indexOf(key);
        if (index < 0)
            return null;
        String value = text.substring(index + key.length()).replaceFirst("^[\\s=:\"']+", "");
        int end = 0;
        // The value ends at the first quote, comma, semicolon, brace, ampersand, angle bracket or
        // whitespace, and runs to the end of the text if none follows.
        while (end < value.length() && "\"',;}&<\r\n\t ".indexOf(value.charAt(end)) < 0)
            end++;
        return value.substring(0, end);
    }

    // Picks one of two info endpoints by host; the same builder is reused later with each
    // definition's own vid.
    private static String buildInfoUrl(boolean mytv, String vid)
    {
        return mytv ? "http://my.tv.sohu.com/videinfo.jhtml?m=viewnew&vid=" + vid : "http://hot.vrs.sohu.com/vrs_flash.action?vid=" + vid;
    }

    // Resolves clips through the info JSON. The page's vid gives an info object whose data lists
    // one vid per definition, and the chosen definition's vid is fetched again. Its clip list then
    // becomes the URLs. Failures along the way end in fallbackFlvcd, whose result is returned.
    private boolean parseVideoJson(Document doc, String vid, String url, int quality)
    {
        if (vid == null)
            vid = findVid(doc);
        if (vid == null)
        {
            Log.e("Sohu", "[Sohu] getVid Error!");
            return fallbackFlvcd();
        }

        // Ids found by the second pattern keep their quotes; "'123'" becomes "123" here.
        vid = vid.replace("'", "").trim();
        boolean mytv = url.contains("my.tv.sohu.com") ? true : false;
        String infoUrl = buildInfoUrl(mytv, vid);
        String json = null;

        JSONObject obj;
        // A null from fetchPage counts as a failed try; three tries are made before giving up.
        for (int i=0; i<3; ++i)
        {
            if ((json = fetchPage(infoUrl, 8000)) != null)
                break;
        }
        if (json == null)
            return fallbackFlvcd();

        try
        {
            //把fetchPage返回的json数据字符串转为JSON对象
            obj = new JSONObject(json);
            // A missing key here or below throws JSONException, which leads to the fallback at the
            // end of the method.
            JSONObject obj2 = obj.getJSONObject("data");
			/*获取不同清晰度的vid */
            String normaVid = obj2.getString("norVid");
            String highVid = obj2.getString("highVid");
            String supperVid = obj2.getString("superVid");

            supportedDefinitions = 0;
            // An id counts as present only when longer than three characters; norVid, highVid and
            // superVid set bits 1, 2 and 4, so a page with norVid and superVid gives mask 5.
            if (normaVid != null && normaVid.length() > 3)
            {
                supportedDefinitions |= 1;
            }
            if (highVid != null && highVid.length() > 3)
            {
                supportedDefinitions |= 2;
            }
            if (supperVid != null && supperVid.length() > 3)
            {
                supportedDefinitions |= 4;
            }

            if (supportedDefinitions != 0)
            {
                adjustDefinition(quality);
                this.quality = quality;

                // The definition read after adjustDefinition selects whose info is fetched: 4 uses
                // superVid, 2 uses highVid, anything else norVid. The second response replaces obj
                // and obj2, so allot, prot and the clips below come from it.
                String quaUrl = definition == 4 ? buildInfoUrl(mytv, supperVid) : (definition == 2 ? buildInfoUrl(mytv, highVid) : buildInfoUrl(mytv, normaVid));
                for (int i=0; i<3; ++i)
                {
                    if ((json = fetchPage(quaUrl, 8000)) != null)
                        break;
                }
                if (json == null)
                    return fallbackFlvcd();

                obj = new JSONObject(json);
                obj2 = obj.getJSONObject("data");
            }
            else
            {
                // With no per-definition ids, the first response is used as is and only bit 1 is
                // claimed.
                supportedDefinitions |= 1;
                adjustDefinition(quality);
                this.quality = quality;
            }

            // allot and prot are read from the top level of the response, not from data;
            // parseClips needs them to build requests for relative clip names.
            String allot = obj.getString("allot");
            String prot = obj.getString("prot");

            // myTvSite is recomputed on each parse, and parseClips may still set it.
            myTvSite = false;

            if (url.contains("my.tv.sohu.com"))
            {
                myTvSite = true;
            }

            if (!parseClips(urlList, obj2, allot, prot))
            {
                // clip list unusable, fall back to the mobile api of the playlist
                try
                {
                    if (subjectId == null || subjectId.length() == 0)
                    {
                        subjectId = findPlaylistId(doc);
                    }

                    boolean jsonSuccess = false;
                    // The do-while(false) lets each check break out early; only reaching the end
                    // sets jsonSuccess, and otherwise control falls through to the caching after
                    // the catch.
                    do
                    {
                        if (subjectId == null || subjectId.length() <= 0)
                            break;
                        String url2 = "http://v.m.sohu.com/api/view.action?subjectId="+subjectId;
                        String json2 = fetchPage(url2, 15000);
                        // Only the first entry of details is used.
                        JSONArray arry = new JSONObject(json2).getJSONArray("details");
                        JSONObject object = arry.getJSONObject(0);
                        String urlLow = object.getString("lowUrl");
                        String urlNor = object.getString("url");
                        String urlHigh = object.getString("url31");

                        List lows = splitCsv(urlLow);
                        List nors = splitCsv(urlNor);
                        List highs = splitCsv(urlHigh);

                        // splitTimeLength holds the per-clip durations; each URL list is used only
                        // when it has exactly one URL per duration.
                        String duration = object.getString("splitTimeLength");
                        List durs = splitCsv(duration);
                        if (durs == null)
                            break;
                        // Stops unless at least one list matches the durations in count; with
                        // three durations, three low URLs and two normal ones, only bit 1 gets set
                        // below.
                        if (!(lows != null && durs.size() == lows.size())
                                && !(nors != null && durs.size() == nors.size())
                                && !(highs != null && durs.size() == highs.size()))
                            break;

                        supportedDefinitions = 0;
                        if (lows != null && durs.size() == lows.size())
                        {
                            supportedDefinitions |= 1;
                            // Appending six zeros puts seconds on the same scale parseClips uses,
                            // so "30" becomes "30000000".
                            for (int i = 0; i < lows.size(); ++i)
                                lows.set(i, AppUtils.setUrlParam((String)lows.get(i), "duration", (String)durs.get(i) + "000000"));
                            // The mask passed grows as each list is added, so only the last
                            // putList carries every bit that was found.
                            UrlCache.putList(this.url, supportedDefinitions, 1, lows, false);
                        }

                        if (nors != null && durs.size() == nors.size())
                        {
                            supportedDefinitions |= 2;
                            for (int i = 0; i < nors.size(); ++i)
                                nors.set(i, AppUtils.setUrlParam((String)nors.get(i), "duration", (String)durs.get(i) + "000000"));
                            UrlCache.putList(this.url, supportedDefinitions, 2, nors, false);
                        }

                        if (highs != null && durs.size() == highs.size())
                        {
                            supportedDefinitions |= 4;
                            for (int i = 0; i < highs.size(); ++i)
                                highs.set(i, AppUtils.setUrlParam((String)highs.get(i), "duration", (String)durs.get(i) + "000000"));
                            UrlCache.putList(this.url, supportedDefinitions, 4, highs, false);
                        }

                        adjustDefinition(quality);

                        // Any definition other than 1 or 2 takes the high list.
                        urlList.clear();
                        if (definition == 1)
                        {
                            urlList.addAll(lows);
                        }
                        else if (definition == 2)
                        {
                            urlList.addAll(nors);
                        }
                        else
                        {
                            urlList.addAll(highs);
                        }

                        jsonSuccess = true;
                    } while (false);

                    // On success the per-definition lists are already cached, so the combined
                    // putList below is skipped.
                    if (jsonSuccess)
                        return true;
                }
                catch (Exception e2)
                {
                    Log.e("Sohu", e2.toString());
                    urlList.clear();
                    return fallbackFlvcd();
                }
            }

            // Caches the current list under the chosen definition; with myTvSite the stored
            // entries are the clip URLs, and the index play server then replaces urlList with its
            // own play list after this object is registered as its callback.
            UrlCache.putList(this.url, supportedDefinitions, definition, this.urlList, myTvSite);
            if (myTvSite)
            {
                IndexPlayServer.getInstance().setCallback(this);
                urlList = IndexPlayServer.getInstance().buildPlayList(this.urlList);
            }

            return true;
        }
        catch (JSONException e)
        {
            Log.e("Sohu", e.toString());
        }
        return fallbackFlvcd();
    }

    // Builds one URL per entry of clipsURL into list, adding the matching su value as the "new"
    // parameter and the matching clipsDuration as "duration". Returns true only when durations and
    // clips are equal in number; a missing key, or a su or duration array shorter than the clips,
    // throws and gives false.
    private boolean parseClips(List list, JSONObject data, String allot, String prot)
    {
        try
        {
            JSONArray clips = data.getJSONArray("clipsURL");
            List files = new ArrayList();
            // relative clip names have to go through the allot server
            if (clips.length() > 0 && !clips.getString(0).startsWith("http") && !myTvSite)
            {
                myTvSite = true;
            }
            for (int i=0; i<clips.length(); ++i)
            {
                // Relative names become allot-server requests carrying prot and the file name;
                // absolute ones are kept as they are.
                if (myTvSite)
                    files.add("http://" + allot + "?prot=" + prot + "&file=" + clips.getString(i));
                else
                    files.add(clips.getString(i));
            }

            JSONArray durs2 = data.getJSONArray("clipsDuration");
            List durs = new ArrayList();
            for (int i=0; i<durs2.length(); ++i)
            {
                // Durations arrive as decimal seconds and are stored times one million: "12.5"
                // gives 12500 after the first multiply and truncation, then 12500000.
                durs.add(Long.toString((long)(Double.parseDouble(durs2.getString(i)) * 1000) * 1000L));
            }

            JSONArray sus2 = data.getJSONArray("su");
            List sus = new ArrayList();
            for (int i=0; i<sus2.length(); ++i)
            {
                sus.add(sus2.getString(i));
            }

            list.clear();
            for (int i=0; i<files.size(); ++i)
            {
                String v = fixDataUrl((String)files.get(i));
                // This "new" value is the one transformUrl later reads back from the clip URL.
                v = AppUtils.setUrlParam(v, "new", (String)sus.get(i));
                v = AppUtils.setUrlParam(v, "duration", (String)durs.get(i));
                list.add(v);
            }
            return durs.size() == files.size();
        }
        catch (Exception e)
        {

        }
        return false;
    }

    // Handles live pages. The page's tvId selects a live player JSON, and the first clipsURL entry
    // is fetched in turn; its "url" field becomes the single playlist entry. An exception in the
    // outer steps is printed and gives false.
    private boolean parseLiveStream(Document doc)
    {
        boolean success = false;
        try
        {
            String str = doc.toString();

            String tvid = extractValue(str, "tvId");
            System.out.println("tvid = " + tvid);

            str = fetchPage("http://live.tv.sohu.com/live/player_json.jhtml?encoding=utf-8&lid=" + tvid + "&af=1&type=1&g=8", 20000);
            // The clip array is cut out of the response text, from the first "[" after "clipsURL"
            // to the first "]" after that, and only this slice is parsed as JSON.
            str = str.substring(str.indexOf("clipsURL"));
            str = str.substring(str.indexOf("["), str.indexOf("]") + 1);
            JSONArray ar = new JSONArray(str);
            if (ar.length() != 0)
            {
                str = ar.getString(0);
                // Entries may lack a scheme, so http is prefixed before the second fetch.
                if (!str.startsWith("http://"))
                    str= "http://" + str;

                try
                {
                    str = fetchPage(str, 20000);
                    JSONObject obj = new JSONObject(str);
                    str = obj.getString("url").trim();
                }
                catch (Exception e)
                {
                    Log.e("Sohu", "error get url");
                    return false;
                }

                // The URL is added only when the second fetch and parse succeed.
                this.urlList.add(str);
                UrlCache.put(this.url, supportedDefinitions, definition, str);
                success = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return success;
    }

    // Resolves pages through the mobile view API. vid and subjectId come from the arguments or the
    // page. The details entry whose playId equals vid supplies up to three direct URLs, each
    // cached under its own bit, and the one for the chosen definition becomes the only list entry.
    // Returns false when either id, the response or every URL is missing.
    private boolean parseStoreVideo(Document doc, String vid, String subjectId, int quality)
    {
        if (vid == null)
            vid = findVid(doc);
        if (vid == null)
        {
            Log.e("Sohu", "[Sohu] getVid Error!");
            return false;
        }

        vid = vid.replace("'", "").trim();

        if (subjectId == null)
            subjectId = findPlaylistId(doc);
        if (subjectId == null)
            return false;
        // Stored so a later parseVideoJson fallback on the same request can reuse it.
        this.subjectId = subjectId;

        String jsonUrl = "http://v.m.sohu.com/api/view.action?subjectId=" + subjectId + "&device=ipad";
        Log.d("Sohu", "jsonUrl=[" + jsonUrl + "]");
        JSONObject obj;
        String json = null;
        for (int i=0; i<3; ++i)
        {
            if ((json = fetchPage(jsonUrl, 8000)) != null)
                break;
        }

        if (json == null)
            return false;

        try
        {
            obj = new JSONObject(json);
            JSONArray details = obj.getJSONArray("details");

            String urlLow = null;
            String urlNor = null;
            String urlHigh = null;
            JSONObject detail;
            // Only the first matching entry is read; if none matches, all three URLs stay null and
            // the method returns false.
            for (int i=0; i<details.length(); ++i)
            {
                detail = details.getJSONObject(i);
                if (!detail.getString("playId").equals(vid))
                    continue;

                // Each field is read on its own, so one missing key does not discard the others.
                try { urlLow = detail.getString("lowUrl").trim(); } catch (Exception e) { urlLow = null; }
                try { urlNor = detail.getString("url").trim(); } catch (Exception e) { urlNor = null; }
                try { urlHigh = detail.getString("highUrl").trim(); } catch (Exception e) { urlHigh = null; }
                break;
            }

            urlList.clear();
            supportedDefinitions = 0;
            // lowUrl, url and highUrl map to bits 1, 2 and 4, and each put passes the mask built
            // so far.
            if (urlLow != null && urlLow.length() > 0)
            {
                supportedDefinitions |= 1;
                UrlCache.put(this.url, supportedDefinitions, 1, urlLow);
            }

            if (urlNor != null && urlNor.length() > 0)
            {
                supportedDefinitions |= 2;
                UrlCache.put(this.url, supportedDefinitions, 2, urlNor);
            }

            if (urlHigh != null && urlHigh.length() > 0)
            {
                supportedDefinitions |= 4;
                UrlCache.put(this.url, supportedDefinitions, 4, urlHigh);
            }

            if (supportedDefinitions != 0)
            {
                adjustDefinition(quality);
                this.quality = quality;

                if (definition == 4)
                {
                    urlList.add(urlHigh);
                }
                else if (definition == 2)
                {
                    urlList.add(urlNor);
                }
                else if (definition == 1)
                {
                    urlList.add(urlLow);
                }
                else
                    return false;

                myTvSite = false;
                return true;
            }
        }
        catch (JSONException e)
        {
            Log.e("Sohu", e.toString());
            e.printStackTrace();
        }

        return false;
    }

    // Finds the playlist id in the page's script blocks with three patterns, each tried over all
    // scripts before the next: the quoted string after "var playlistId=", the text between the
    // chained "var pid = PLAYLIST_ID = playlistId =" assignment and a following "//pid", and "var
    // pid = x;". Errors are printed and give null.
    private static String findPlaylistId(Document doc)
    {
        try
        {
            Elements docs = doc.select("script");

            for (Element doc2 : docs)
            {
                String script = doc2.toString();
                String str = "var playlistId=";
                int index = script.indexOf(str);
                if (index >= 0)
                {
                    str = script.substring(index);
                    String strP2 = "\"";
                    int startIndex2 = str.indexOf(strP2);
                    if (startIndex2 >= 0)
                    {
                        str = str.substring(startIndex2 + 1);
                        int endIndex = str.indexOf(strP2);
                        if (endIndex >= 0)
                        {
                            str = str.substring(0, endIndex);
                            return str;
                        }
                    }
                }
            }

            for (Element doc2 : docs)
            {
                String script = doc2.toString();
                String str = "var pid = PLAYLIST_ID = playlistId =";
                int bgn = script.indexOf(str);
                if (bgn >= 0)
                {
                    // 36 is the length of the chained pattern; only double quotes are removed, so
                    // surrounding spaces stay.
                    str = script.substring(bgn+36, script.indexOf("//pid"));
                    return str.replaceAll("\"", "");
                }
            }

            for (Element doc2 : docs)
            {
                String script = doc2.toString();
                String str = "var pid =";
                int index = script.indexOf(str);
                if (index >= 0)
                {
                    // Nine is the length of "var pid ="; the value is trimmed after cutting at
                    // ';'.
                    str = script.substring(index + 9);
                    String strP2 = ";";
                    int endIndex = str.indexOf(strP2);
                    if (endIndex >= 0)
                    {
                        str = str.substring(0, endIndex);
                        return str.trim();
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    // Splits on commas, trimming items and dropping empty ones: " a, b,,c" gives [a, b, c]. Null
    // or empty input gives null, while a string of only commas gives an empty list.
    private static List splitCsv(String str)
    {
        if (str == null || str.length() == 0)
            return null;

        List list = new ArrayList();
        for (String v : str.split(","))
        {
            v = v.trim();
            if (v.length() > 0)
                list.add(v);
        }

        return list;
    }

    // Reads the vid query value from the page URL up to the next '&', so "...?vid=123&x=1" gives
    // "123". Returns null when the URL has no "vid=".
    private static String extractVid(String url)
    {
        String vid;
        if (url.contains("vid="))
        {
            try
            {
                vid = url.substring(url.indexOf("vid=") + 4);
                if (vid.indexOf("&") > 0)
                    vid = vid.substring(0, vid.indexOf("&"));
                return vid;
            }
            catch (Exception e)
            {

            }
        }

        return null;
    }

    // Works like extractVid for "subjectid=", matched in lower case only: "subjectid=42&a=1" gives
    // "42".
    private static String extractSubjectId(String url)
    {
        String subjectId;
        if (url.contains("subjectid="))
        {
            try
            {
                subjectId = url.substring(url.indexOf("subjectid=") + 10);
                if (subjectId.indexOf("&") > 0)
                    subjectId = subjectId.substring(0, subjectId.indexOf("&"));
                return subjectId;
            }
            catch (Exception e)
            {

            }
        }

        return null;
    }

    // Adds to urlList each line of str that starts with the three-character "<U>" tag, with the
    // tag removed and passed through fixDataUrl. Existing entries are kept and the result is
    // always true.
    private boolean parseUrlList(String str) throws IOException
    {
        ByteArrayInputStream in = new ByteArrayInputStream(str.getBytes());
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        while ((str = reader.readLine()) != null)
        {
            if (str.startsWith("<U>"))
            {
                this.urlList.add(fixDataUrl(str.substring(3)));
            }
        }

        return true;
    }

    //修复vrs 数据
    private static String fixDataUrl(String url)
    {
        // A URL with this prefix is rebuilt: the prefix and the one character after it are
        // dropped, and the rest becomes the file parameter on the bare prefix. Other URLs pass
        // through unchanged.
        if (url.startsWith("http://data.vod.itc.cn/tv"))
        {
            url = AppUtils.setUrlParam("http://data.vod.itc.cn/tv", "file", url.substring(26));
        }

        return url;
    }

    // Last resort that queries an external parse page about this.url. The value of its hidden
    // "inf" input, when it starts with http, is read as a text listing whose "<U>" lines
    // parseUrlList adds to urlList. An IOException puts its message into lastMessage and returns
    // false.
    private boolean fallbackFlvcd()
    {
        String str = "http://www.flvcd.com/parse.php?flag=&format=super&kw=" + Uri.encode(this.url);
        try
        {
            Document doc = HttpConnection.connect(str).get();
            for (Element e : doc.select("input[value]"))
            {
                if (e.attr("type").equals("hidden") && e.attr("name").equals("inf")
                        && e.attr("value").startsWith("http://"))
                {
                    parseUrlList(e.attr("value"));
                    success = true;
                    break;
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            lastMessage = "获取片源遇到错误:" + e.getMessage();
            return false;
        }

        // This returns true only when a hidden "inf" input was found, as recorded in success.
        return success;
    }

    // First tries selectDefinition for a cached list, and rebuilds it through the index play
    // server when cached is set. Otherwise it resets state, assumes mask 2 until a parser reports
    // more, and parses by host: live pages via parseLiveStream, store pages via parseVideoJson,
    // others via parseStoreVideo and then parseVideoJson. A completed parse, even a failed one,
    // returns super.doRequest; only an IOException leads to another try.
    @Override
    public final boolean doRequest(int quality)
    {
        try
        {
            if (selectDefinition(quality))
            {
                Log.i("Sohu", "cache supported. need server:" + cached);
                if (cached)
                {
                    IndexPlayServer.getInstance().setCallback(this);
                    urlList = IndexPlayServer.getInstance().buildPlayList(urlList);
                }
                return super.doRequest(quality);
            }
        }
        catch (Exception e)
        {

        }

        // Reached when the cache misses or throws; per-request state is cleared so a playlist id
        // from an earlier request is not reused.
        reset();
        subjectId = null;
        supportedDefinitions = 2;
        adjustDefinition(quality);
        // retryCount passes the test at 0, 1 and 2 and fails at 3, so IOExceptions allow four
        // attempts in all.
        int retryCount = 0;
        do
        {
            try
            {
                if (url.contains("live.tv.sohu.com"))
                {
                    Connection conn = HttpConnection.connect(url);
                    conn.timeout(8000);
                    Document doc = conn.get();
                    success = parseLiveStream(doc);
                }
                else
                {
                    String vid = extractVid(url);
                    String subjectId = extractSubjectId(url);
                    if (subjectId != null && subjectId.length() > 0)
                        this.subjectId = subjectId;
                    if (url.contains("store.tv.sohu.com"))
                    {
                        Document doc = null;
                        // The page is downloaded only when vid or subjectId is missing from the
                        // URL; with both present, doc stays null.
                        if (vid == null || this.subjectId == null)
                        {
                            Connection conn = HttpConnection.connect(url);
                            conn.timeout(8000);
                            doc = conn.get();
                        }

                        success = parseVideoJson(doc, vid, url, quality);

                    }
                    else
                    {
                        Document doc = null;
                        if (vid == null || subjectId == null)
                        {
                            Connection conn = HttpConnection.connect(url);
                            conn.timeout(8000);
                            doc = conn.get();
                        }

                        // The mobile view API is tried first; if it fails, the info JSON path runs
                        // on the same page.
                        boolean ret = parseStoreVideo(doc, vid, subjectId, quality);
                        if (ret)
                        {
                            success = ret;
                        }
                        else
                            success = parseVideoJson(doc, vid, url, quality);
                    }
                }

                return super.doRequest(quality);
            }
            catch (IOException e)
            {
                Log.e("Sohu", "[doRequest] connectUrl error url = " + url);
                e.printStackTrace();
                success = false;
            }

            if (!success && retryCount++ < 3)
                continue;

            break;
        } while (true);

        return success;
    }

    @Override
    public final String transformUrl(String url)
    {
        Log.i("Sohu", "onPrepareUrl ( " + url + " )");
        // When no "/?" is present, each '?' gets a '/' in front of it, so "a/b?x=1" becomes
        // "a/b/?x=1".
        if (url.contains("?") && !url.contains("/?"))
        {
            url = url.replace("?", "/?");
        }

        String content = null;
        // Up to three fetches are made; an exception stops retrying at once, while a null response
        // tries again.
        for (int i=0; i<3; ++i)
        {
            try
            {
                content = fetchPage(url, 10000);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                break;
            }

            if (content != null)
                break;
        }

        if (content != null && content.split("\\|", -1).length > 4)
        {
            // The response is split on '|'. Field 0 and field 3 are kept, so "A|B|C|D|E" gives "A"
            // + new + "?key=D". A response with fewer than four separators gives null.
            String a = content.substring(0, content.indexOf("|"));
            // This is the value parseClips attached to each clip URL.
            String v4 = AppUtils.getUrlParam(url, "new");
            String c = content.substring(content.indexOf("|") + 1);
            c = c.substring(c.indexOf("|") + 1);
            c = c.substring(c.indexOf("|") + 1);
            String d = c.substring(0, c.indexOf("|"));
            String newUrl = a + v4 + "?key=" + d;
            Log.i("Sohu", "onPrepareUrl ( newUrl = " + newUrl + " )");

            return newUrl;
        }

        return null;
    }

    // Drops the current list and re-resolves with the last stored quality, which may take the
    // cache path in doRequest first.
    @Override
    public final boolean refresh()
    {
        urlList.clear();
        return doRequest(quality);
    }
}
