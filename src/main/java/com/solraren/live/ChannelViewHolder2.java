/*
 * Pairs a title TextView with the EpgDateAdapter given at construction.
 */
package com.solraren.live;

import android.widget.TextView;

final class ChannelViewHolder2
{
    TextView titleView;
    final EpgDateAdapter row;
    
    ChannelViewHolder2(EpgDateAdapter owner)
    {
        row = owner;
    }
}
