/*
 * Mutable holder for a titled group of channels and numeric item ids, plus an expanded flag; a
 * null title becomes "Unknown Group" and the id starts at -2.
 */
package com.solraren.live;

import java.util.ArrayList;
import java.util.List;

public final class ChannelGroup
{
    public int id = -2;
    public String title = null;
    public List channels = null;
    public List itemIds = null;
    public boolean expanded = false;

    public ChannelGroup(String title)
    {
        if (null == title)
        {
            title = "Unknown Group";
        }
        this.title = title;
        channels = new ArrayList();
        itemIds = new ArrayList();
    }
}
