/*
 * Keeps the guide's EPG list highlight and scroll bar in step with the selected row. Each
 * selection change marks the newly selected view through selectEpgView, then updates the scroll
 * bar for the new position.
 */
package com.solraren.live;

import android.view.View;
import android.widget.AdapterView;

final class PlaybackGuideChannelSelectedListener implements AdapterView.OnItemSelectedListener {

  private PlaybackGuideChannelSelectedListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  /**
   * The byte argument is ignored; this constructor only forwards to the private one.
   */
  PlaybackGuideChannelSelectedListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    ActivityLivePlaybackGuide.selectEpgView(guide, view);
    ActivityLivePlaybackGuide.updateEpgScrollBar(guide);
  }

  @Override
  public final void onNothingSelected(AdapterView adapterview) {
  }

  final ActivityLivePlaybackGuide guide;
}
