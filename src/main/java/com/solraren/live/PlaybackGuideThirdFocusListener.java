/*
 * On any focus change, gained or lost, re-applies the EPG highlight to the row the EPG list
 * currently has selected; the focus flag is ignored.
 */
package com.solraren.live;

import android.view.View;

final class PlaybackGuideThirdFocusListener implements View.OnFocusChangeListener {

  private PlaybackGuideThirdFocusListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideThirdFocusListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onFocusChange(View view, boolean flag) {
    ActivityLivePlaybackGuide.selectEpgView(guide, guide.epgListView.getSelectedView());
  }

  final ActivityLivePlaybackGuide guide;
}
