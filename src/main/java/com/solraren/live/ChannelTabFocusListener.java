/*
 * On focus gain, reads the column index from the view's Integer tag, shows that group's title,
 * restarts the hide timer and refreshes that column's ChannelTab. Focus loss is ignored; any
 * failure, such as a missing tag or an index out of range, is printed and swallowed.
 */
package com.solraren.live;

import android.view.View;

final class ChannelTabFocusListener
implements View.OnFocusChangeListener
{
    final ChannelListController controller;
    ChannelTabFocusListener(ChannelListController owner) { controller = owner; }
    
    public final void onFocusChange(View v, boolean hasFocus)
    {
        if(!hasFocus) return;
        try
        {
            int groupIndex = (Integer) v.getTag();
            controller.setGroupTitle(groupIndex);
            controller.scheduleHide();
            
            // the tab's own adapter is attached on first focus
            final ChannelTab tab = (ChannelTab) controller.channelViews.get(groupIndex);
            tab.refresh();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
