/*
 * Moves focus with the D-pad through the filter menu grids and the clear button, acting only on
 * key-down. The code treats each grid as two columns, so up and down step two positions and left
 * and right step one. At a column edge, focus crosses to the neighbouring grid in owner.gridViews.
 * The grid's Integer tag gives its place: tag 0 sends a left move to the clear button, and tag 2
 * keeps right moves inside itself. Whenever focus lands in another grid, showOverlayOn moves the
 * highlight to that grid's selected cell.
 */
package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

final class GridKeyListener implements View.OnKeyListener {
	final ActivityItemList owner;

	GridKeyListener(ActivityItemList activityitemlist) {
		super();
		owner = activityitemlist;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN)
			if (view == owner.clearButton) {
				switch (keyCode) {
				default:
					break;

				// Right leaves the clear button for the first grid.
				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					GridView gridview2 = owner.gridViews.get(0);
					gridview2.requestFocus();
					owner.showOverlayOn(
							gridview2.getSelectedView());
					handled = true;
					break;
				}

				// The other arrows are consumed, so default focus search cannot move focus off the
				// clear button.
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
				case KeyEvent.KEYCODE_DPAD_LEFT:
					handled = true;
					break;
				}
			} else {
				switch (keyCode) {
				default:
					break;

				case KeyEvent.KEYCODE_DPAD_UP: {
					GridView gridview1 = (GridView) view;
					int j = gridview1.getSelectedItemPosition();
					// Positions 0 and 1 form the top row, so up there is consumed without moving.
					if (j > 1) {
						gridview1.setSelection(j - 2);
					}
					handled = true;
					break;
				}

				case KeyEvent.KEYCODE_DPAD_DOWN: {
					GridView gridview = (GridView) view;
					int l = ((MenuAdapter) gridview.getAdapter()).getCount();
					int k1 = gridview.getSelectedItemPosition();
					// Example: with 7 items, position 4 moves to 6, but position 5 stays because 5
					// is not below 7 - 2.
					if (k1 < -2 + l) {
						gridview.setSelection(k1 + 2);
					}
					handled = true;
					break;
				}

				case KeyEvent.KEYCODE_DPAD_LEFT: {
					GridView grid = (GridView) view;
					int gridTag = ((Integer) grid.getTag()).intValue();
					int position = grid.getSelectedItemPosition();
					if (gridTag == 0) {
						// Even positions are the left column, and in the grid tagged 0 left from
						// there goes to the clear button.
						if (position % 2 == 0) {
							owner.clearButton.requestFocus();
						} else {
							grid.setSelection(position - 1);
						}
					} else if (position % 2 == 0) {
						// For other tags, the previous grid in gridViews takes focus and keeps its
						// own selected position.
						int gridIndex = owner.gridViews.indexOf(grid);
						GridView previousGrid = owner.gridViews
								.get(gridIndex - 1);
						previousGrid.requestFocus();
						int previousPosition = previousGrid.getSelectedItemPosition();
						previousGrid.setSelection(previousPosition);
						owner.showOverlayOn(
								previousGrid.getSelectedView());
					} else {
						grid.setSelection(position - 1);
					}
					handled = true;
					break;
				}

				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					GridView grid = (GridView) view;
					int gridTag = ((Integer) grid.getTag()).intValue();
					int position = grid.getSelectedItemPosition();
					// In the grid tagged 2, right never leaves the grid. From a left-column item
					// it moves one on, or back one when that item is last, and a right-column item
					// stays put; for example, with 5 items position 4 moves to 3.
					if (2 == gridTag) {
						if (position % 2 == 0) {
							int count = grid.getAdapter().getCount();
							if (count > 1 + position) {
								grid.setSelection(position + 1);
							} else if (position - 1 >= 0) {
								grid.setSelection(position - 1);
							}
						}
					} else if (1 == position % 2) {
						int gridIndex = owner.gridViews.indexOf(grid);
						GridView nextGrid = owner.gridViews
								.get(gridIndex + 1);
						nextGrid.requestFocus();
						int nextPosition = nextGrid.getSelectedItemPosition();
						nextGrid.setSelection(nextPosition);
						owner.showOverlayOn(
								nextGrid.getSelectedView());
					} else {
						int count = grid.getAdapter().getCount();
						if (count > 1 + position) {
							grid.setSelection(position + 1);
						} else if (position - 1 >= 0) {
							grid.setSelection(position - 1);
						}
					}
					handled = true;
					break;
				}
				}
			}
		return handled;
	}
}
