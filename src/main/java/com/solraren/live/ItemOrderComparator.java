/*
 * Orders channels by ascending id for SortedResultStore.
 */
package com.solraren.live;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {
    final SortedResultStore owner;

    public ItemOrderComparator(SortedResultStore owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object obj1, Object obj2) {
        Channel item1 = (Channel) obj1;
        Channel item2 = (Channel) obj2;

        // Ids are compared directly rather than subtracted, so extreme int values cannot overflow
        // the result.
        if (item1.id > item2.id) {
            return 1;
        } else if (item1.id == item2.id) {
            return 0;
        } else {
            return -1;
        }
    }
}
