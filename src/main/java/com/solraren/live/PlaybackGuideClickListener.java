/*
 * Opens the guide's "more" panel on click unless the panel is already shown. When there is no
 * current channel it shows an error toast instead, so the panel never opens without a current
 * channel.
 */
package com.solraren.live;

import android.view.View;

import com.solraren.common.CustomToast;
import com.solraren.tv.R;

final class PlaybackGuideClickListener implements View.OnClickListener {

  private PlaybackGuideClickListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideClickListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onClick(View view) {
    // Clicks while the panel is showing are ignored, so repeated clicks do not reopen it.
    if (guide.isMorePanelShown()) {
      return;
    }
    if (guide.currentChannel == null) {
      CustomToast.makeResourceToast(guide, 2, R.string.unknown_error);
    } else {
      // Both lists are set to GONE before the panel opens, so it opens with neither list
      // showing.
      guide.moreListView.setVisibility(View.GONE);
      guide.moreProgramListView.setVisibility(View.GONE);
      ActivityLivePlaybackGuide.showMorePanel(guide);
    }
  }

  final ActivityLivePlaybackGuide guide;
}
