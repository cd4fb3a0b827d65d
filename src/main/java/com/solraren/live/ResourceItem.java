/*
 * Lists one row per stream of the menu's program and marks program.currentStream as selected.
 * Choosing a row stores it and posts message 8001, with the index, to the menu's handler.
 */
package com.solraren.live;

import android.os.Message;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class ResourceItem extends MenuItem {
	final ViewControlMenu menu;
	List resourceLabels = new ArrayList<String>();	// 资源label集
    // 选择索引
	private int selectedResource = 0;
	
	ResourceItem(final ViewControlMenu menu, final int position) {
		super(menu, R.drawable.common_video_player_icon_resource, R.string.live_video_player_resource, position, 150, menu.defaultAlignment);
		
		this.menu = menu;
		
    	final String more = this.menu.context.getResources().getString(R.string.live_video_player_resource);

    	for (int i = 0; i < this.menu.program.streams.size(); i++) {
    		// Each label is the resource string followed by a 1-based number: three streams give
    		// that string plus 1, 2 and 3.
    		resourceLabels.add(more + (i + 1));
        }
        selectedResource = this.menu.program.currentStream;
    }
    
	// 选集 -》 播放资源个数
	@Override
	final int getCount() {
		return resourceLabels.size();
	}

	// 播放资源项名称
	@Override
	final String getItemText(final int index) {
		return (String) resourceLabels.get(index);
	}
	
	// 当前选择项
	@Override
	final int getSelectedIndex() {
		return selectedResource;
	}

	// 选取资源集项操作
	// 发送Message至handler
	@Override
	final boolean onSelect(final int index) {
		this.selectedResource = index;
		final Message message = new Message();
		message.what = 8001;
		message.arg1 = this.selectedResource;
			
		this.menu.handler.sendMessage(message);
		return false;
	}

	@Override
	final String getSubtitle() {
		return getItemText(selectedResource);
	}
}
