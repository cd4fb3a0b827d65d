package com.solraren.video;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One video of a youku getPlayList reply: the segment URLs of each stream format ("flv", "mp4",
 * "hd2").
 */
final class YoukuVideoInfo {
    final Map<String, List<String>> streams = new HashMap<String, List<String>>();
}
