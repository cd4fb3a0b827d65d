/*
 * Runs PlaybackSeekMenu's timers on the creating thread: on timeout (256) it sends 1001 to the
 * owner's event handler, or hides directly when none is set, and 257 re-polls playback.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;

// 快进菜单消息处理。
final class SeekMenuHandler extends Handler{
	final PlaybackSeekMenu owner;
	
	SeekMenuHandler(PlaybackSeekMenu owner) {
		this.owner = owner;
	}
	
	@Override
	public final void handleMessage(final Message msg){
		switch (msg.what) {
			case 256:
				// 15 秒无操作，关闭控制菜单
				if(owner.eventHandler != null) {
					owner.eventHandler.sendEmptyMessage(1001);
				} else {
					owner.hide();
				}
				break;

			case 257:
				owner.refreshPlayback();
				break;

			default:
				break;
		}
	}
}
