/*
 * Reacts to a source picked in the detail screen's source selector by refilling the episode list
 * from that source. Each sourceList entry is a map whose "text" value keys sourceMap to a
 * Category. Picking the current source again does nothing. Otherwise currentSource is switched
 * and, when the new source has episodes, mediaItems and mediaList are rebuilt from it.
 */
package com.solraren.cmedia;

import android.util.Log;

import com.solraren.common.Category;
import com.solraren.common.SelectListener;
import com.solraren.model.Episode;

import java.util.HashMap;
import java.util.List;

final class CustomerSpinnerListener implements SelectListener {
    final ActivityItemDetailList activity;

    CustomerSpinnerListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    @Override
    public final void onSelect(int position) {
        // Returning early keeps the list and its selection untouched when the same source is
        // picked again.
        if (((HashMap) activity.sourceList.get(position)).get("text")
                .toString().equals(activity.currentSource)) {
            Log.e("ActivityItemDetailList",
                    "onCustomerSpinnerClickListener---> same resource");
            return;
        }

        activity.currentSource = ((HashMap) activity.sourceList.get(position))
                .get("text").toString();

        int count = ((Category) activity.sourceMap.get(activity.currentSource)).items
                .size();
        // A source with no items only changes currentSource, and the old episodes stay listed.
        if (count > 0) {
            activity.mediaList.clear();
            activity.mediaItems.clear();

            List sourceItems = ((Category) activity.sourceMap
            	.get(activity.currentSource)).items;
            // In the source's order (the last episode first, as onKeyDownHandled built it), so a
            // list position is the episode's index in its source. mediaItems and mediaList stay
            // index-aligned.
            for (int i = 0; i < count; i++) {
                Episode episode = (Episode) sourceItems.get(i);
                activity.mediaItems.add(episode);
                activity.mediaList.addItem(episode.getTitle(), null);
            }
        }
    }
}
