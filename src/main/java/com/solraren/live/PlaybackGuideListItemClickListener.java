/*
 * Plays the clicked program: the program list comes from the clicked list's adapter, and the
 * clicked position is passed to playProgram as the start index.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

final class PlaybackGuideListItemClickListener implements AdapterView.OnItemClickListener {

  private PlaybackGuideListItemClickListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideListItemClickListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
    try {
      List list = ((ProgramGuideAdapter2) adapterview.getAdapter()).getPrograms();
      ActivityLivePlaybackGuide.playProgram(guide, list, i);
    } catch (Exception exception) {
      return;
    }
  }

  final ActivityLivePlaybackGuide guide;
}
