package com.solraren.sns;

/**
 * Receives the events of SnsController (see its EVENT_ codes). Called on SnsController's
 * polling thread.
 */
public interface SnsEventListener {
	void onEvent(int what, int arg1, int arg2, Object obj);
}
