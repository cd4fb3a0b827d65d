/*
 * Confines D-pad focus to the grid screen's button row. From clean, only right moves on, to edit;
 * from edit, only left moves back, to clean; the remaining arrows are consumed so focus cannot
 * leave. Any other key returns false so clicks are handled normally, and views other than the
 * three buttons are not handled.
 */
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

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (v == this.grid.cleanButton) {
            // Only ACTION_DOWN is acted on; the matching ACTION_UP is not consumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                ActivityGridBase.moveFocusImage(this.grid, this.grid.editButton);
                this.grid.editButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            } else {
                return false;
            }
        } else if (v == this.grid.editButton) {
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                ActivityGridBase.moveFocusImage(this.grid, this.grid.cleanButton);
                this.grid.cleanButton.requestFocus();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                return true;
            } else {
                return false;
            }
        } else if (v != this.grid.deleteButton) {
            return false;
        } else {
            // Unlike clean and edit, the delete button checks no action, so all four arrows are
            // consumed on both down and up events and focus never leaves it by D-pad.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                return true;
            }
            return false;
        }
    }
}
