/*
 * On any focus change, gained or lost, re-applies the channel highlight to the row the channel
 * list currently has selected; the focus flag is ignored.
 */
package com.solraren.live;

import android.view.View;

final class PlaybackGuideFocusListener implements View.OnFocusChangeListener {

  private PlaybackGuideFocusListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideFocusListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onFocusChange(View view, boolean flag) {
    ActivityLivePlaybackGuide.selectChannelView(guide, guide.channelListView.getSelectedView());
  }

  final ActivityLivePlaybackGuide guide;
}
