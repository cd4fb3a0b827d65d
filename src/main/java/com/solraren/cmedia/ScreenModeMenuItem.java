/*
 * Player menu column with three screen-mode labels. Row indexes and stored setting codes map both
 * ways: setting 0 is row 2, 1 is row 1 and 5 is row 0. Picking a row sends the matching code, so
 * setting 5 selects row 0 and picking row 1 sends 1.
 */
package com.solraren.cmedia;

import com.solraren.common.AppSettings;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class ScreenModeMenuItem extends MenuItem {
    final PlayerControlMenu controller5;
    List labels = new ArrayList();
    int selectedIndex = 0;

    ScreenModeMenuItem(PlayerControlMenu controller, int rowIndex) {
        super(controller, R.drawable.common_video_player_icon_screenmode, R.string.live_video_player_screenmode, rowIndex, 2, 150, controller.rowIndex);
        this.controller5 = controller;
        this.labels.clear();
        this.labels.add(controller.context.getResources().getString(R.string.scale_full));
        this.labels.add(controller.context.getResources().getString(R.string.scale_keep));
        this.labels.add(controller.context.getResources().getString(R.string.scale_auto));
        // Any other stored setting, for example 3, falls back to row 2.
        int mode = 2;
        switch (AppSettings.getVideoScreenMode()) {
            case 0:
                mode = 2;
                break;
            case 1:
                mode = 1;
                break;
            case 5:
                mode = 0;
                break;
        }
        this.selectedIndex = mode;
    }

    @Override
    final int getCount() {
        return this.labels.size();
    }

    @Override
    final String getItemText(int index) {
        return (String) this.labels.get(index);
    }

    @Override
    final int getSelectedIndex() {
        return this.selectedIndex;
    }

    @Override
    final boolean onItemSelected(int index) {
        if (this.selectedIndex != index) {
            int screenMode = 0;
            // A row outside 0 to 2 would send code 0.
            switch (index) {
                case 0:
                    screenMode = 5;
                    break;
                case 1:
                    screenMode = 1;
                    break;
                case 2:
                    screenMode = 0;
                    break;
            }
            this.selectedIndex = index;
            if (this.controller5.listener != null) {
                this.controller5.listener.onScreenModeSelected(screenMode);
            }
        }
        // Unlike the other columns, this one reports false whether or not the mode changed.
        return false;
    }

    @Override
    final String getSelectedText() {
        String value = "";
        try {
            // An index outside the labels throws in getItemText, and the catch turns that into "".
            return getItemText(this.selectedIndex);
        } catch (Exception e) {
            return value;
        }
    }
}
