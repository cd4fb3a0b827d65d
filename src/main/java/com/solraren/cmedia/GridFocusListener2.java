/*
 * Focus listener for the grid view that moves the focus image onto the selected item on any focus
 * change, whether gained or lost; other views are ignored.
 */
package com.solraren.cmedia;

import android.view.View;

final class GridFocusListener2 implements View.OnFocusChangeListener {
    final ActivityGridBase grid;

    private GridFocusListener2(ActivityGridBase grid) {
        this.grid = grid;
    }

    GridFocusListener2(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (v == this.grid.gridView) {
            if (this.grid.gridView.getSelectedView() == null) {
                // With no selected item yet, any queued 515 message is dropped first so that only
                // one is ever pending, then a fresh one is sent.
                this.grid.handler.removeMessages(515);
                this.grid.handler.sendEmptyMessage(515);
                return;
            }
            ActivityGridBase.moveFocusImage(this.grid, this.grid.gridView.getSelectedView());
        }
    }
}
