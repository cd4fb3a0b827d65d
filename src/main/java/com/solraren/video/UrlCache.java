/*
 * Process-wide cache that maps a source page URL to resolved stream URLs per definition flag; put,
 * putList and get touch the map only under one lock. Each key holds a UrlCacheEntry whose flags
 * mask lists the offered definitions and whose items keep one URL list per flag. Resolvers such as
 * Video56Resolver fill it through put.
 */
package com.solraren.video;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class UrlCache {
    private static Object lock;
    static String tag;
    /**
     * Counts entries created since the last wipe; once it passes 300, the next putList clears
     * everything.
     */
    private static int entryCount;
    public static Map cache;
    
    static {
        lock = new Object();
        UrlCache.tag = "URLCache";
        entryCount = 0;
        UrlCache.cache = new HashMap();
    }

    /**
     * Returns the stored entry object itself, or null for a null, empty or unknown URL.
     */
    public static UrlCacheEntry get(final String url) {
        UrlCacheEntry value = null;
        try {
            if (url == null) {
                return null;
            }
            if (url.length() == 0) {
                return null;
            }
            synchronized (UrlCache.lock) {
                value = (UrlCacheEntry) UrlCache.cache.get(url);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Single-URL form of putList with fresh set to false; a null or empty vurl is logged and
     * dropped.
     */
    public static void put(final String url, final int flags, final int flag, final String vurl) {
        if (vurl == null || vurl.length() == 0) {
            Log.e(UrlCache.tag, "error param");
            return;
        }
        final List list = new ArrayList();
        list.add(vurl);
        putList(url, flags, flag, list, false);
    }

    /**
     * Stores or replaces the URL list for one definition flag under url. Invalid arguments are
     * logged and ignored, and any exception is swallowed.
     */
    public static void putList(final String url, final int flags, final int flag, final List vurl, final boolean fresh) {
        try {
            if (url == null || vurl == null || url.length() == 0 || vurl.size() == 0) {
                Log.e(UrlCache.tag, "error param");
                return;
            }
            synchronized (UrlCache.lock) {
                // Once 301 entries exist, the next call empties every item list and the map before
                // inserting, so the count restarts at 1.
                if (UrlCache.entryCount > 300) {
                    Log.i(UrlCache.tag, "clear cache");
                    for (final String key : (Set<String>) UrlCache.cache.keySet()) {
                        final UrlCacheEntry value = (UrlCacheEntry) UrlCache.cache.get(key);
                        if (value != null) {
                            for (final UrlCacheItem e : (List<UrlCacheItem>) value.items) {
                                if (e.urls != null) {
                                    e.urls.clear();
                                }
                            }
                            value.items.clear();
                            value.items = null;
                        }
                    }
                    UrlCache.cache.clear();
                    UrlCache.entryCount = 0;
                }
                UrlCacheEntry entry = (UrlCacheEntry) UrlCache.cache.get(url);
                if (entry == null) {
                    entry = new UrlCacheEntry(flags);
                    ++UrlCache.entryCount;
                    UrlCache.cache.put(url, entry);
                }
                else {
                    // An existing entry's mask is overwritten with the caller's mask, not merged
                    // with it.
                    entry.flags = flags;
                }
                // Every bit of flag must be in the mask. For flags 3 and flag 4, 3 & 4 = 0, so
                // nothing is stored and "unknown definition" is logged.
                if ((entry.flags & flag) == flag) {
                    UrlCacheItem item = entry.findItem(flag);
                    if (item == null) {
                        item = new UrlCacheItem();
                        item.flag = flag;
                        item.urls.addAll(vurl);
                        item.fresh = fresh;
                        entry.items.add(item);
                    }
                    else {
                        item.urls.clear();
                        item.urls.addAll(vurl);
                        item.fresh = fresh;
                    }
                }
                else {
                    Log.e(UrlCache.tag, "unknown definition");
                }
            }
        }
        catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
