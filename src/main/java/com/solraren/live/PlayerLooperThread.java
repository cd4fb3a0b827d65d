package com.solraren.live;

import android.os.Looper;

final class PlayerLooperThread extends Thread {

  PlayerLooperThread(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void run() {
    Looper.prepare();
    // Created between prepare and loop, so mainHandler runs its messages on this thread.
    player.mainHandler = new PlayerMessageHandler(this);
    Looper.loop();
  }

  final ActivityLivePlayer player;
}
