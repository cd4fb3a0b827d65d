/*
 * Handles the controller's hideWhat message (12288). While the activity's search dialog is
 * showing, it re-arms the 8 second timer instead of hiding; otherwise it hides the panel with
 * animation. It ignores other messages.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class HideMessageHandler extends Handler
{
    final ChannelListController controller;
    HideMessageHandler(ChannelListController owner)
    {
        controller = owner;
    }
    public final void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 12288:
                if(controller.activity.isSearchDialogShowing())
                {
                    controller.scheduleHide();
                    break;
                }
                controller.toggleVisibility(false, true);
                break;
            default: break;
        }
    }
}
