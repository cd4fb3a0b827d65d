/*
 * Drives paging movement for an XSuperView from messages. lastOffset counts the pages still owed
 * in the current direction. A same-direction request while animating only increments it, while a
 * direction change resets it to 1 and restarts movement. Completion decrements lastOffset and
 * moves again while it stays positive.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

/**
 * 处理动画状态
 */
final class StateHandler extends Handler {

	final XSuperView view;

	StateHandler(XSuperView xsv) {
		this.view = xsv;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		// 触发操作：向下分页
		case -1879048191:
			if (view.animating) {
				if (view.movingForward) {
					// 连续向同方向移动，不要消息触发的起始动画
					view.lastOffset++;
				} else {
					// 切换方向，重新制作一个快速方向转变过程
					view.lastOffset = 1;
					// 停止当前动画
					XSuperView.resetPendingOffset(view);
					// 开始动画
					XSuperView.moveFocusNext(view);
				}
			} else {
				// 启动Forward动画
				view.lastOffset = 1;
				XSuperView.resetPendingOffset(view);
				XSuperView.moveFocusNext(view);
			}
			break;
		// 触发操作：向上分页
		case -1879048190:
			if (view.animating) {
				if (view.movingForward) {
					// 切换方向，重新制作一个快速方向转变过程
					view.lastOffset = 1;
					// 停止当前动画
					XSuperView.resetPendingOffset(view);
					// 开始动画
					XSuperView.moveFocusPrevious(view);
				} else {
					// 连续向同方向移动，不要消息触发的起始动画
					view.lastOffset++;
				}
			} else {
				// 启动backward动画
				view.lastOffset = 1;
				XSuperView.resetPendingOffset(view);
				XSuperView.moveFocusPrevious(view);
			}
			break;
		// 完成处理，继续下一帧
		case -1879048189:
			if (view.animating
					&& view.animStep < view.scaledOffsets.length) {
				view.invalidate();
			}
			break;
		// 偏移完成
		case -1879048188:
			// 减少缓冲区计数
			view.lastOffset--;
			// 缓冲区是否有数据
			if (view.lastOffset > 0) {
				if (view.movingForward) {
					XSuperView.moveFocusNext(view);
				} else {
					XSuperView.moveFocusPrevious(view);
				}
			}
			view.invalidate();
			break;
		default:
			break;
		}
	}
}
