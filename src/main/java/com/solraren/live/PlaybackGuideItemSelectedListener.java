/*
 * Debounces day selection: a valid, non-null entry of monthList posts message 259 with its index
 * in arg1 to the guide's handler after 160 ms.
 */
package com.solraren.live;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class PlaybackGuideItemSelectedListener implements AdapterView.OnItemSelectedListener {

  private PlaybackGuideItemSelectedListener(ActivityLivePlaybackGuide livePlaybackGuide) {
    guide = livePlaybackGuide;
  }

  PlaybackGuideItemSelectedListener(ActivityLivePlaybackGuide livePlaybackGuide, byte byte0) {
    this(livePlaybackGuide);
  }

  @Override
  public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
    if (i < 0 || i >= guide.monthList.size()) {
      return;
    }
    if ((DaySchedule) guide.monthList.get(i) == null) {
      return;
    } else {
      Message message = new Message();
      message.what = 259;
      message.arg1 = i;
      // Removing any pending 259 first means only the last selection made within 160 ms reaches
      // the handler. For example, scrolling quickly from day 2 to day 5 delivers only arg1 = 5.
      guide.handler.removeMessages(259);
      guide.handler.sendMessageDelayed(message, 160L);
      return;
    }
  }

  @Override
  public final void onNothingSelected(AdapterView adapterview) {
  }

  final ActivityLivePlaybackGuide guide;
}
