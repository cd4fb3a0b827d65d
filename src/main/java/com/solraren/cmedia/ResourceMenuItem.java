/*
 * Player menu column listing the "text" of each PlayState.playlist entry. The entry equal to
 * PlayState.currentUrl starts selected, and picking a different row passes its text to the
 * controller's listener.
 */
package com.solraren.cmedia;

import com.solraren.model.PlayState;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ResourceMenuItem extends MenuItem {
    List names = new ArrayList();
    final PlayerControlMenu controller4;
    private int selectedIndex = 0;

    ResourceMenuItem(PlayerControlMenu controller, int rowIndex) {
        super(controller, R.drawable.common_video_player_icon_resource, R.string.live_video_player_resource, rowIndex, 3, 150, controller.rowIndex);
        this.controller4 = controller;
        loadResourceNames();
    }

    private void loadResourceNames() {
        this.names.clear();
        this.selectedIndex = 0;
        // Any failure, such as a null playlist or an entry without "text", ends the loop and keeps
        // the names read so far. If several texts match currentUrl the last one wins, and with no
        // match row 0 is selected.
        try {
            String text;
            for (int i = 0; i < PlayState.playlist.size(); i++) {
                text = ((HashMap) PlayState.playlist.get(i)).get("text").toString();
                if (text.equals(PlayState.currentUrl)) {
                    this.selectedIndex = i;
                }
                this.names.add(text);
            }
        } catch (Exception e) {
        }
    }

    @Override
    final int getCount() {
        return this.names.size();
    }

    @Override
    final String getItemText(int index) {
        return (String) this.names.get(index);
    }

    @Override
    final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    final boolean onItemSelected(int index) {
        // Picking the current row again sends nothing; the click is still reported as handled.
        if (this.selectedIndex != index) {
            this.selectedIndex = index;
            if (this.controller4.listener != null) {
                this.controller4.listener.onResourceSelected((String) this.names.get(this.selectedIndex));
            }
        }
        return true;
    }

    @Override
    final String getSelectedText() {
        // Guards the empty list, where selectedIndex 0 is out of range, by returning "".
        return (this.selectedIndex < 0 || this.selectedIndex >= this.names.size()) ? "" : (String) this.names.get(this.selectedIndex);
    }
}
