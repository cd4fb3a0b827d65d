/*
 * Handles D-pad keys for the more-media list, moving focus between the grid rows held by
 * ActivityItemListMoreMedia and scrolling the outer scroll view to follow. Up and Down first try
 * to page within the current row, then move to the neighbouring row. That move clamps the column,
 * adjusts scrollPos, sets loadingMore and resets row focus. Center opens the current item, and key
 * ups reset the focus row.
 */
package com.solraren.cmedia;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;


final class MoreMediaKeyListener implements OnKeyListener {
	final ActivityItemListMoreMedia m;

	private MoreMediaKeyListener(ActivityItemListMoreMedia o) {
		m = o;
	}

	MoreMediaKeyListener(ActivityItemListMoreMedia o, byte b) {
		this(o);
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// down
		if (KeyEvent.ACTION_DOWN == event.getAction()) {
			long now = SystemClock.uptimeMillis();
			// Swallow key presses that come less than 80 ms apart
			if (m.timeStamp + 80L > now) {
				return true;
			} else {
				m.timeStamp = now;
			}

			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			    m.hideFocusPopup();
                // While the wait layout is visible, navigation keys are consumed after hiding the
                // popup, and nothing moves.
                if (m.waitLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
			    if (0 <= m.rowPos && 0 < m.rows.size()) {
                    // A row that can still page back handles the key itself, and focus leaves the
                    // row only when it cannot.
                    if (m.rows.get(m.rowPos).scrollPrevPage()) {
                    	return true;
                    } else {
                        if (0 < m.rowPos) {
                        	// A row showing an inner row other than its first returns false,
                        	// leaving the key to the view's own handling.
                        	if (0 < m.rows.get(m.rowPos).getCurrentRow()) {
								return false;
							}
                            int colIndex = m.rows.get(m.rowPos).getSelectedPosition();
                            // Focus on previous row
                            --m.rowPos;
							int columns = m.rows.get(m.rowPos).currentPageSize();
							// The column is clamped to the target row's page size, so leaving
							// column 5 for a row of 3 items selects column 2.
							if (colIndex + 1 > columns) {
								colIndex = columns - 1;
							}
                            m.rows.get(m.rowPos).selectPosition(colIndex);
                            if (3 <= m.rows.size()) {
								// The upward scroll step depends on the row just left, rowPos+1.
								// With 5 rows, leaving row 3 subtracts 234, leaving row 4
								// subtracts 82, leaving row 2 scrolls to 0, and leaving row 1
								// changes nothing. Lists with fewer than 3 rows never scroll here.
								if (2 < m.rowPos + 1 && m.rowPos + 1 < m.rows.size() - 1) {
									m.loadingMore = true;
									m.scrollPos -= 234;
									View view = m.rows.get(m.rowPos).getChildView(colIndex);
									// scrollY minus the new scrollPos is the distance the smooth
									// scroll is about to cover, and it is passed as the popup
									// offset.
									m.moveFocusPopup(view, m.scrollView.getScrollY() - m.scrollPos);
					                m.scrollView.smoothScrollTo(m.scrollView.getScrollX(), m.scrollPos);
								} else if (m.rowPos + 1 == m.rows.size() - 1) {
									m.loadingMore = true;
									m.scrollPos -= 82;
									View view =  m.rows.get(m.rowPos).getChildView(colIndex);
									m.moveFocusPopup(view, m.scrollView.getScrollY() - m.scrollPos);
					                m.scrollView.smoothScrollTo(m.scrollView.getScrollX(), m.scrollPos);
								} else if (2 == m.rowPos + 1) {
									m.scrollPos = 0;
									m.loadingMore = true;
									View view =  m.rows.get(m.rowPos).getChildView(colIndex);
									m.moveFocusPopup(view, m.scrollView.getScrollY() - m.scrollPos);
					                m.scrollView.smoothScrollTo(m.scrollView.getScrollX(), m.scrollPos);
								}
                            }
							m.rows.get(m.rowPos).focusCurrent();
                            ActivityItemListMoreMedia.isSupported();
                            m.resetFocusRow(m.rowPos);
                            return true;
                        }
                    }
                }
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				m.hideFocusPopup();
				if (m.waitLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
                if (m.rowPos < m.rows.size() && 0 < m.rows.size()) {
                    if (m.rows.get(m.rowPos).scrollNextPage()) {
                    	return true;
                    } else {
                        if (m.rowPos < m.rows.size() - 1) {
                            int colIndex = m.rows.get(m.rowPos).getSelectedPosition();
                            
                            ++m.rowPos;
							int columns = m.rows.get(m.rowPos).currentPageSize();
							if (colIndex + 1 > columns) {
								colIndex = columns - 1;
							}
							m.rows.get(m.rowPos).selectPosition(colIndex);
							if (3 <= m.rows.size()) {
								// Going down mirrors this. Leaving rows 1 to size-3 adds 234, and
								// entering the last row adds 82 and scrolls fully down. Leaving
								// row 0 changes nothing.
								if (m.rowPos - 1 > 0 && m.rowPos - 1 < m.rows.size() - 2) {
									m.loadingMore = true;
									m.scrollPos += 234;
									View view = m.rows.get(m.rowPos).getChildView(colIndex);
									m.moveFocusPopup(view, m.scrollView.getScrollY() - m.scrollPos);
					                m.scrollView.smoothScrollTo(m.scrollView.getScrollX(), m.scrollPos);
					            } else if (m.rowPos - 1 == m.rows.size() - 2) {
									m.loadingMore = true;
									View childView = m.scrollView.getChildAt(0);
									// The view counts as already at the bottom once scrollY
									// reaches the child's height minus the scroll view's height.
									if (m.scrollView.getScrollY() < (childView.getHeight() - m.scrollView.getHeight())) {
									    m.scrollPos += 82;
										View view = m.rows.get(m.rowPos).getChildView(colIndex);
										m.moveFocusPopup(view, m.scrollView.getScrollY() - m.scrollPos);
						                m.scrollView.fullScroll(View.FOCUS_DOWN);
									}
								}
                            }
							m.rows.get(m.rowPos).focusCurrent();
                            ActivityItemListMoreMedia.isSupported();
                            m.resetFocusRow(m.rowPos);
                            return true;
                        } else {
                            // On the last row only the first press of a held Down calls
                            // onLastRowDown, so auto-repeat does not call it again.
                            if (event.getRepeatCount() == 0) {
                                m.onLastRowDown();
                            }
                        }
                    }
                }
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			    m.hideFocusPopup();
				if (m.waitLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			    m.hideFocusPopup();
				if (m.waitLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			    int pos = m.rows.get(m.rowPos).getCurrentIndex();
				m.openMediaAt(m.rowPos, pos);
				return true;
			} else {
				return false;
			}
		// up
		} else if (KeyEvent.ACTION_UP == event.getAction()) {
			// Key ups reset focus on the current row. Up and Down ups are consumed, while Left and
			// Right ups return false.
			if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                m.resetFocusRow(m.rowPos);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                m.resetFocusRow(m.rowPos);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                m.resetFocusRow(m.rowPos);
                return false;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                m.resetFocusRow(m.rowPos);
                return false;
            } else {
				return false;
			}
		}
		return false;
	}
}
