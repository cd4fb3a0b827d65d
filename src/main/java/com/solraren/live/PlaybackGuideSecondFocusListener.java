/*
 * On any focus change, gained or lost, re-applies the date highlight to the row the date list
 * currently has selected; the focus flag is ignored.
 */
package com.solraren.live;

import android.view.View;

final class PlaybackGuideSecondFocusListener implements View.OnFocusChangeListener {

  private PlaybackGuideSecondFocusListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideSecondFocusListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onFocusChange(View view, boolean flag) {
    ActivityLivePlaybackGuide.selectDateView(guide, guide.dateListView.getSelectedView());
  }

  final ActivityLivePlaybackGuide guide;
}
