/*
 * Follows selection changes in a media row and shares the loadingMore flag with the key listener.
 * A change elsewhere sends focus back to the current row, and a change on it moves the focus
 * popup.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnSelectionListener;

final class MoreMediaFocusListener implements OnSelectionListener {
	final ActivityItemListMoreMedia m;

	private MoreMediaFocusListener(ActivityItemListMoreMedia o) {
		m = o;
	}

	MoreMediaFocusListener(ActivityItemListMoreMedia o, byte b) {
		this(o);
	}

	@Override
	public final void onReset() {
	    
	}

	@Override
    public void onViewChanged(View v, int position) {
        if (v != null) {
            // When the key listener switches rows it sets loadingMore, so the first selection
            // event after that only clears the flag.
            if (!m.loadingMore) {
                if (position != m.rowPos) {
                    m.rows.get(m.rowPos).focusCurrent();
                } else {
                    m.moveFocusPopup(v, 0);
                }
            } else {
                m.loadingMore = false;
            }
        }
    }
}
