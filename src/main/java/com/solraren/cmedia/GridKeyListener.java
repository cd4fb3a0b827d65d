package com.solraren.cmedia;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

/**
 * Moves focus around menu grids that are two columns wide. UP and DOWN step by two positions; LEFT
 * and RIGHT cross columns and neighbouring grids in gridViews order. Every handled direction is
 * consumed, even when nothing moves.
 */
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

				// Other directions are consumed so focus stays on the clear button.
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
					// The top row (positions 0 and 1) stays put.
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
					// With count 5, position 2 moves to 4, while position 3 stays because 5 is out
					// of range.
					if (k1 < -2 + l) {
						gridview.setSelection(k1 + 2);
					}
					handled = true;
					break;
				}

				case KeyEvent.KEYCODE_DPAD_LEFT: {
					GridView gridview6 = (GridView) view;
					int i2 = ((Integer) gridview6.getTag()).intValue();
					int j2 = gridview6.getSelectedItemPosition();
					// In the tag-0 grid, the left column leads to the clear button.
					if (i2 == 0) {
						if (j2 % 2 == 0) {
							owner.clearButton.requestFocus();
						} else {
							gridview6.setSelection(j2 - 1);
						}
					} else if (j2 % 2 == 0) {
						// The left column of any other grid moves to the previous grid, which
						// keeps its own selected position.
						int k2 = owner.gridViews.indexOf(gridview6);
						GridView gridview7 = owner.gridViews
								.get(k2 - 1);
						gridview7.requestFocus();
						int l2 = gridview7.getSelectedItemPosition();
						gridview7.setSelection(l2);
						owner.showOverlayOn(
								gridview7.getSelectedView());
					} else {
						gridview6.setSelection(j2 - 1);
					}
					handled = true;
					break;
				}

				case KeyEvent.KEYCODE_DPAD_RIGHT: {
					GridView gridview3 = (GridView) view;
					int j1 = ((Integer) gridview3.getTag()).intValue();
					int k1 = gridview3.getSelectedItemPosition();
					// The tag-2 grid never passes focus right. An even position moves to the item
					// on its right, or to the item before it if it has no right neighbour; odd
					// positions stay.
					if (2 == j1) {
						if (k1 % 2 == 0) {
							int i2 = gridview3.getAdapter().getCount();
							if (i2 > 1 + k1) {
								gridview3.setSelection(k1 + 1);
							} else if (k1 - 1 >= 0) {
								gridview3.setSelection(k1 - 1);
							}
						}
					} else if (1 == k1 % 2) {
						int l1 = owner.gridViews.indexOf(gridview3);
						GridView gridview4 = owner.gridViews
								.get(l1 + 1);
						gridview4.requestFocus();
						int i2 = gridview4.getSelectedItemPosition();
						gridview4.setSelection(i2);
						owner.showOverlayOn(
								gridview4.getSelectedView());
					} else {
						int l2 = gridview3.getAdapter().getCount();
						if (l2 > 1 + k1) {
							gridview3.setSelection(k1 + 1);
						} else if (k1 - 1 >= 0) {
							gridview3.setSelection(k1 - 1);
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
