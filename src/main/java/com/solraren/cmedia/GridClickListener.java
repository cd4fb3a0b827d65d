/*
 * Click handler for the clean, edit and delete buttons of a grid screen. Clean reloads the data,
 * edit starts refresh mode and delete removes the selected items, and each hides the focus image
 * and the menu frame.
 */
package com.solraren.cmedia;

import android.view.View;

final class GridClickListener implements View.OnClickListener {
    final ActivityGridBase grid;

    private GridClickListener(ActivityGridBase grid) {
        this.grid = grid;
    }

    GridClickListener(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    @Override
    public final void onClick(View v) {
        // Buttons are told apart by view id; a view matching none is ignored, and if two buttons
        // shared an id the first matching branch would win.
        if (v.getId() == this.grid.cleanButton.getId()) {
            this.grid.loadData();
            this.grid.focusHelper.setImageVisibility(View.INVISIBLE);
            this.grid.menuFrame.setVisibility(View.INVISIBLE);
        } else if (v.getId() == this.grid.editButton.getId()) {
            this.grid.startRefresh();
            this.grid.focusHelper.setImageVisibility(View.INVISIBLE);
            this.grid.menuFrame.setVisibility(View.INVISIBLE);
        } else if (v.getId() == this.grid.deleteButton.getId()) {
            this.grid.focusHelper.setImageVisibility(View.INVISIBLE);
            this.grid.menuFrame.setVisibility(View.INVISIBLE);
            this.grid.deleteSelected();
        }
    }
}
