/*
 * Handles double taps for an XTouchActivity. A double tap calls XTouchActivity.endLongPress on the
 * owner and is reported as consumed. Double-tap events and confirmed single taps are left
 * unconsumed.
 */
package com.solraren.common;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * OnDoubleTapListener
 */
final class DoubleTapListener implements GestureDetector.OnDoubleTapListener {

	final XTouchActivity owner;

	DoubleTapListener(XTouchActivity xtoucha) {
		this.owner = xtoucha;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		XTouchActivity.endLongPress(owner);
		XTouchActivity.isSwipeEnabled();
		XTouchActivity.isFlingEnabled();
		// Returning true tells GestureDetector that the double tap was handled.
		return true;
	}

	@Override
	public final boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}
}
