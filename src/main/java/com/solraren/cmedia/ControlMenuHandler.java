/*
 * Routes delayed messages from PlayerControlMenu back into it on the handler's creating thread:
 * 256 hides the menu, 257 refreshes the clock, and 258 scrolls the list to the selected group's
 * entry.
 */
package com.solraren.cmedia;

import android.os.Handler;
import android.os.Message;

// 播放控制菜单消息处理：自动隐藏、刷新时间等。
final class ControlMenuHandler extends Handler {
	final PlayerControlMenu owner;
	
	ControlMenuHandler(PlayerControlMenu owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final void handleMessage(final Message msg){
		switch (msg.what) {
		case 256:
			owner.hide();
			break;

		case 257:
			owner.refreshTime();
			break;

		case 258:
			// The list is placed 100 px from the top, and any failure is swallowed.
			try {
				owner.menuListView.setSelectionFromTop(((MenuItem) owner.menuItems.get(owner.selectedIndex)).getSelectedIndex(), 100);
			} catch (Exception e) {
			}
			break;
		}
	}
}
