/*
 * Single-row entry showing the program guide text. Selecting it acts only in playback mode, where
 * it posts messages 15 and then 8004 to the menu's handler. It has no subtitle.
 */
package com.solraren.live;

import com.solraren.tv.R;

final class ProgramGuideItem extends MenuItem {
	final ViewControlMenu menu;
	String guideText = null;
	
	ProgramGuideItem(final ViewControlMenu menu, final int position) {
		super(menu, R.drawable.common_video_player_icon_episode, R.string.home_page_program_guide, position, 150, menu.defaultAlignment);
		
		this.menu = menu;
		
		guideText = this.menu.context.getResources().getString(R.string.home_page_program_guide);
	}

	@Override
	final int getCount() {
		return 1;
	}

	@Override
	final String getItemText(final int index) {
		return guideText;
	}

	@Override
	final int getSelectedIndex() {
		return 0;
	}

	@Override
	final boolean onSelect(final int index) {
		// 回放模式下通知handler
        if (this.menu.playbackMode) {
        	// With a null handler, selection does nothing.
        	if (this.menu.handler != null) {
        		this.menu.handler.sendEmptyMessage(15);
        		this.menu.handler.sendEmptyMessage(8004);
        	}
        }
		return true;
	}

	@Override
	final String getSubtitle() {
		return "";
	}

}
