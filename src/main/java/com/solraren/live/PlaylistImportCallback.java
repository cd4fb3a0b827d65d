/*
 * Replaces the player's last channel group with a playlist read from a chosen file. Enabled
 * channels are toggled through the list view before the group is cleared. The text is then parsed
 * into the group, the parser's message is shown and the list is refreshed. The text is saved as
 * the custom playlist only if at least one channel was parsed. Any failure shows a generic error
 * toast, and the callback always returns true.
 */
package com.solraren.live;

import android.widget.Toast;

import com.solraren.common.FileChooserListener;

final class PlaylistImportCallback implements FileChooserListener {
	final ActivityLivePlayer player;

	private PlaylistImportCallback(ActivityLivePlayer r) {
		this.player = r;
	}

	public final boolean onFileChosen(String path) {
		try {
			String text = ActivityLivePlayer.readFileText(path);
			
			ChannelGroup group = this.player.channelList.getLastGroup();
			for (int i = 0; i < group.channels.size(); i++) {
				if (((Channel) group.channels.get(i)).enabled) {
					try {
						this.player.channelListView.toggleFavorite(
								this.player.channelList.getLastGroupIndex(), i);
					} catch (Exception e) {}
				}
			}
			// channels and itemIds are cleared together so they stay aligned by index before
			// parsing refills them.
			group.channels.clear();
			group.itemIds.clear();

			String msg = PlaylistParser.parsePlaylist(text, group);
			Toast.makeText(this.player, msg, Toast.LENGTH_LONG).show();
			if (this.player.channelListView != null) {
				this.player.channelListView.refreshAllItems();
				this.player.channelListView.refreshCurrentItem();
			}
			if (group.channels.size() > 0) {
				this.player.saveCustomPlaylist(text);
			}
		} catch (Exception e) {
			Toast.makeText(this.player, "PlayList Error!", Toast.LENGTH_LONG).show();
		}
		return true;
	}

	PlaylistImportCallback(ActivityLivePlayer r, byte b) {
		this(r);
	}
}
