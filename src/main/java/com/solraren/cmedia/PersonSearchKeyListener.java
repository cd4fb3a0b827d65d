/*
 * Handles D-pad keys on the person search screen, moving the selection between the horizontal
 * lines of ActivityPersonSearch and scrolling its scroll view to follow. Key downs are
 * rate-limited through the activity's lastClickTime. Up and down are consumed while the loading
 * bar shows. Otherwise they are first offered to the current line for paging, and only when that
 * line cannot page does the selection move to the neighbouring line, keeping the column. Key ups
 * of the four directions schedule a scroll for the selected line. This class writes selectedLine
 * and isHeaderShown, which PersonSearchFocusListener also reads.
 */
package com.solraren.cmedia;

import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.solraren.common.KeySound;
import com.solraren.common.XHorizontalLineView2;

final class PersonSearchKeyListener implements View.OnKeyListener {
	final ActivityPersonSearch searchActivity;

	PersonSearchKeyListener(ActivityPersonSearch personsearchactivity) {
		searchActivity = personsearchactivity;
	}

	/**
	 * The byte argument is ignored; it calls the one-argument constructor.
	 */
	PersonSearchKeyListener(ActivityPersonSearch activitypersonsearch,
			byte byte0) {
		this(activitypersonsearch);
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
		if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
			long now = SystemClock.uptimeMillis();
			// swallow key presses that come in faster than every 80 ms
			if (searchActivity.lastClickTime + 80L > now) {
				return true;
			}
			// Only accepted presses update the stamp. With repeats every 50 ms, the presses at 0,
			// 100 and 200 ms pass and those at 50 and 150 ms are swallowed.
			searchActivity.lastClickTime = now;
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// This runs before the loading check, so the lines are invalidated even when the
				// key is then consumed.
				ActivityPersonSearch.invalidateAllLines(searchActivity);
				// While the loading bar is visible, up is consumed and the selection does not move.
				if (searchActivity.loadingBar.getVisibility() == View.VISIBLE) {
					return true;
				}
				// Both checks must hold before get is called. With an empty list, up falls through
				// to the final return false.
				if (searchActivity.selectedLine >= 0
						&& searchActivity.lineViews.size() > 0) {
					XHorizontalLineView2 currentLine = (XHorizontalLineView2) searchActivity.lineViews
							.get(searchActivity.selectedLine);
					// A line that can still page back handles the key itself, and the selection
					// stays on that line.
					if (currentLine.scrollPrevPage()) {
						return true;
					}
					// Up is returned unhandled on the first line (index 0), and also when the
					// current row is above 0. This leaves movement within the line to default
					// handling.
					if (searchActivity.selectedLine > 0) {
						if (currentLine.getCurrentRow() > 0) {
							return false;
						}
						int position = currentLine.getSelectedPosition();
						searchActivity.selectedLine--;
						XHorizontalLineView2 targetLine = (XHorizontalLineView2) searchActivity.lineViews
								.get(searchActivity.selectedLine);
						// Example: column 5 moving onto a line whose current page holds 3 items
						// becomes position 2. A page with 0 items gives position -1.
						int count = targetLine.currentPageSize();
						// keep the column, clamped to the last item of the new line
						if (position + 1 > count) {
							count--;
							position = count;
						}
						targetLine.selectPosition(position);
						// Scrolling only happens with at least three lines; with fewer, only focus
						// and title colours change.
						if (3 <= searchActivity.lineViews.size()) {
							if (2 < searchActivity.selectedLine + 1
									&& searchActivity.selectedLine + 1 < searchActivity.lineViews
											.size() - 1) {
								searchActivity.isHeaderShown = true;
								searchActivity.scrollOffset = searchActivity.scrollOffset - 234;
								View itemView = targetLine.getChildView(position);
								Log.e("ActivityPersonSearch",
										"onKey--->(KEYCODE_DPAD_UP): scroll y by 264,curr:"
												+ searchActivity.scrollView.getScrollY());
								// The focus shift is the gap between the current scroll position
								// and the new target offset. It is computed before smoothScrollTo
								// starts moving the view.
								ActivityPersonSearch.moveFocusTo(searchActivity,
										itemView, searchActivity.scrollView.getScrollY()
												- searchActivity.scrollOffset);
								searchActivity.scrollView.smoothScrollTo(
										searchActivity.scrollView.getScrollX(),
										searchActivity.scrollOffset);
							} else if (searchActivity.selectedLine + 1 == searchActivity.lineViews
									.size() - 1) {
								searchActivity.isHeaderShown = true;
								searchActivity.scrollOffset = searchActivity.scrollOffset - 92;
								Log.e("ActivityPersonSearch",
										"onKey--->(KEYCODE_DPAD_UP): scroll y by 400,curr:"
												+ searchActivity.scrollView.getScrollY()
												+ "  mScrollLocation"
												+ searchActivity.scrollOffset);
								View itemView = targetLine.getChildView(position);
								ActivityPersonSearch.moveFocusTo(searchActivity,
										itemView, searchActivity.scrollView.getScrollY()
												- searchActivity.scrollOffset);
								searchActivity.scrollView.smoothScrollTo(
										searchActivity.scrollView.getScrollX(),
										searchActivity.scrollOffset);
							} else if (2 == searchActivity.selectedLine + 1) {
								searchActivity.scrollOffset = 0;
								searchActivity.isHeaderShown = true;
								View itemView = targetLine.getChildView(position);
								ActivityPersonSearch.moveFocusTo(searchActivity,
										itemView, searchActivity.scrollView.getScrollY()
												- searchActivity.scrollOffset);
								searchActivity.scrollView.smoothScrollTo(
										searchActivity.scrollView.getScrollX(),
										searchActivity.scrollOffset);
							}
						}
						// Every move between lines ends the same way: focus the target line,
						// recolour the line titles, play the key sound and consume the key.
						targetLine.focusCurrent();
						searchActivity.updateLineTitleColors();
						KeySound.play(searchActivity);
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				ActivityPersonSearch.invalidateAllLines(searchActivity);
				if (searchActivity.loadingBar.getVisibility() == View.VISIBLE) {
					return true;
				}
				if (searchActivity.selectedLine < searchActivity.lineViews.size()
						&& searchActivity.lineViews.size() > 0) {
					XHorizontalLineView2 currentLine = (XHorizontalLineView2) searchActivity.lineViews
							.get(searchActivity.selectedLine);
					if (currentLine.scrollNextPage()) {
						return true;
					}
					// On the last line, down is not consumed and the method ends with false.
					if (searchActivity.selectedLine < searchActivity.lineViews.size() - 1) {
						int position = currentLine.getSelectedPosition();
						searchActivity.selectedLine++;
						XHorizontalLineView2 targetLine = (XHorizontalLineView2) searchActivity.lineViews
								.get(searchActivity.selectedLine);
						int count = targetLine.currentPageSize();
						// keep the column, clamped to the last item of the new line
						if (position + 1 > count) {
							count--;
							position = count;
						}
						targetLine.selectPosition(position);
						if (3 <= searchActivity.lineViews.size()) {
							if (searchActivity.selectedLine - 1 > 0
									&& searchActivity.selectedLine - 1 < searchActivity.lineViews
											.size() - 2) {
								searchActivity.isHeaderShown = true;
								searchActivity.scrollOffset = searchActivity.scrollOffset + 234;
								View itemView = targetLine.getChildView(position);
								ActivityPersonSearch.moveFocusTo(searchActivity,
										itemView, searchActivity.scrollView.getScrollY()
												- searchActivity.scrollOffset);
								searchActivity.scrollView.smoothScrollTo(
										searchActivity.scrollView.getScrollX(),
										searchActivity.scrollOffset);
							} else if (searchActivity.selectedLine - 1 == searchActivity.lineViews
									.size() - 2) {
								searchActivity.isHeaderShown = true;
								View childView = searchActivity.scrollView.getChildAt(0);
								Log.e("ActivityPersonSearch",
										"onKey--->(KEYCODE_DPAD_DOWN): scroll  by 400,curr:"
												+ searchActivity.scrollView.getScrollY()
												+ "  mScrollLocation"
												+ searchActivity.scrollOffset
												+ "  mScrollHeight"
												+ searchActivity.scrollView.getHeight()
												+ "  ChildViewHeight"
												+ childView.getHeight());
								// The view can still scroll while scrollY is below the child
								// height minus the viewport height. Example: a 1000 px child in a
								// 600 px view scrolls to 400, and at 400 the offset and focus are
								// left alone.
								if (searchActivity.scrollView.getScrollY() < childView
										.getHeight()
										- searchActivity.scrollView.getHeight()) {
									searchActivity.scrollOffset = searchActivity.scrollOffset + 92;
									View itemView = targetLine.getChildView(position);
									ActivityPersonSearch.moveFocusTo(searchActivity,
											itemView, searchActivity.scrollView.getScrollY()
													- searchActivity.scrollOffset);
									// This branch jumps to the bottom of the content, not to
									// scrollOffset as the other branches do.
									searchActivity.scrollView.fullScroll(View.FOCUS_DOWN);
								}
							}
						}
						targetLine.focusCurrent();
						searchActivity.updateLineTitleColors();
						KeySound.play(searchActivity);
						return true;
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				ActivityPersonSearch.invalidateAllLines(searchActivity);
				// Left and right are consumed only while the loading bar shows. Otherwise false
				// leaves them to default handling.
				return searchActivity.loadingBar.getVisibility() == View.VISIBLE;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				ActivityPersonSearch.invalidateAllLines(searchActivity);
				return searchActivity.loadingBar.getVisibility() == View.VISIBLE;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				// Center opens the item at the current index of the selected line, with no
				// loading-bar check.
				int index = ((XHorizontalLineView2) searchActivity.lineViews
						.get(searchActivity.selectedLine)).getCurrentIndex();
				searchActivity.onItemClick(searchActivity.selectedLine, index);
				return true;
			}
		} else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
			// On key up, up and down are consumed after scheduling, while left and right still
			// return false.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				ActivityPersonSearch.scheduleScroll(searchActivity,
						searchActivity.selectedLine);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				ActivityPersonSearch.scheduleScroll(searchActivity,
						searchActivity.selectedLine);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				ActivityPersonSearch.scheduleScroll(searchActivity,
						searchActivity.selectedLine);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				ActivityPersonSearch.scheduleScroll(searchActivity,
						searchActivity.selectedLine);
			}
			return false;
		}
		// Other actions, and key codes not handled above, end here unconsumed.
		return false;
	}
}
