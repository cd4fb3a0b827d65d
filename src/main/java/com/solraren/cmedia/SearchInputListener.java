/*
 * Links the on-screen keyboard to ActivityItemSearch. Clearing empties and saves the search
 * history. Each text change shows the text and schedules a search through the handler after 200
 * ms, replacing any pending one.
 */
package com.solraren.cmedia;

import com.solraren.common.KeyboardInputListener;

final class SearchInputListener implements KeyboardInputListener {
	final ActivityItemSearch s;

	private SearchInputListener(ActivityItemSearch o) {
		s = o;
	}

	SearchInputListener(ActivityItemSearch o, byte b) {
		this(o);
	}

	@Override
	public final boolean onClear() {
		// Clear history list
		s.searchHistory.clear();
		// Save the cleared history
		if (null != s.historyStore) {
			s.historyStore.setRecentList(s.searchHistory);
		}
		return false;
	}

	@Override
	public final boolean onTextChanged(String text) {
		s.wordsView.setText(text);
		// Length must be greater than 1
		if (text.length() > 1) {
			// The last character is dropped for the query, so typing abc searches ab.
			s.selectedWord = text.substring(0, text.length() - 1);
			s.query = s.buildQuery(text.substring(0, text.length() - 1));
			s.handler.removeMessages(273);
			s.handler.sendEmptyMessageDelayed(273, 200);
		}
		return true;
	}

}
