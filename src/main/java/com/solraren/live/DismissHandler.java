/*
 * Closes SeekPositionPopup's window on any message; the popup posts one 6 seconds after it is
 * shown or after each key.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler
{
    final SeekPositionPopup owner;
    
    DismissHandler(SeekPositionPopup owner)
    {
        super();
        this.owner = owner;
    }
    
    public final void handleMessage(Message msg)
    {
        if(null != owner.popupWindow) owner.popupWindow.dismiss();
        super.handleMessage(msg);
    }
}
