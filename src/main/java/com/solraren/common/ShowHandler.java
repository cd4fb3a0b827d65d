/*
 * Handler that, for message 1, calls AppUtils.showMessage with the Context in obj and arg1. Other
 * messages are ignored.
 */
package com.solraren.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 自定义message处理类
 */
final class ShowHandler extends Handler {

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// obj must be a Context, or the cast throws.
			AppUtils.showMessage((Context) msg.obj, msg.arg1);
			break;
		default:
			break;
		}
	}
}
