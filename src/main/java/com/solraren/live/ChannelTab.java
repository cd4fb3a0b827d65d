/*
 * Pairs a column's ListView with that column's own adapter and two flags. refresh binds the
 * adapter on its first call, replacing the shared one the list started with, and after that it
 * only notifies the adapter when the controller has cleared upToDate.
 */
package com.solraren.live;

import android.widget.ListView;

final class ChannelTab
{
    final ChannelListController owner;
    ListView listView;
    ChannelListAdapter listAdapter;
    boolean upToDate, adapterAttached;
    
    ChannelTab(ChannelListController controller, ListView _listView, ChannelListAdapter _listAdapter)
    {
        owner = controller;
        listView = null;
        listAdapter = null;
        upToDate = false;
        adapterAttached = false;
        listView = _listView;
        listAdapter = _listAdapter;
    }
    
    final void refresh()
    {
        if(!adapterAttached)
        {
            listView.setAdapter(listAdapter);
            adapterAttached = true;
            upToDate = true;
        }
        else if(!upToDate)
        {
            listAdapter.notifyDataSetChanged();
            upToDate = true;
        }
    }
}
