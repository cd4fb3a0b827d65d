/*
 * On message 256 calls owner.loadFavorites(); if owner.loaded is then true and owner.handler is
 * set, the same message is posted through owner.handler after 60000 ms, so the call repeats each
 * minute until loaded is false or handler is null. Other messages are ignored.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class KeepAliveHandler extends Handler {
    final FavoriteSyncThread owner;

    private KeepAliveHandler(FavoriteSyncThread owner) {
        super();
        this.owner = owner;
    }

    KeepAliveHandler(FavoriteSyncThread owner, byte b) {
        this(owner);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 256:
                owner.loadFavorites();

                if (owner.loaded) {
                    if (owner.handler != null) {
                        owner.handler.sendEmptyMessageDelayed(256, 60000L);
                    }
                }
                break;

            default:
                break;
        }
    }
}
