/*
 * Timer handler owned by ViewControlMenu: message 256 either forwards 1001 to the menu's outer
 * handler or hides the menu directly, and 257 refreshes the clock, which reschedules itself.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

/**
 * 菜单控制Handler
 *
 */
final class ControlMenuHandler extends Handler {
	final ViewControlMenu menu;
	
	ControlMenuHandler(final ViewControlMenu menu) {
		super();
		
		this.menu = menu;
	}
	
	@Override
	public final void handleMessage(final Message message) {
		switch (message.what) {
			case 256: // hide menu
				// When an outer handler exists, hiding is left to it instead of calling hide()
				// here.
				if (this.menu.handler != null) {
					this.menu.handler.sendEmptyMessage(1001);
				} else {
					this.menu.hide();
				}
				break;
			case 257: // update time
				this.menu.updateTime();
				break;
		}
	}
}
