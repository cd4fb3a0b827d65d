/*
 * Turns one source address into an ordered list of segments and hands out player-ready URLs for
 * them. The first call to currentUrl or nextUrl runs parseSegments, which sets checked so later
 * calls skip the lookup until reset. Web pages ending in .html, .shtml or .htm are resolved
 * through SearchUrlClient into several segments, each with a duration in seconds; other addresses
 * become one segment of zero duration. currentIndex is shared by seekTo, nextUrl and the duration
 * sums. Each URL handed out is tagged or stripped with a player prefix in resolveUrl. As a
 * RedirectHandler it never follows redirects.
 */
package com.solraren.model;

import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.isearchurlservice.SearchUrlClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HttpContext;

public final class PlayUrl implements org.apache.http.client.RedirectHandler {
    public static final String MKMEDIAPLAYER = "MkMediaPlayer@";
	public static final String HIMEDIAPLAYER = "HiMediaPlayer@";
    final static String BLURAY = "bluray:";
    public final String url;			// 原始播放地址
    public List segments = new ArrayList<Segment>();
    int currentIndex = 0;
    public boolean checked = false;
    /**
     * Both preference flags start true and are only ever cleared together, once a URL forces a
     * specific player.
     */
    private boolean preferMkPlayer = true;
    private boolean preferHiPlayer = true;
    private boolean multiSegment = false;
    private long totalDuration = 0;
    public boolean enabled = true;

    public PlayUrl(String url) {
        this.url = url;
        this.preferHiPlayer = this.preferMkPlayer = true;
    }

    // 平台支持时加上播放器前缀，否则去掉已有的前缀
    private static String withPlayerPrefix(String prefix, String url) {
        if (AppUtils.needsPlayerPrefix()) {
            if (url.startsWith("HiMediaPlayer@") || url.startsWith("MkMediaPlayer@") || prefix.equals("HiMediaPlayer@")) return url;
            return new StringBuilder(String.valueOf(prefix)).append(url).toString();
        }
        return url.replace("HiMediaPlayer@", "").replace("MkMediaPlayer@", "").trim();
    }

    // 根据地址类型选择播放器前缀
    private String resolveUrl(boolean hiPlayer, String url) {
        String str;
        // Checked in order: the caller's hiPlayer flag, bluray:, HTTP m3u8, and HTTP
        // slice_special_file. Each of these clears both preferences for the rest of this object's
        // life.
        if (hiPlayer) {
            str = withPlayerPrefix(PlayUrl.HIMEDIAPLAYER, url);
            preferHiPlayer = preferMkPlayer = false;
        }
        else if (url.startsWith(BLURAY)) {
            str = withPlayerPrefix(PlayUrl.MKMEDIAPLAYER, url);
            preferHiPlayer = preferMkPlayer = false;
        }
        else {
            if (url.startsWith("http") && url.contains("m3u8")) {
                str = withPlayerPrefix(PlayUrl.HIMEDIAPLAYER, url);
                preferHiPlayer = preferMkPlayer = false;
            }
            else if (url.startsWith("http") && url.contains("slice_special_file")) {
            	str = withPlayerPrefix(PlayUrl.MKMEDIAPLAYER, url);
                preferHiPlayer = preferMkPlayer = false;
            }
            else if (preferMkPlayer) {
                str = withPlayerPrefix(PlayUrl.MKMEDIAPLAYER, url);
            }
            else if (preferHiPlayer) {
                str = withPlayerPrefix(PlayUrl.HIMEDIAPLAYER, url);
            }
            else {
                // Reached only after a preference was cleared. It prefixes the current segment's
                // URL rather than the url argument.
                str = withPlayerPrefix(PlayUrl.MKMEDIAPLAYER, ((Segment) this.segments.get(this.currentIndex)).url);
            }
        }
        return str;
    }

    public final int seekTo(int position) {
        int i = position;
        int index = 0;
        // Walks segments, subtracting each duration until the remainder fits, e.g. durations 100
        // and 200 with position 150: 150 ≥ 100 leaves 50, and 50 < 200 selects index 1 and returns
        // 50. Negative or past-the-end positions select index 0 and return 0.
        for (index = 0; index < this.segments.size() && i >= 0; index++) {
            if (i < ((Segment) this.segments.get(index)).duration) {
                this.currentIndex = index;
                return i;
            }
            i = (int) ((long) i - ((Segment) this.segments.get(index)).duration);
        }
        this.currentIndex = 0;
        return 0;
    }

    public final String nextUrl(SearchUrlClient searchUrlClient, int timeoutInSeconds, boolean hiPlayer) {
        if (!this.checked) {
            loadUrls(searchUrlClient, timeoutInSeconds);
        }
        // At the last segment it returns null without moving, so a caller can detect the end.
        if (this.currentIndex + 1 >= this.segments.size()) {
            return null;
        }
        PlayUrl playUrl = this;
        List arrayList = this.segments;
        int i = this.currentIndex + 1;
        this.currentIndex = i;
        String url = ((Segment) arrayList.get(i)).url;
        return playUrl.resolveUrl(hiPlayer, url);
    }

    public final String currentUrl(SearchUrlClient searchUrlClient, boolean hiPlayer) {
        if (!this.checked) {
            // Uses a fixed two-second lookup timeout, unlike nextUrl, which takes one from the
            // caller.
            loadUrls(searchUrlClient, 2);
        }
        if (this.segments.size() == 0) {
            return null;
        }
        PlayUrl playUrl = this;
        return playUrl.resolveUrl(hiPlayer, ((Segment) this.segments.get(this.currentIndex)).url);
    }

    public final void loadUrls(SearchUrlClient searchUrlClient, int timeoutInSeconds) {
        parseSegments(this.url, searchUrlClient, timeoutInSeconds);
    }

    public final void parseSegments(String str, SearchUrlClient searchUrlClient, int timeoutInSeconds) {
        this.multiSegment = false;
        this.totalDuration = 0;
        // The network test reads this.url, not the str argument.
        if (isNetworkUrl()) {
            if (str.endsWith(".html") || str.endsWith(".shtml") || str.endsWith(".htm")) {
                List searchUrls = searchUrlClient.searchUrls(str, timeoutInSeconds);
                this.segments.clear();
                if (searchUrls.size() > 0) {
                    long duration = 0;
                    int i = 0;
                    while (i < searchUrls.size()) {
                        {
                        	try {
                                // The duration query parameter is divided by 1000, e.g.
                                // duration=125000 becomes 125. A missing or non-numeric value
                                // counts as 0 and still adds the segment.
                                duration = Long.parseLong(AppUtils.getUrlParam((String) searchUrls.get(i), "duration")) + 0;
                                duration /= 1000;
                            } catch (Exception e) {
                                duration = 0;
                            }
                            this.segments.add(new Segment(this, (String) searchUrls.get(i), duration));
                            this.totalDuration = duration + this.totalDuration;
                            i++;
                        }
                    }
                }
                // Only a page that yields two or more segments is marked multi-segment.
                if (segments.size() > 1) this.multiSegment = true;
            } else {
                // A non-page network address is added as a single zero-duration segment.
                this.segments.add(new Segment(this, str, 0));
            }
        } else {
            this.segments.clear();
            this.segments.add(new Segment(this, str, 0));
        }
        // Set even when the search returned nothing, so an empty page is not re-queried until
        // reset.
        this.checked = true;
    }

    public final boolean isMultiSegment() {
        return this.multiSegment;
    }

    public final int getTotalDuration() {
        return (int) this.totalDuration;
    }

    public final int getElapsedDuration() {
        long j = 0;
        // Sums durations of the segments before the current one, e.g. 100 and 200 with
        // currentIndex 2 gives 300.
        if (this.currentIndex > 0) {
            long j2 = 0;
            for (int i = 0; i < this.currentIndex; i++) {
                j2 += ((Segment) this.segments.get(i)).duration;
            }
            j = j2;
        }
        return (int) j;
    }

    public final String getCurrentUrl() {
        try {
            return resolveUrl(false, ((Segment) this.segments.get(this.currentIndex)).url);
        } catch (Exception e) {
            Log.e("PlayUrl", "getCurrUrl-->(Exception): ");
            return null;
        }
    }

    public final boolean isNetworkUrl() {
        if (!this.url.toLowerCase().startsWith("http")) {
            if (!this.url.toLowerCase().startsWith("rtsp")) {
                if (!this.url.toLowerCase().startsWith("rtmp")) {
                    return false;
                }
            }
        }
        return true;
    }

    public final boolean isLastSegment() {
        // With no segments, size minus one is -1, so this is false for an empty list.
        return this.currentIndex >= 0 && this.currentIndex == this.segments.size() - 1;
    }

    public final void reset() {
        this.segments.clear();
        this.currentIndex = 0;
        // Clearing checked makes the next currentUrl or nextUrl reload segments.
        this.checked = false;
        this.multiSegment = false;
        this.totalDuration = 0;
    }

    public final URI getLocationURI(HttpResponse httpResponse, HttpContext httpContext) {
        // Every status code falls to the default branch and yields null.
        switch (httpResponse.getStatusLine().getStatusCode()) {
            default:
                return null;
        }
    }

    public final boolean isRedirectRequested(HttpResponse httpResponse, HttpContext httpContext) {
        return false;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("mUrl = " + this.url + ", ");
        stringBuilder.append("check= " + this.checked + ", ");
        stringBuilder.append("slice =  ");
        for (int index = 0; index < this.segments.size(); index++) {
            stringBuilder.append(index + "  " + this.segments.get(index));
        }
        return stringBuilder.toString();
    }
}
