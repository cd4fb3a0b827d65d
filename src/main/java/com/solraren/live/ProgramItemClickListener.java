/*
 * Handles a click in the channel list. If the clicked channel is the one ChannelNavigator reports
 * as current, the guide closes. Otherwise it becomes the playing channel, the player switches to
 * it and both adapters refresh. The current program display updates at once, and on failure
 * message 259 retries after one second. Exceptions are swallowed.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

//频道列表点击事件接口
final class ProgramItemClickListener implements AdapterView.OnItemClickListener {
	final EpgGuideView owner;
	
	private ProgramItemClickListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView av, View v, int index, long id) {
		try {
			owner.currentChannel = (Channel)owner.channelGuide.channels.get(index);
			
			//如果与当前频道相同，则关闭EPG窗口
			if (owner.currentChannel.id == ChannelNavigator.getInstance().getCurrentChannelNumber()) {
				owner.setShown(false);
			} else {
				//设定当前要播放的频道，切换频道
				if (owner.playingChannel.id != owner.currentChannel.id) {
					owner.playingChannel = owner.currentChannel;
					
					owner.setChannelId(owner.playingChannel.id);
				}
				owner.player.switchToChannelIndex(index);
				owner.epgAdapter.notifyDataSetChanged();
				
				//立即更新显示当前正在播放的节目
				owner.handler.removeMessages(259);
				// The removal just above keeps at most one delayed 259 retry pending.
				if (!owner.updatePlayingProgram()) {
					//未能更新则延迟1秒钟再更新
					owner.handler.sendEmptyMessageDelayed(259, 1000L);
				}
				owner.channelAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			//出错，啥也不干
		}
	}
	
	ProgramItemClickListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
