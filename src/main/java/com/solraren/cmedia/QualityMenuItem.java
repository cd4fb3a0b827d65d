/*
 * Player menu column for picture quality. The play source's code is a bit mask of supported levels
 * (1, 2, 4), and its level is the current value. Options are built in ascending bit order, and
 * indexOfValue maps a value back to its row.
 */
package com.solraren.cmedia;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class QualityMenuItem extends MenuItem {
    List options = new ArrayList();
    int supportedMask = 0;
    int currentValue = 0;
    final PlayerControlMenu controller3;

    QualityMenuItem(PlayerControlMenu controller, int rowIndex) {
        super(controller, R.drawable.common_video_player_icon_quality, R.string.live_video_player_quality, rowIndex, 4, 150, controller.rowIndex);
        this.controller3 = controller;
        this.options.clear();
        if (this.controller3.playSource != null) {
            this.supportedMask = this.controller3.playSource.getCode();
            this.currentValue = this.controller3.playSource.getLevel();
        }
        // Covers both a null play source and a zero code: only option 2 is then offered, and it is
        // the current value.
        if (this.supportedMask == 0) {
            this.supportedMask = 2;
            this.currentValue = 2;
        }
        if ((this.supportedMask & 1) == 1) {
            this.options.add(new QualityOption(this, 1, controller.context.getResources().getString(R.string.definition_sd)));
        }
        if ((this.supportedMask & 2) == 2) {
            this.options.add(new QualityOption(this, 2, controller.context.getResources().getString(R.string.definition_hd)));
        }
        if ((this.supportedMask & 4) == 4) {
            this.options.add(new QualityOption(this, 4, controller.context.getResources().getString(R.string.definition_shd)));
        }
    }

    /**
     * Falls back to row 0 when the value is not offered: with mask 6 the rows are [2, 4], so value
     * 4 gives 1 and value 1 gives 0.
     */
    private int indexOfValue(int value) {
        for (int i = 0; i < this.options.size(); i++) {
            if (((QualityOption) this.options.get(i)).value == value) {
                return i;
            }
        }
        return 0;
    }

    @Override
    final int getCount() {
        return this.options.size();
    }

    @Override
    final String getItemText(int index) {
        return ((QualityOption) this.options.get(index)).label;
    }

    @Override
    final int getSelectedIndex() {
        return indexOfValue(this.currentValue);
    }

    @Override
    final boolean onItemSelected(int index) {
        // Choosing the row that is already current sends no callback, but the click is still
        // reported as handled.
        if (index != indexOfValue(this.currentValue)) {
            this.currentValue = ((QualityOption) this.options.get(index)).value;
            if (this.controller3.listener != null) {
                this.controller3.listener.onQualitySelected(this.currentValue);
            }
        }
        return true;
    }

    @Override
    final String getSelectedText() {
        // A mask with none of bits 1, 2 or 4 set, such as 8, leaves options empty, and this lookup
        // then throws IndexOutOfBoundsException.
        return ((QualityOption) this.options.get(indexOfValue(this.currentValue))).label;
    }
}
