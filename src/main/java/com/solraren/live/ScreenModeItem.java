/*
 * Screen-scale entry with three fixed rows. The constructor maps the stored AppSettings value to a
 * row, and onSelect maps a row back to a value posted in message 10 to the menu's handler. The two
 * tables are inverses of each other: 0 and row 2, 1 and row 1, 5 and row 0.
 */
package com.solraren.live;

import android.os.Message;

import com.solraren.common.AppSettings;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class ScreenModeItem extends MenuItem  {
	final ViewControlMenu menu;
	List screenModeLabels = new ArrayList<String>();
	int selectedMode = 0;
	
	ScreenModeItem(final ViewControlMenu menu, final int position) {
		super(menu, R.drawable.common_video_player_icon_screenmode, R.string.live_video_player_screenmode, position, 150, menu.defaultAlignment);
		
		this.menu = menu;
		
    	// The row order is full, keep, auto; both switch statements depend on these positions.
    	screenModeLabels.add(this.menu.context.getResources().getString(R.string.scale_full));
	    screenModeLabels.add(this.menu.context.getResources().getString(R.string.scale_keep));
	    screenModeLabels.add(this.menu.context.getResources().getString(R.string.scale_auto));
    
    	// 屏幕模式值映射为菜单项索引
    	switch (AppSettings.getVideoScreenMode()) {
    		case 0:
    			selectedMode = 2;
    			break;
    		case 1:
    			selectedMode = 1;
    			break;
    		case 5:
    			selectedMode = 0;
    			break;
			// Unknown stored values show row 2, the same row as value 0.
			default:
				selectedMode = 2;
				break;
    	}
	}
	
	@Override
	final int getCount() {
		return screenModeLabels.size();
	}

	@Override
	final String getItemText(final int index) {
		return (String) screenModeLabels.get(index);
	}

	@Override
	final int getSelectedIndex() {
		return selectedMode;
	}

	@Override
	final boolean onSelect(final int index) {
    	// 菜单项索引映射为屏幕模式值
    	int screenScale;
    	switch (index) {
    		case 0:
    			screenScale = 5;
    			break;
    		case 1:
    			screenScale = 1;
    			break;
    		case 2:
    			screenScale = 0;
    			break;
			// Out-of-range rows send 0, the value for row 2.
			default:
				screenScale = 0;
				break;
    	}
    	
    	// notify screen mode changed
		final Message message = new Message();
		message.what = 10;
		message.arg1 = screenScale;
			
		this.menu.handler.sendMessage(message);
			
		// The row is stored after the message is sent, even when the index is out of range.
		this.selectedMode = index;
		return false;
	}

	@Override
	final String getSubtitle() {
		return getItemText(selectedMode);
	}

}
