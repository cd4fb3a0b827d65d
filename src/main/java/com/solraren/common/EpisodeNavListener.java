package com.solraren.common;

import android.view.View;

/**
 * Told by XEpisodeView when a key leaves its rows (4 up, 8 down; true consumes the key) and when
 * its buttons gain or lose focus.
 */
public interface EpisodeNavListener extends View.OnFocusChangeListener {

	public boolean onNavKey(int keyDir);
}
