/*
 * Handles taps in a channel list. The group index comes from the list's Integer tag. The
 * controller's first non-null source among categories, channelList and channelBundle supplies the
 * group and the current and tapped channels, and it performs the selection. Tapping a different
 * channel selects it, hides the list and switches playback source; tapping the playing channel
 * only hides the list.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

/**
 * 
 * ChannelListMenu选中Item时的事件处理。可能为切换频道，也可以是展开收合频道分组。
 *
 */
final class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final ChannelListController controller;

	MenuItemClickListener(final ChannelListController controller) {
		super();

		this.controller = controller;
	}

	// 频道切换实现
	@Override
	public final void onItemClick(final AdapterView parent, final View view,
			final int position, final long id) {
		Channel current = null;
		Channel now = null;

		// 重置隐藏时钟
		this.controller.scheduleHide();

		try {
			// The tag must be an Integer; a missing tag or one of another type throws here, and
			// the catch below ends the handler.
			final int groupIndex = (Integer) parent.getTag();
			ChannelGroup defaultGroup = null;

			// The same order of precedence is repeated at each step, so every lookup and the final
			// selection use one source.
			if (this.controller.categories != null) {
				defaultGroup = this.controller.categories.getGroup(groupIndex);
			} else if (this.controller.channelList != null) {
				defaultGroup = this.controller.channelList.getCategory(groupIndex);
			} else if (this.controller.channelBundle != null) {
				defaultGroup = this.controller.channelBundle.getGroup(groupIndex);
			}
			if (defaultGroup != null) {
				if (position >= 0 && position < defaultGroup.channels.size()) {
					if (this.controller.categories != null) {
						current = this.controller.categories.getCurrentItem();
						now = this.controller.categories.getItem(groupIndex, position);
					} else if (this.controller.channelList != null) {
						current = this.controller.channelList.getCurrentProgram();
						now = this.controller.channelList.getProgram(groupIndex, position);
					} else if (this.controller.channelBundle != null) {
						current = this.controller.channelBundle.getCurrentProgram();
						now = this.controller.channelBundle.getProgram(groupIndex, position);
					}
					// A null on either side counts as a change, so the switch goes ahead when the
					// current channel is unknown.
					if (current == null || now == null
							|| current.id != now.id) {
						if (this.controller.categories != null) {
							this.controller.categories
									.setSelection(groupIndex, position);
						} else if (this.controller.channelList != null) {
							this.controller.channelList.selectProgram(position);
						} else if (this.controller.channelBundle != null) {
							this.controller.channelBundle.setCurrentProgram(position);
						}
						this.controller.toggleVisibility(false, true);
						this.controller.activity.switchToNextSource();
					} else {
						this.controller.toggleVisibility(false, false);
					}
				} else {
					// Rows past the last channel act only when the group is expanded (the custom
					// group). The row right after the channels imports a playlist file; the
					// next one opens the channel editor.
					if (defaultGroup.expanded) {
						if (position == defaultGroup.channels.size()) {
							this.controller.activity.showChannelListDialog();
						} else {
							this.controller.activity.showSearchDialog();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, such as a bad tag or an index the source rejects, is printed and
			// swallowed; the hide timer has already been reset by then.
			e.printStackTrace();
		}
	}
}
