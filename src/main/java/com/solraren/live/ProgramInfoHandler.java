/*
 * Runs InfoBar's refresh loop, with msg.arg1 carrying the channel id throughout. Message 256
 * retries the program lookup every 200 ms until it succeeds, then hands over to 257. Message 257
 * redraws the progress bar and reposts itself every 1000 ms until dismiss clears the handler.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class ProgramInfoHandler extends Handler {
	final InfoBar owner;
	
	ProgramInfoHandler(InfoBar infoBar) {
		this.owner = infoBar;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			if (!owner.updateProgramsFor(msg.arg1)) {
				Message message = new Message();
				message.what = 256;
				message.arg1 = msg.arg1;
				owner.progressHandler.sendMessageDelayed(message, 200);
			} else {
				//如果找到了则更新进度条
				owner.updateProgress(msg.arg1);
				
				Message message = new Message();
				message.what = 257;
				message.arg1 = msg.arg1;
				owner.progressHandler.sendMessageDelayed(message, 1000);
			}
			
			break;
		case 257:
			owner.updateProgress(msg.arg1);
			
			Message message = new Message();
			message.what = 257;
			message.arg1 = msg.arg1;
			// Any pending 257 is removed first, so only one refresh timer runs even when show also
			// posted one.
			owner.progressHandler.removeMessages(257);
			owner.progressHandler.sendMessageDelayed(message, 1000);
			break;
		}
	}
}
