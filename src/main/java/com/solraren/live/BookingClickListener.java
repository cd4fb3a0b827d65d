/*
 * Handles a click on a program row. Once the favorite sync thread has loaded, a program that has
 * not started yet has its booking toggled and the list is refreshed; the booking is keyed by start
 * time, playing channel title and program keyword. A program that has already started only shows
 * an out-of-date toast. Adding a booking and the out-of-date case return at once. A removal, a
 * thread not yet loaded, or an exception in the booking block falls through to channel handling:
 * replay in playback-exit mode, switch when the listed channel differs, or close the guide.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

import com.solraren.common.AppUtils;
import com.solraren.common.CustomToast;
import com.solraren.tv.R;

import java.util.HashMap;
import java.util.Map;

//节目列表点击事件接口
final class BookingClickListener implements AdapterView.OnItemClickListener {
	final EpgGuideView owner;
	
	private BookingClickListener(EpgGuideView owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onItemClick(AdapterView av, View v, int index, long id) {
		try {
			ProgramItem2 program = (ProgramItem2)owner.epgItems.get(index);
			
			FavoriteSyncThread favoriteSyncThread = FavoriteSyncThread.peekInstance();
			if (favoriteSyncThread.isLoaded()) {
				try {
					//检查录像的开始时间是否是未开播的节目
					long now = AppUtils.getCurrentDate().getTime();
					long startTime = program.startTime.getTime();
					// A start equal to now counts as out of date; e.g. a 20:00 program clicked at
					// exactly 20:00 is refused.
					if (startTime <= now) {
						CustomToast.makeResourceToast(owner.player, 1, R.string.book_program_outofdate);
						return ;
					}
					
					if (!favoriteSyncThread.containsKey(startTime, owner.playingChannel.title, program.keyword)) {
						//构造扩展数据
						Map extData = new HashMap();
						// The extra KEYWORD entry holds the channel title, not the program keyword
						// passed separately below.
						extData.put("KEYWORD", owner.playingChannel.title);
						
						//添加预约
						boolean result = favoriteSyncThread.addFavorite(startTime, owner.playingChannel.title, program.keyword, "com.uniview.cface", "com.solraren.live.ActivityLivePlayer", extData);
						if (result) {
							owner.epgAdapter.notifyDataSetChanged();
						} else {
							CustomToast.makeResourceToast(owner.player, 2, R.string.book_failed);
						}
						return ;
					} else {
						//取消预约
						boolean result = favoriteSyncThread.removeFavorite(startTime, owner.playingChannel.title, program.keyword);
						if (result) {
							owner.epgAdapter.notifyDataSetChanged();
						} else {
							CustomToast.makeResourceToast(owner.player, 2, R.string.unbook_failed);
						}
					}
				} catch (Exception ex) {
				}
			}
			
			//如果当前为搜索播出模式, 则重新播放当前选择的频道
			if (owner.player.isPlaybackExitMode()) {
				owner.player.switchToChannelIndex(owner.channelList.getSelectedItemPosition());
				owner.epgAdapter.notifyDataSetChanged();
			} else {
				//与当前频道不同则切换频道，否则关闭EPG窗口
				if (owner.currentChannel != null && owner.currentChannel.id != owner.channelId) {
					owner.currentChannel = (Channel)owner.channelGuide.channels.get(owner.channelList.getSelectedItemPosition());
					owner.player.switchToChannelIndex(owner.channelList.getSelectedItemPosition());
					owner.epgAdapter.notifyDataSetChanged();
				} else if (owner.curProgramIndex >= index && owner.loadedDayIndex == owner.todayIndex) {
					owner.setShown(false);
				}
			}
		} catch (Exception e) {
			//出错，啥也不干
		}
	}
	
	BookingClickListener(EpgGuideView owner, byte b) {
		this(owner);
	}
}
