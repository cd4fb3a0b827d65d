/*
 * Hooks that IndexPlayHandler calls: transformUrl before each redirect, and refresh when a URL is
 * unreachable.
 */
package com.solraren.video;

public interface PlayHook {
    boolean refresh();

    String transformUrl(String url);
}
