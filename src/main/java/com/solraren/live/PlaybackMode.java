/*
 * Three playback modes, live, loop and news, with no behaviour of their own.
 */
package com.solraren.live;

public enum PlaybackMode
{
    MODE_LIVE,
    MODE_LOOP,
    MODE_NEWS;
}
