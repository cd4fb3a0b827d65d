/*
 * URL list stored for one definition flag, with the caller's fresh marker.
 */
package com.solraren.video;

import java.util.ArrayList;
import java.util.List;

final class UrlCacheItem {
    int flag;
    List urls;
    boolean fresh;
    
    UrlCacheItem() {
        this.urls = new ArrayList();
        this.fresh = false;
    }
}
