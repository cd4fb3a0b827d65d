/*
 * Loads channel groups from a string or a DOM Document through PlaylistParser and keeps the
 * channels of the first group sorted by ascending id with ItemOrderComparator. A parser result
 * other than null counts as failure and keeps the current items.
 */
package com.solraren.live;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Process-wide singleton; getInstance has no locking. Each load that parses replaces the previous
 * content.
 */
public final class SortedResultStore {
    private static SortedResultStore instance = null;

    private List items = null;

    private SortedResultStore() {
        items = new ArrayList();
    }

    public static SortedResultStore getInstance() {
        if (instance == null) {
            instance = new SortedResultStore();
        }
        return instance;
    }

    public final void loadFromString(String data) {
        List parsed = new ArrayList();
        if (PlaylistParser.parseChannelList(data, parsed) != null) {
            return;
        }
        items = parsed;
        if (items.size() > 0) {
            // Only group 0 is sorted; any other groups keep the parser's order.
            Collections.sort(((ChannelGroup) items.get(0)).channels, new ItemOrderComparator(this));
            return;
        }
    }

    public final void loadFromDocument(Document doc) {
        List parsed = new ArrayList();
        if (PlaylistParser.parseChannelData(doc, parsed) != null) {
            return;
        }
        items = parsed;
        if (items.size() > 0) {
            Collections.sort(((ChannelGroup) items.get(0)).channels, new ItemOrderComparator(this));
            return;
        }
    }

    /**
     * Counts the channels of group 0 only, and gives 0 when nothing is loaded.
     */
    public final int getCount() {
        return items.size() > 0 ? ((ChannelGroup) items.get(0)).channels
                .size() : 0;
    }

    public final ChannelGroup getFirstGroup() {
        // Returns null when no groups are loaded.
        return items.size() > 0 ? (ChannelGroup) items.get(0) : null;
    }
}
