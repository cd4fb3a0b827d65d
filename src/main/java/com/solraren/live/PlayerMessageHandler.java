/*
 * Runs on the player's looper thread. On message 16 it loads the cached playlist there and posts
 * the result to the player's handler as message 17.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class PlayerMessageHandler extends Handler {
	final PlayerLooperThread host;

	PlayerMessageHandler(PlayerLooperThread host) {
		this.host = host;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 16:
			Message msg2 = host.player.playerHandler.obtainMessage();
			msg2.what = 17;
			msg2.obj = host.player.loadCachedPlaylist();
			host.player.playerHandler.sendMessage(msg2);
			break;
		}
	}
}
