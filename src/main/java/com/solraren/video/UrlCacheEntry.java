/*
 * One cache entry: a definition bitmask plus one UrlCacheItem per flag, looked up with findItem.
 */
package com.solraren.video;

import java.util.ArrayList;
import java.util.List;

final class UrlCacheEntry {
    int flags;
    List items;
    
    UrlCacheEntry(final int flags) {
        this.flags = 0;
        this.items = null;
        this.flags = flags;
        this.items = new ArrayList();
    }

    /**
     * Linear scan that returns the first item with exactly this flag, or null.
     */
    final UrlCacheItem findItem(final int flag) {
        UrlCacheItem ret = null;
        for (final UrlCacheItem e : (List<UrlCacheItem>) this.items) {
            if (e.flag == flag) {
                ret = e;
                break;
            }
        }
        return ret;
    }
}
