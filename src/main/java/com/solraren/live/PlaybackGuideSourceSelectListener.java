/*
 * Follows the channel list's selection and highlights the selected row. When the position is a
 * valid index into channelList.channels, that channel becomes currentChannel, its id goes to
 * onChannelChanged and its position goes to refreshArrows.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

final class PlaybackGuideSourceSelectListener implements AdapterView.OnItemSelectedListener {

  private PlaybackGuideSourceSelectListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideSourceSelectListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    try {
      ActivityLivePlaybackGuide.selectChannelView(guide, view);
      if (i >= 0 && i < guide.channelList.channels.size()) {
        guide.currentChannel = (Channel) guide.channelList.channels.get(i);
        guide.onChannelChanged(guide.currentChannel.id);
        guide.refreshArrows(i);
      }
      return;
    } catch (Exception exception) {
      return;
    }
  }

  @Override
  public final void onNothingSelected(AdapterView adapterview) {
  }

  final ActivityLivePlaybackGuide guide;
}
