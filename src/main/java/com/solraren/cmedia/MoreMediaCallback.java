/*
 * Passes item keys from the more-media grid rows to ActivityItemListMoreMedia. A confirm key opens
 * the media at that row and position. The view variant deals with the focus popup and then resets
 * focus on the current row.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnItemKeyListener;

final class MoreMediaCallback implements OnItemKeyListener {
	final ActivityItemListMoreMedia m;

	MoreMediaCallback(ActivityItemListMoreMedia o) {
		m = o;
	}

	@Override
	public final boolean onItemKey(int rowId, int pos) {
		m.openMediaAt(rowId, pos);
		return true;
	}

    @Override
    public boolean onItemKeyView(int rowId, int pos, View focused) {
        // The popup moves to the focused view only while the current row's grid has focus, and in
        // both cases it is hidden right after.
        if (m.rows.get(m.rowPos).getCurrentGrid().hasFocus()) {
			m.moveFocusPopup(focused, 0);
        }
		m.hideFocusPopup();
		
		if (rowId == m.rows.size() - 1) {
		    // 如果是最后一行
		    int total = m.rows.size();
		    int rowPosition = m.rows.get(rowId).getCurrentRow();
		    
		    ActivityItemListMoreMedia.isSupported();
		}
        m.resetFocusRow(m.rowPos);
        return true;
    }
}
