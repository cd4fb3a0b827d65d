/*
 * Repeats a long-press tick for an XTouchActivity. While owner.longPressing is true, each message
 * 771 schedules another 771 with the same arg1 on owner.longPressHandler, 100 ms later.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

/**
 * 触摸事件处理
 */
final class TouchHandler extends Handler {

	final XTouchActivity owner;

	TouchHandler(XTouchActivity xtoucha) {
		this.owner = xtoucha;
	}

	@Override
	public final void handleMessage(Message msg) {

		try {
			switch (msg.what) {
			case 771:
				if (owner.longPressing) {
					XTouchActivity.isSwipeEnabled();
					// 继续处理
					Message msgNext = new Message();
					msgNext.what = 771;
					msgNext.arg1 = msg.arg1;
					owner.longPressHandler.sendMessageDelayed(
							msgNext,
							100L);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
		}
	}
}
