/*
 * Wide menu entry listing the current hot-news programs by title; choosing a row records it as
 * selected and posts message 8007, with the row index, to the menu's handler.
 */
package com.solraren.live;

import android.os.Message;

import com.solraren.tv.R;

import java.util.ArrayList;

/**
 * 最热时事播放菜单框
 *
 */
final class NewsItem extends MenuItem {
	final ViewControlMenu menu;
	// 最新热播新闻数据
    private ArrayList newsList = null;
    private int selectedIndex = 0;
	
	NewsItem(final ViewControlMenu menu, final int position, final ArrayList newsList, final int selectedIndex) {
		// A width of 240 triggers MenuItem's extra left margin, and newsAlignment makes
		// MenuAdapter left-align the rows.
		super(menu, R.drawable.common_video_player_icon_episode, R.string.live_video_player_hot_news, position, 240, menu.newsAlignment);
		
		this.menu = menu;
		
		// 输入最热新闻
		this.newsList = newsList;
		this.selectedIndex = selectedIndex;
	}

	// 热播项长度
	@Override
	final int getCount() {
		return this.newsList == null?0:this.newsList.size();
	}
	
	// 最热时事项文字
	@Override
	final String getItemText(final int index) {
		// An out-of-range index or a null list gives an empty string instead of throwing.
		return this.newsList != null && index >= 0 && index < this.newsList.size()?((ProgramItem)this.newsList.get(index)).title: "";
	} 

	@Override
	final int getSelectedIndex() {
		return this.selectedIndex;
	}

	// 选取新闻项操作
	// 发送Message至handler
	@Override
	final boolean onSelect(final int index) {
		this.selectedIndex = index;
		final Message message = new Message();
		message.what = 8007;
		message.arg1 = index;
		
		this.menu.handler.sendMessage(message);
		return true;
	}

	@Override
	final String getSubtitle() {
		String title = "";
		// A null list or a stale index leaves the subtitle empty.
		try {
			title = ((ProgramItem)this.newsList.get(this.selectedIndex)).title;
		} catch (Exception e) {}
		return title;
	}

}
