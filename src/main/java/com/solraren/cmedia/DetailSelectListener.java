package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.Category;
import com.solraren.common.SelectListener;

import java.util.HashMap;

final class DetailSelectListener implements SelectListener {
    final ActivityItemDetail activity;

    DetailSelectListener(ActivityItemDetail activity) {
        this.activity = activity;
    }

    /**
     * The tab's "text" keys episodeGroups, and a missing group throws. The episode view is shown
     * only for more than one episode and is hidden otherwise.
     */
    @Override
    public final void onSelect(int position) {
        this.activity.currentResource = ((HashMap) this.activity.resourceTabs.get(position)).get("text").toString();
        int size = ((Category) this.activity.episodeGroups.get(this.activity.currentResource)).items.size();
        if (size > 1) {
            this.activity.episodeView.setVisibility(View.VISIBLE);
            this.activity.episodeView.setEpisodeCount(size);
            this.activity.episodeView.rebuild();
            this.activity.selectCurrentEpisode();
        } else {
            this.activity.episodeView.setVisibility(View.GONE);
        }
        this.activity.showCopyright(this.activity.currentResource);
    }
}
