/*
 * Activity base that feeds its touch events to a GestureDetector whose callbacks are classes given
 * this activity. It keeps long-press state driven through static helpers. beginLongPress records
 * the position and posts a long-press message to longPressHandler. An unconsumed lift, or
 * endLongPress, clears the flag and removes any pending long-press message. sendKeyCode lets
 * gesture code act like a key press.
 */
package com.solraren.common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
* 组件名称：touch event activity  
* 功能描述：
  	<li>增加双击、长按的处理。

*/

public class XTouchActivity extends Activity {
	
	private final int MSG_LONG_PRESS     = 0x00000303;
    /**
     * Built before onCreate; the double-tap listener is attached in onCreate.
     */
    private GestureDetector gestureDetector = 
    		new GestureDetector(new GestureListener(this));
    boolean doubleTapFlag   = false;
    boolean longPressing    = false;
    int  pressPosition = 0;
    Handler longPressHandler = new TouchHandler(this);
	
	protected final boolean setDoubleTapFlag(boolean flag) {
		doubleTapFlag = flag;
		return doubleTapFlag;
	}

	protected static boolean isSwipeEnabled() {
		return false;
	}

	protected static boolean isLongPressEnabled() {
		return false;
	}

	protected static boolean isFlingEnabled() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		longPressHandler = null;
	}
	
	private void cancelLongPress() {
		if (longPressing) {
			int position = pressPosition;
		}
		longPressing = false;
		longPressHandler.removeMessages(MSG_LONG_PRESS);
	}

	// 开始长按：记录位置并发送长按消息
	static void beginLongPress(XTouchActivity activity, int position) {
		activity.longPressing = true;
		activity.pressPosition = position;
		Message message = new Message();
		message.what = activity.MSG_LONG_PRESS;
		message.arg1 = position;
		// Sent without delay, so it is handled on a later loop pass unless cancelled first. It
		// must not run after onDestroy, which clears the handler.
		activity.longPressHandler.sendMessage(message);
	}

	static void endLongPress(XTouchActivity activity) {
		activity.cancelLongPress();
	}

	// 模拟按键：把一次按下和抬起交给当前界面
	static void sendKeyCode(XTouchActivity activity, int keyCode) {
		// A full down-then-up pair reaches handlers acting on either phase.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	// 单击：与滑动、长按一样默认不处理
	static boolean onTap() {
		return false;
	}

	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = gestureDetector.onTouchEvent(ev);
		if (!handled) {
			if (ev.getAction() == MotionEvent.ACTION_UP)
				cancelLongPress();
			handled = false;
		}
		return handled;
	}
	
}
