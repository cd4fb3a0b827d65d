/*
 * Moving the selection in a channel list restarts the controller's hide timer through
 * scheduleHide, so browsing keeps the list open; losing the selection leaves the timer running.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * ChannelListMenu选中Item事件处理。重置隐藏时钟
 *
 */
final class MenuSelectionListener implements AdapterView.OnItemSelectedListener {
	final ChannelListController controller;
	
	MenuSelectionListener(final ChannelListController controller) {
		super();
		
		this.controller = controller;
	}
	
	@Override
	public final void onItemSelected(final AdapterView parent, final View view, final int position, final long id) {
		this.controller.scheduleHide();
	}
	
	@Override
	public final void onNothingSelected(final AdapterView parent) {
	}
}
