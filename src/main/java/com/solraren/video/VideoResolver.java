/*
 * Chooses a site-specific parser for a video page URL and runs it, falling back to the catch-all
 * FlvcdUrlParser. A static map holds one shared parser instance per hostname keyword. The chosen
 * parser is kept in the static currentParser, so getUrls on any VideoResolver instance reads
 * whatever the latest prepare left.
 */
package com.solraren.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class VideoResolver {
    private static final Map parsers;
    private String url;
    private int level;
    public static UrlRequestBase currentParser;
    static {
        parsers =  new HashMap();
        parsers.put("youku.com", new YoukuRequest());
        parsers.put("qiyi.com", new QiyiSource());
        parsers.put("qq.com", new QqLiveUrlResolver());
        parsers.put("sina.com", new SinaSource());
        parsers.put("sohu.com", new SohuParser());
        parsers.put("pps.tv", new PpsVodCache());
        parsers.put("tudou.com", new YoukuTudouResolver());
        parsers.put("cntv.cn", new CntvUrlParser());
        parsers.put("funshion.com", new FunshionParser());
        parsers.put("m1905.com", new M1905VodCache());
        parsers.put("tv189.com", new Tv189Resolver());
        parsers.put("pan.baidu.com", new NetdiskLinkRequest());
        parsers.put("56.com", new Video56Resolver());
        parsers.put("flvcd.com", new FlvcdUrlParser());
        parsers.put("uniview-tech.com", new ParserServerResolver());
        UrlRequestBase.updateEnabledFlag();
    }

    /**
     * A level outside 1 to 4 keeps the default of 4, and the level is passed to doRequest as the
     * definition mask.
     */
    public VideoResolver(String videoUrl, int level) {
        this.url = "";
        this.level = 4;
        this.url = videoUrl;
        if (level > 0 && level <= 4) {
            this.level = level;
        }
    }

	/**
	 * Returns false when no parser has been chosen yet.
	 */
	private static boolean hasUsableSource() {
		return VideoResolver.currentParser == null ? false : VideoResolver.currentParser.isSuccess();
	}

    /**
     * Before any parser is chosen, returns a one-element list holding the original URL; after
     * that, returns the current parser's list.
     */
    public final List getUrls() {
        return (currentParser == null) ? new ArrayList() {
            {
                this.add(VideoResolver.this.url);
            }
        } : currentParser.getUrlList();
    }

    public final boolean prepare(Context context) {
        VideoResolver.currentParser = null;
        // The first keyword contained in the URL wins; when a URL contains more than one, HashMap
        // iteration order decides which.
        Iterator iterator = VideoResolver.parsers.keySet().iterator();
        while (iterator.hasNext()) {
            String keyword = iterator.next().toString();
            if (this.url.contains(keyword)) {
                VideoResolver.currentParser = (UrlRequestBase) parsers.get(keyword);
                break;
            }
        }
        if (VideoResolver.currentParser == null) {
            VideoResolver.currentParser = (UrlRequestBase) parsers.get("flvcd.com");
        }
        VideoResolver.currentParser.setContext(context);
        VideoResolver.currentParser.setUrl(this.url);
        VideoResolver.currentParser.doRequest(this.level);
        // If a parser other than the fallback fails, FlvcdUrlParser gets a second try. false is
        // returned only when that also fails, or when the first parser already was the fallback.
        if (!VideoResolver.hasUsableSource()) {
            if (!FlvcdUrlParser.class.isInstance(VideoResolver.currentParser)) {
                VideoResolver.currentParser = (UrlRequestBase) parsers.get("flvcd.com");
                VideoResolver.currentParser.setContext(context);
                VideoResolver.currentParser.setUrl(this.url);
                VideoResolver.currentParser.doRequest(this.level);
                if (!VideoResolver.hasUsableSource()) return false;
            } else {
                return false;
            }
        }
        VideoResolver.currentParser.getUrlList().size();
        return true;
    }
}
