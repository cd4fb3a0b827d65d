/*
 * Receives GestureDetector callbacks for an XTouchActivity. Only long press and single tap up act
 * on the owner. A long press, when allowed by the owner's flag, sends a left or right D-pad key
 * code. A single tap up calls XTouchActivity.onTap. Every callback that returns a boolean returns
 * false, so the events are never reported as consumed.
 */
package com.solraren.common;

import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * 手势监听器
 */
final class GestureListener implements GestureDetector.OnGestureListener {

	final XTouchActivity owner;

	GestureListener(XTouchActivity xtoucha) {
		this.owner = xtoucha;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// 优先考虑左右滑动
		if (Math.abs(velocityX) > Math.abs(velocityY)) {
			if (velocityX > 0) {
				XTouchActivity.isSwipeEnabled();
				XTouchActivity.isFlingEnabled();
			} else {
				XTouchActivity.isSwipeEnabled();
				XTouchActivity.isFlingEnabled();
			}
		} else {
			if (velocityY > 0) {
				XTouchActivity.isSwipeEnabled();
				XTouchActivity.isFlingEnabled();
			} else {
				XTouchActivity.isSwipeEnabled();
				XTouchActivity.isFlingEnabled();
			}
		}
		return false;
	}

	@Override
	public final void onLongPress(MotionEvent arg0) {
		// Long presses do nothing unless doubleTapFlag is set on the owner.
		if (owner.doubleTapFlag) {
			// Example: x = 700 sends KEYCODE_DPAD_RIGHT, while x = 640 exactly goes to the left
			// branch.
			if (arg0.getX() > 640) {
				// 右点击
				XTouchActivity.sendKeyCode(owner,
						KeyEvent.KEYCODE_DPAD_RIGHT);
			} else {
				// 左边
				XTouchActivity.sendKeyCode(owner,
						KeyEvent.KEYCODE_DPAD_LEFT);
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public final void onShowPress(MotionEvent arg0) {
	}

	// 单击事件
	@Override
	public final boolean onSingleTapUp(MotionEvent arg0) {
		arg0.getX();
		arg0.getY();
		XTouchActivity.onTap();
		return false;
	}
}
