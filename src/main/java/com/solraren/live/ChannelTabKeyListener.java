/*
 * Moves focus between channel columns on left and right key-down events, wrapping at both ends,
 * and scrolls the horizontal view to the new column's left edge. Other keys, key-up events and
 * failures return false, so the event goes on to normal handling.
 */
package com.solraren.live;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

final class ChannelTabKeyListener
implements View.OnKeyListener
{
    final ChannelListController controller;
    private ChannelTabKeyListener(ChannelListController owner) { controller = owner; }
    ChannelTabKeyListener(ChannelListController owner, byte unused) { this(owner); }
    public final boolean onKey(View target, int keyCode, KeyEvent event)
    {
        if(event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if(keyCode != KeyEvent.KEYCODE_DPAD_LEFT && keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) return false;
        
        int currentIndex = (Integer) target.getTag();
        try
        {
            if(KeyEvent.KEYCODE_DPAD_RIGHT == keyCode) ++currentIndex;
            else --currentIndex;
            // Wraps around: with 3 columns, right from index 2 gives 0 and left from 0 gives 2.
            if(currentIndex < 0) currentIndex = controller.channelViews.size() - 1;
            else if(currentIndex >= controller.channelViews.size()) currentIndex = 0;
            
            final ListView listView = ((ChannelTab) controller.channelViews.get(currentIndex)).listView;
            listView.requestFocus();
            
            final int itemTotalWidth = 394;
            // 394 is the column width 384 plus the 10 px margin, so index 2 scrolls to 2 * 394 +
            // 10 = 798.
            controller.scrollView.smoothScrollTo(currentIndex * itemTotalWidth + 10, 0);
            return true;
        }
        catch(Exception ex){}
        
        return false;
    }
}
