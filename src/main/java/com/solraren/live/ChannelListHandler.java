/*
 * On message 1, runs ChannelListAdapter's deferred icon pass over the child views the list
 * currently shows. For each holder that is pending and has a URL, it shows the cached bitmap or
 * asks the cache to load it. Any other message code is ignored.
 */
package com.solraren.live;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ChannelListHandler extends Handler {
	final ChannelListAdapter adapter;

	ChannelListHandler(ChannelListAdapter r) {
		this.adapter = r;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			int max = this.adapter.listView.getChildCount();
			for (int i = 0; i < max; i++) {
				View view = this.adapter.listView.getChildAt(i);
				if (view.getTag() != null) {
					ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
					if (holder.loadPending && (holder.url != null)) {
						Bitmap bitmap = this.adapter.imageLoader.getBitmap(holder.url);
						if (bitmap != null) {
							holder.icon.setImageBitmap(bitmap);
						} else {
							this.adapter.imageLoader.requestLoad(holder.url);
						}
					}
				}
			}
			break;
		}
	}
}
