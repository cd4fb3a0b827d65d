/*
 * Removes from the player's last channel group every channel whose title is in the saved list,
 * then rewrites that group as playlist XML and saves it. Each removed channel that is enabled is
 * first toggled through the channel list view, and its itemIds entry is dropped with it. The list
 * view is then refreshed. If the channel playing when the save began was among those removed,
 * selection resets to the first item, the next source is started and a long toast names the
 * deleted channel.
 */
package com.solraren.live;

import android.text.TextUtils;
import android.widget.Toast;

import com.solraren.common.ListEditCallback;
import com.solraren.model.PlayUrl;
import com.solraren.tv.R;

import java.util.List;

public final class ChannelDeleteCallback implements ListEditCallback {
	final ActivityLivePlayer player;

	public ChannelDeleteCallback(ActivityLivePlayer r) {
		this.player = r;
	}

	@SuppressWarnings("unchecked")
	public final boolean onSave(List names) {
		boolean currentDeleted = false;
		
		// The current title is read before any removal, because the current item may no longer
		// exist once the loop has run.
		Channel currentChannel = (Channel) this.player.channelList.getCurrentItem();
		String currentChannelName;
		if (currentChannel != null) {
			currentChannelName = currentChannel.title;
		} else {
			currentChannelName = null;
		}
		
		ChannelGroup group = this.player.channelList.getLastGroup();
		// Walks backwards so that removing index i leaves the indices still to be visited
		// unchanged; e.g. with 5 channels, removing index 3 leaves 0 to 2 where they were.
		for (int i = group.channels.size() - 1; i >= 0; i--) {
			String matchedName = null;
			// Matching uses the exact title, so every channel carrying a listed title is removed,
			// including duplicates.
			for (String name : (List<String>) names) {
				if (((Channel) group.channels.get(i)).title.equals(name)) {
					matchedName = name;
					break;
				}
			}
			if (matchedName == null) {
				continue;
			}
			
			if (((Channel) group.channels.get(i)).enabled) {
				try {
					this.player.channelListView.toggleFavorite(
							this.player.channelList.getLastGroupIndex(), i);
				} catch (Exception e) {}
			}
			
			if (currentChannelName != null && currentChannelName.equals(matchedName)) {
				currentDeleted = true;
			}
			
			group.channels.remove(i);
			try {
				// itemIds is kept aligned with channels by index, so the same position is removed
				// from both.
				group.itemIds.remove(i);
			} catch (Exception e) {}
		}
		
		if (this.player.channelListView != null) {
			this.player.channelListView.refreshAllItems();
			this.player.channelListView.refreshCurrentItem();
		}

		try {
			// Titles and stream URLs are HTML-escaped so that quotes and ampersands stay valid
			// inside the attribute values.
			String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
			xml += "<playlist>\n";
			xml += "<group name=\"userlist\" id=\"1\">\n";
			for (Channel channel : (List<Channel>) group.channels) {
				xml += String.format("<channel name=\"%s\" id=\"%d\">\n",
						TextUtils.htmlEncode(String.valueOf(channel.title)), channel.id);
				for (PlayUrl url : (List<PlayUrl>) channel.streams) {
					xml += String.format("<resource site=\"user\" url=\"%s\"/>",
							TextUtils.htmlEncode(String.valueOf(url.url)));
				}
				xml += "</channel>\n";
			}
			xml += "</group>\n";
			xml += "</playlist>\n";
			
			this.player.saveCustomPlaylist(xml);
		} catch (Exception e) {}
		
		if (currentDeleted) {
			this.player.channelList.setSelection(0, 0);
			this.player.switchToNextSource();
			String format = this.player.getResources().getString(R.string.channel_has_deleted);
			String msg = String.format(format, currentChannelName);
			Toast.makeText(this.player, msg, Toast.LENGTH_LONG).show();
		}

		return true;
	}
}
