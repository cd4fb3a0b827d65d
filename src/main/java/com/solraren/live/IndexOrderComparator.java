/*
 * Orders channels by number for ChannelNavigator.rebuildIndexes: non-negative numbers first in
 * ascending order, then negative numbers in ascending order, so 5, -1, 2, -3 sorts to 2, 5, -3,
 * -1.
 */
package com.solraren.live;

import java.util.Comparator;

public final class IndexOrderComparator implements Comparator {
    final ChannelNavigator owner;

    public IndexOrderComparator(ChannelNavigator owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Channel item1 = (Channel) obj1;
        Channel item2 = (Channel) obj2;

        if (item1.number == item2.number) {
            return 0;
        } else if (item1.number >= 0) {
            if (item2.number < 0) {
                return -1;  
            }
            return (item1.number > item2.number) ? 1 : -1;
        } else {
            return (item2.number < 0 && item1.number < item2.number) ? -1 : 1;
        }
    }
}
