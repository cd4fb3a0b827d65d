package com.solraren.common;

public interface ListSource {

	int getCount();

	boolean isEnabled();

	// the focus or the visible window moved
	void onFocusMoved();
}
