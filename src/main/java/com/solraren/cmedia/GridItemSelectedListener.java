/*
 * Moves the grid's focus image onto each newly selected item; a null view and the nothing-selected
 * callback are ignored.
 */
package com.solraren.cmedia;

import android.view.View;
import android.widget.AdapterView;

final class GridItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ActivityGridBase grid;

    private GridItemSelectedListener(ActivityGridBase grid) {
        this.grid = grid;
    }

    /**
     * The byte argument is ignored; this is the constructor other classes can reach, since the
     * one-argument one is private.
     */
    GridItemSelectedListener(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View selectedView, int position, long id) {
        if (selectedView != null) {
            ActivityGridBase.moveFocusImage(this.grid, selectedView);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
