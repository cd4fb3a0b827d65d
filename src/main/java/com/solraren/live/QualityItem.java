/*
 * Quality entry built from playInfo: its bit mask decides which definitions are listed, and its
 * level is the current one. Selecting a different row in loop or news mode stores the new value
 * and posts message 8006 with it; in other modes selection changes nothing. The subtitle and the
 * highlight both map the current value back to a row through indexOfDefinition.
 */
package com.solraren.live;

import android.os.Message;
import android.util.Log;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 画质选择
 *
 */
final class QualityItem extends MenuItem {
	final ViewControlMenu menu;
    // 清晰度支持列表
	List definitions = new ArrayList<Definition>();
	// 支持的清晰度Mask
	int supportedMask = 0;
	// 当前清晰度
    int currentDefinition = 0;
	
	QualityItem(final ViewControlMenu menu, final int position) {
		super(menu, R.drawable.common_video_player_icon_quality, R.string.live_video_player_quality, position, 150, menu.defaultAlignment);
		
		this.menu = menu;
		
    	if (this.menu.playInfo != null) {
    		supportedMask = this.menu.playInfo.getCode();
    		currentDefinition = this.menu.playInfo.getLevel();
    	}
    
    	// 缺省画质为HD 高清
    	// supported by default
        if (supportedMask == 0) {
        	// With no playInfo or a zero mask, the list holds just the single entry with value 2.
        	supportedMask = 2;
        	currentDefinition = 2;
        }
    	// Bits are tested from low to high, so rows come out ordered by value: a mask of 6 gives
    	// values 2 and 4 at rows 0 and 1.
    	if ((supportedMask & (1 << 0)) == 1) {
    		definitions.add(new Definition(this, 1, this.menu.context.getResources().getString(R.string.definition_sd)));
        }
    	if ((supportedMask & (1 << 1)) == (1 << 1)) {
    		definitions.add(new Definition(this, 2, this.menu.context.getResources().getString(R.string.definition_hd)));
        }
    	if ((supportedMask & (1 << 2)) == (1 << 2)) {
    		definitions.add(new Definition(this, 4, this.menu.context.getResources().getString(R.string.definition_shd)));
        }
	}
	
	/**
	 * Returns the row holding value, or 0 when none matches, so an unlisted current value
	 * highlights the first row.
	 */
	private int indexOfDefinition(final int value) {
		int index = 0;
		for (int i = 0; i < definitions.size(); i++) {
			if (((Definition)definitions.get(i)).value == value) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	final int getCount() {
		return definitions.size();
	}

	@Override
	final String getItemText(final int index) {
		return ((Definition)definitions.get(index)).label;
	}

	@Override
	final int getSelectedIndex() {
		return indexOfDefinition(currentDefinition);
	}

    // 轮播及时事菜单：
    // 点选不同画质项时，更新当前画质，并通过handler通知切换画质
    @Override
	final boolean onSelect(final int index) {
    	// loop and news mode only
        if ((PlaybackMode.MODE_LOOP == this.menu.mode || PlaybackMode.MODE_NEWS == this.menu.mode) 
        		&& index != indexOfDefinition(currentDefinition)) {
            this.currentDefinition = ((Definition)definitions.get(index)).value;
    		// Message.obtain takes a message from the shared pool instead of allocating a new one.
    		final Message message = Message.obtain();
    		message.arg1 = this.currentDefinition;
    		message.what = 8006;
    		this.menu.handler.sendMessage(message);
    		
    		Log.e("ViewControlMenu", "setSelection-->definition:  " + this.currentDefinition);
        }
        return true;
	}

	@Override
	final String getSubtitle() {
		return ((Definition)definitions.get(indexOfDefinition(currentDefinition))).label;
	}

}
