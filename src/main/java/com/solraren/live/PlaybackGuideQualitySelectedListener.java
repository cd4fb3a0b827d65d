/*
 * Marks the selected date row and records its position in showIndex. When that position differs
 * from selectedDay, it schedules message 257 on the guide's handler after 200 ms.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

final class PlaybackGuideQualitySelectedListener implements AdapterView.OnItemSelectedListener {

  private PlaybackGuideQualitySelectedListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideQualitySelectedListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    ActivityLivePlaybackGuide.selectDateView(guide, view);
    guide.showIndex = i;
    // Reselecting the day already shown schedules nothing. Otherwise a pending 257 is dropped
    // first, so a fast move through several dates triggers one load, for the last date.
    if (guide.selectedDay == guide.showIndex) {
      return;
    } else {
      guide.handler.removeMessages(257);
      guide.handler.sendEmptyMessageDelayed(257, 200L);
      return;
    }
  }

  @Override
  public final void onNothingSelected(AdapterView adapterview) {
  }

  final ActivityLivePlaybackGuide guide;
}
