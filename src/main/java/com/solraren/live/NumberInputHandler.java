/*
 * Runs ChannelNumberInput's delayed messages: 256 notifies the listener and then resets, 257 only
 * resets.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class NumberInputHandler extends Handler {
    final ChannelNumberInput owner;

    NumberInputHandler(ChannelNumberInput owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 256: 
                if (owner.listener != null) {
                    // The listener reads enteredNumber before reset sets it back to 0.
                    owner.listener.onChannelNumber(owner.enteredNumber);
                }
                owner.reset();
                break;

            case 257:
                owner.reset();
                break;

            default:
                break;
        }
    }
}
