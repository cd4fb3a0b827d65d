/*
 * Handles messages for a MywaCircleWaitView: message 256 makes the view refresh, and any other
 * message is ignored.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class WaitViewHandler extends Handler
{
	final MywaCircleWaitView view;
	
	WaitViewHandler(MywaCircleWaitView mywacirclewaitview)
	{
		view = mywacirclewaitview;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		default:
			return;
		case 256:
			view.refresh();
			return;
		}
	}
}
