/*
 * Player menu column listing the episodes cached for PlayState.currentUrl. Titles come from that
 * cached list, while the selected row comes from the shared PlayState.currentIndex. Picking a row
 * is forwarded unchanged to the controller's listener.
 */
package com.solraren.cmedia;

import com.solraren.common.Category;
import com.solraren.model.Episode;
import com.solraren.model.PlayState;
import com.solraren.tv.R;

import java.util.List;

final class EpisodeMenuItem extends MenuItem {
    private List episodes = null;
    final PlayerControlMenu controller2;

    EpisodeMenuItem(PlayerControlMenu controller, int rowIndex) {
        // Width 240 gives this column the extra left margin in MenuItem, and an alignKey of
        // groupIndex makes MenuAdapter2 left-align its rows.
        super(controller, R.drawable.common_video_player_icon_episode, R.string.live_video_player_episode, rowIndex, 5, 240, controller.groupIndex);
        this.controller2 = controller;
        // A missing cache entry or a non-Category value throws; the catch leaves episodes null, so
        // getCount returns 0 and every row text is empty.
        try {
            this.episodes = ((Category) PlayState.cache.get(PlayState.currentUrl)).items;
        } catch (Exception e) {
            this.episodes = null;
        }
    }

    @Override
    final int getCount() {
        return this.episodes == null ? 0 : this.episodes.size();
    }

    @Override
    final String getItemText(int index) {
        return (this.episodes == null || index < 0 || index >= this.episodes.size()) ? "" : ((Episode) this.episodes.get(index)).getTitle();
    }

    @Override
    final int getSelectedIndex() {
        return PlayState.currentIndex;
    }

    @Override
    final boolean onItemSelected(int index) {
        if (this.controller2.listener != null) {
            this.controller2.listener.onEpisodeSelected(index);
        }
        return true;
    }

    @Override
    final String getSelectedText() {
        String title = "";
        // A null list, or a currentIndex outside it, lands in the catch and yields "".
        try {
            return ((Episode) this.episodes.get(PlayState.currentIndex)).getTitle();
        } catch (Exception e) {
            return title;
        }
    }
}
