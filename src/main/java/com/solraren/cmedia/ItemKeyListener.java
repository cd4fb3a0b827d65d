/*
 * Handles D-pad and select keys on the content rows. Up and down first try to page inside the
 * current row view, then move selectedLine to the neighbouring row, carrying the selected column
 * over but clamped to that row's page size. Down on the last row either re-runs onLineChanged
 * while loadingPage is set or opens the selector menu. Select or enter opens the current item.
 * Arrow keys are swallowed while progressBar2 is visible, and key-downs arriving within 80 ms of
 * the last accepted one are dropped through owner.sessionTime.
 */
package com.solraren.cmedia;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.solraren.common.XHorizontalLineView2;

final class ItemKeyListener implements View.OnKeyListener {
	final ActivityItemList owner;

	private ItemKeyListener(ActivityItemList activityitemlist) {
		super();
		this.owner = activityitemlist;
	}

	ItemKeyListener(ActivityItemList activityitemlist, byte byte0) {
		this(activityitemlist);
	}

	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			long now = SystemClock.uptimeMillis();
			// ignore key presses arriving less than 80 ms apart
			if ((owner.sessionTime + 80L) > now)
				handled = true;
			else {
				// Only accepted presses update the timestamp, so accepted key-downs are at least
				// 80 ms apart even while a key is held.
				owner.sessionTime = now;
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
					if (owner.progressBar2.getVisibility() == View.VISIBLE)
						handled = true;
					else if (owner.selectedLine >= 0 && owner.rows.size() > 0) {
						if (owner.lineAdapter
								.findRowByIndex(owner.selectedLine) == null)
							handled = true;
						else if (owner.lineAdapter
								.findRowByIndex(owner.selectedLine).scrollPrevPage())
							handled = true;
						else if (owner.selectedLine > 0 && owner.lineAdapter
								.findRowByIndex(owner.selectedLine)
								.getCurrentRow() <= 0) {
							// A row change upward needs a row below the top one that is on its
							// first page; the column is read before selectedLine changes.
							int l2 = owner.lineAdapter.findRowByIndex(
									owner.selectedLine).getSelectedPosition();
							owner.selectedLine = owner.selectedLine - 1;
							XHorizontalLineView2 horizontallineview2 = owner.lineAdapter
									.findRowByIndex(owner.selectedLine);
							// With no view for the new row, selectedLine is rolled back and the
							// key is swallowed.
							if (horizontallineview2 == null) {
								owner.selectedLine = owner.selectedLine + 1;
								handled = true;
							} else {
								int i2 = horizontallineview2.currentPageSize();
								// Example: column 5 moving into a row whose page holds 3 items
								// becomes column 2.
								if ((l2 + 1) > i2)
									l2 = i2 - 1;
								horizontallineview2.selectPosition(l2);
								// Scrolls the list so the new row sits 146 pixels below the top of
								// the list.
								owner.listView.setSelectionFromTop(
										owner.selectedLine, 146);
								owner.onLineChanged(owner.selectedLine);
								handled = true;
							}
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					if (owner.progressBar2.getVisibility() == View.VISIBLE)
						handled = true;
					else if (owner.selectedLine < owner.rows.size()
							&& owner.rows.size() > 0) {
						if (owner.lineAdapter
								.findRowByIndex(owner.selectedLine) == null)
							handled = true;
						else if (owner.lineAdapter
								.findRowByIndex(owner.selectedLine).scrollNextPage())
							handled = true;
						else if (owner.selectedLine < -1 + owner.rows.size()) {
							// Moving down needs a row after the current one; otherwise the
							// last-row branch below applies.
							int k1 = owner.lineAdapter.findRowByIndex(
									owner.selectedLine).getSelectedPosition();
							owner.selectedLine = owner.selectedLine + 1;
							XHorizontalLineView2 horizontallineview1 = owner.lineAdapter
									.findRowByIndex(owner.selectedLine);
							if (horizontallineview1 == null) {
								owner.selectedLine = owner.selectedLine - 1;
								handled = true;
							} else {
								int i1 = horizontallineview1.currentPageSize();
								if ((k1 + 1) > i1)
									k1 = i1 - 1;
								horizontallineview1.selectPosition(k1);
								owner.listView.setSelectionFromTop(
										owner.selectedLine, 146);
								owner.onLineChanged(owner.selectedLine);
								handled = true;
							}
						} else if (event.getRepeatCount() == 0) {
							if (owner.loadingPage)
								owner.onLineChanged(owner.selectedLine);
							else {
								owner.showSelectorMenu();
							}
							handled = true;
						}
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					// Left and right are consumed only while progressBar2 is visible; otherwise
					// they return false and go to other handlers.
					if (owner.progressBar2.getVisibility() == View.VISIBLE)
						handled = true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					if (owner.progressBar2.getVisibility() == View.VISIBLE) {
						handled = true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER
						|| keyCode == KeyEvent.KEYCODE_ENTER) {
					XHorizontalLineView2 horizontallineview0 = owner.lineAdapter
							.findRowByIndex(owner.selectedLine);
					if (horizontallineview0 != null) {
						// selectedLine and the row view's current index together name the item
						// passed to openItem.
						int j = horizontallineview0.getCurrentIndex();
						owner.openItem(owner.selectedLine, j);
					}
					handled = true;
				}
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			// Up and down key-ups are consumed as well, while other key-ups pass on.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				handled = true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				handled = true;
			}
		}
		return handled;
	}
}
