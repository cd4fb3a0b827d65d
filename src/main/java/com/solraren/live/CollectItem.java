/*
 * Single-row menu entry that toggles the current channel's collected state. The constructor reads
 * the starting flag from the menu's program and picks the matching icon. Each selection flips the
 * flag, swaps the title icon and posts message 8002 to the menu's handler. getItemText and
 * getSubtitle choose their strings from the flag.
 */
package com.solraren.live;

import android.graphics.drawable.Drawable;
import android.os.Message;

import com.solraren.tv.R;

/**
 * 播放器收藏菜单项
 *
 */
final class CollectItem extends MenuItem {
	final ViewControlMenu menu;
	// 标题设定
    String collectedText = null;
    String uncollectedText = null;
    String collectText = null;
    String cancelText = null;
    // 是否被收藏的标志
    boolean collected = false;

	CollectItem(final ViewControlMenu menu, final int position) {
		super(menu, R.drawable.common_video_player_icon_collect, R.string.live_video_player_collect, position, 150, menu.defaultAlignment);
		
		this.menu = menu;
		
		// The four strings are resolved once here, so the getters only choose between values
		// already loaded.
		collectedText = this.menu.context.getResources().getString(R.string.live_video_player_has_collected);
		uncollectedText = this.menu.context.getResources().getString(R.string.live_video_player_hasnot_collected);
		collectText = this.menu.context.getResources().getString(R.string.live_video_player_collect);
		cancelText = this.menu.context.getResources().getString(R.string.live_video_player_collect_cancel);
		// 根据Menu附加的频道项来设置收藏效果
		collected = this.menu.program.enabled;
		// The icon must match the flag just read from menu.program, which ViewControlMenu.show
		// assigns before it builds items.
		if (collected) {
	    	setIcon(R.drawable.common_video_player_icon_collected);
		} else {
	    	setIcon(R.drawable.common_video_player_icon_collect);
		}
	}
	
	/**
	 * setCompoundDrawables draws with the bounds already on the drawable, so the bounds are set to
	 * its minimum size first; the call replaces the left drawable set by the MenuItem constructor.
	 */
	private final void setIcon(final int resId) {
    	
    	// 加载视图资源
    	final Drawable drawable = this.menu.context.getResources().getDrawable(resId);
    	
    	// 资源调整
    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
    	
    	// 在对应的Item图前加载资源
    	this.titleView.setCompoundDrawables(drawable, null, null, null);
    }

	@Override
	final int getCount() {
		return 1;
	}

	@Override
	final String getItemText(final int index) {
		// The row text offers the opposite action: the cancel text while collected, the collect
		// text otherwise.
		return this.collected? this.cancelText: this.collectText;
	}

	@Override
	final int getSelectedIndex() {
		return 0;
	}

	// 收藏频道后执行的方法
	// 1、更新收藏标志
	// 2、发送收藏动作给Handler处理
	@Override
	final boolean onSelect(final int index) {
		// invert 取反
		this.collected = !this.collected;
		if (this.collected) {
	    	setIcon(R.drawable.common_video_player_icon_collected);
		} else {
	    	setIcon(R.drawable.common_video_player_icon_collect);
		}
		
		// The message carries only the navigator's current group and item indices in arg1 and
		// arg2, not the new flag value.
		final Message message = new Message();
		message.what = 8002;
		message.arg1 = ChannelNavigator.getInstance().getGroupIndex();
		message.arg2 = ChannelNavigator.getInstance().getItemIndex();
		this.menu.handler.sendMessage(message);
		return true;
	}
	
	@Override
	final String getSubtitle() {
		return this.collected? this.collectedText: this.uncollectedText;
	}

}
