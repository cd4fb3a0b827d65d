/*
 * A one-entry menu item that toggles the collected flag held on the owning PlayerControlMenu. The
 * constructor loads four labels and picks the title icon from that flag. onItemSelected flips the
 * flag, swaps the icon and passes the new value to the menu's listener. getItemText and
 * getSelectedText read the same flag to choose between the cancel and collect labels, and between
 * the collected and not-collected labels.
 */
package com.solraren.cmedia;

import android.graphics.drawable.Drawable;
import android.util.Log;

import com.solraren.tv.R;

final class CollectItem extends MenuItem {
	final PlayerControlMenu menu;
	String hasCollectedText = null;
	String hasNotCollectedText = null;
	String collectText = null;
	String collectCancelText = null;
		
	CollectItem(PlayerControlMenu menu, int index) {
		super(menu, R.drawable.common_video_player_icon_collect, R.string.live_video_player_collect, index, 1, 150, menu.rowIndex);
		this.menu = menu;
		
		hasCollectedText = this.menu.context.getResources().getString(R.string.live_video_player_has_collected);
		hasNotCollectedText = this.menu.context.getResources().getString(R.string.live_video_player_hasnot_collected);
		collectText = this.menu.context.getResources().getString(R.string.live_video_player_collect);
		collectCancelText = this.menu.context.getResources().getString(R.string.live_video_player_collect_cancel);
		// The icon has to match the flag the menu was opened with, so the same icon choice as in
		// onItemSelected runs once here.
		if(this.menu.isCollected) {
			this.setCollectIcon(R.drawable.common_video_player_icon_collected);
		} else {
			this.setCollectIcon(R.drawable.common_video_player_icon_collect);
		}
	}

	private final void setCollectIcon(int resId) {
		Drawable collectIcon = this.menu.context.getResources().getDrawable(resId);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set to
		// its minimum size.
		collectIcon.setBounds(0, 0, collectIcon.getMinimumWidth(), collectIcon.getMinimumHeight());
		this.titleView.setCompoundDrawables(collectIcon, null, null, null);
	}
	
	@Override
	final int getCount() { return 1; }

	@Override
	final String getItemText(int index) { 
		return this.menu.isCollected ? collectCancelText : collectText;
	}

	@Override
	final int getSelectedIndex() { return 0; }

	@Override
	final boolean onItemSelected(int index) {
		// The flag lives on the menu, so the next label lookups switch text with no state kept in
		// this item.
		this.menu.isCollected = !this.menu.isCollected;
		if(this.menu.isCollected) {
			this.setCollectIcon(R.drawable.common_video_player_icon_collected);
		} else {
			this.setCollectIcon(R.drawable.common_video_player_icon_collect);
		}
		
		// The listener is optional; with none set, the toggle still changes the icon and labels.
		if (this.menu.listener != null) {
			Log.e("ViewMediaPlaybackControlMenu", "setSelection---> mIsCollect " + this.menu.isCollected);
			this.menu.listener.onFlagChanged(this.menu.isCollected);
		}
		
		return true;
	}

	@Override
	final String getSelectedText() { 
		return this.menu.isCollected ? hasCollectedText : hasNotCollectedText;
	}
}
