/*
 * Handler that passes every dispatched message to ActivityBase.handleMessage, catching and
 * printing any exception so it does not escape the message loop.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;

final class BaseMessageHandler extends Handler {
    final ActivityBase activity;
    
    BaseMessageHandler(ActivityBase base) {
        super();
        activity = base;
    }

    @Override
    public final void dispatchMessage(Message message) {
        try {
        	activity.handleMessage(message);
        } catch (Exception rote) {
        	rote.printStackTrace();
        }
    }
}
