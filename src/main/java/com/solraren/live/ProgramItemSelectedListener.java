/*
 * When the channel list's selection moves, the new row is highlighted. For an index inside
 * channels, that channel becomes the playing one, its id is set on the guide and the arrows
 * update. An out-of-range index only gets the highlight, and exceptions are swallowed.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

//频道列表获得项目焦点后，更新与之匹配的节目列表
final class ProgramItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final EpgGuideView owner;
	
	private ProgramItemSelectedListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemSelected(AdapterView av, View v, int index, long id) {
		try {
			owner.highlightChannelView(v);		//调用高亮函数设置频道高亮标识
			
			if (index >= 0 && index < owner.channelGuide.channels.size()) {
				owner.playingChannel = (Channel)owner.channelGuide.channels.get(index);
				owner.setChannelId(owner.playingChannel.id);
				owner.updateArrows(index);
			}
		} catch (Exception e) {
			//出错，啥也不干
		}
	}
	
	/**
	 * Losing the selection leaves the playing channel and highlight unchanged.
	 */
	@Override
	public final void onNothingSelected(AdapterView av) {
	}
	
	ProgramItemSelectedListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
