/*
 * Routes clicks on the player's side-menu buttons by comparing view ids. The channel list,
 * favourites and self buttons hide the panel, make sure the channel list and OSD panels exist, and
 * then open the list in different modes. The guide button hides the side menu directly and opens
 * the program guide. On leaving playback it restores the previous selection; otherwise it starts
 * at today for the current channel. The bookmark button starts a booking activity by class name,
 * and the ratio button switches the display mode.
 */
package com.solraren.live;

import android.content.Intent;
import android.view.View;

final class PlayerClickListener implements View.OnClickListener {
	final ActivityLivePlayer player;

	private PlayerClickListener(ActivityLivePlayer r) {
		this.player = r;
	}

	public final void onClick(View v) {
		if (v.getId() == this.player.channelListButton.getId()) {
			this.player.hidePanel();
			// Both ensure calls come before channelListView is used, because the toggle and
			// scheduleHide calls dereference it.
			this.player.ensureChannelListView();
			this.player.ensureOsdPanels();
			this.player.channelListView.toggleVisibility(true, true);
			this.player.channelListView.scheduleHide();
		} else if (v.getId() == this.player.epgButton.getId()) {
			this.player.sideMenuLayout.setAnimation(null);
			this.player.sideMenuLayout.setVisibility(View.GONE);
			this.player.ensureChannelListView();
			this.player.ensureOsdPanels();
			// The guide keeps its earlier selection when leaving playback; otherwise it is reset
			// to today with group 0 and the current channel.
			if (this.player.isPlaybackExitMode()) {
				this.player.programGuide.restoreSelection();
			} else {
				this.player.programGuide.selectToday();
				this.player.programGuide.setGuideData(
						this.player.channelList.getGroup(0),
						(Channel) this.player.channelList.getCurrentItem());
			}
			this.player.programGuide.setShown(true);
		} else if (v.getId() == this.player.favorButton.getId()) {
			this.player.hidePanel();
			this.player.ensureChannelListView();
			this.player.ensureOsdPanels();
			this.player.channelListView.showAtGroup();
		} else if (v.getId() == this.player.bookmarkButton.getId()) {
			this.player.hidePanel();
			// The booking list of supportservice. If it cannot be started, the exception is only
			// logged.
			try {
				Intent intent = new Intent();
				intent.setClassName(this.player,
						"com.solraren.supportservice.ActivityBookingManager");
				this.player.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (v.getId() == this.player.selfButton.getId()) {
			this.player.hidePanel();
			this.player.ensureChannelListView();
			this.player.ensureOsdPanels();
			this.player.channelListView.showAtChannel();
		} else if (v.getId() == this.player.ratioButton.getId()) {
			this.player.switchDisplayMode();
		}
	}

	PlayerClickListener(ActivityLivePlayer r, byte b) {
		this(r);
	}
}
