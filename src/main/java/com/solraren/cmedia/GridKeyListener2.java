package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;

final class GridKeyListener2 implements View.OnKeyListener {
    final ActivityGridBase grid;

    private GridKeyListener2(ActivityGridBase grid) {
        this.grid = grid;
    }

    GridKeyListener2(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    /**
     * Key codes are the DPAD codes: up 19, down 20, left 21, right 22. Clean and edit react only
     * to ACTION_DOWN. Right from clean and left from edit move focus, and the other arrows are
     * swallowed so focus stays put.
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == this.grid.cleanButton) {
            if (event.getAction() != 0) {
                return false;
            }
            if (keyCode == 22) {
                ActivityGridBase.moveFocusImage(this.grid, this.grid.editButton);
                this.grid.editButton.requestFocus();
                return true;
            } else if (keyCode == 21 || keyCode == 19 || keyCode == 20) {
                return true;
            } else {
                return false;
            }
        } else if (v == this.grid.editButton) {
            if (event.getAction() != 0) {
                return false;
            }
            if (keyCode == 21) {
                ActivityGridBase.moveFocusImage(this.grid, this.grid.cleanButton);
                this.grid.cleanButton.requestFocus();
                return true;
            } else if (keyCode == 22 || keyCode == 19 || keyCode == 20) {
                return true;
            } else {
                return false;
            }
        } else if (v != this.grid.deleteButton) {
            return false;
        } else {
            // No action check here, so both the down and the up event of every arrow are
            // swallowed.
            if (keyCode == 22 || keyCode == 19 || keyCode == 20 || keyCode == 21) {
                return true;
            }
            return false;
        }
    }
}
