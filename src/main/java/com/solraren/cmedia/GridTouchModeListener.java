/*
 * Hides the grid screen's focus image when the window enters touch mode; leaving touch mode does
 * nothing here.
 */
package com.solraren.cmedia;

import android.view.View;
import android.view.ViewTreeObserver;

final class GridTouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    final ActivityGridBase grid;

    private GridTouchModeListener(ActivityGridBase grid) {
        this.grid = grid;
    }

    /**
     * The byte argument is ignored; this reachable constructor delegates to the private one.
     */
    GridTouchModeListener(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    @Override
    public final void onTouchModeChanged(boolean isInTouchMode) {
        if (isInTouchMode) {
            this.grid.focusHelper.setImageVisibility(View.INVISIBLE);
        }
    }
}
