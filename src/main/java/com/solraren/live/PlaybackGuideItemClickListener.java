/*
 * Plays the guide's moreProgramItems list from index 0 on any item click. The clicked position and
 * view are ignored, so every row starts playback from the first entry.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

final class PlaybackGuideItemClickListener implements AdapterView.OnItemClickListener {

  private PlaybackGuideItemClickListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideItemClickListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
    ActivityLivePlaybackGuide.playProgram(guide, guide.moreProgramItems, 0);
  }

  final ActivityLivePlaybackGuide guide;
}
