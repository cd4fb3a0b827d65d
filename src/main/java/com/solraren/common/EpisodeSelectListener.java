package com.solraren.common;

/**
 * Told by XEpisodeView which episode (0-based) was clicked.
 */
public interface EpisodeSelectListener {

	public boolean onSelect(int index);
}
