package com.solraren.live;

import android.os.Looper;

final class PlayerLooperThread extends Thread {

  PlayerLooperThread(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  /**
   * Returns once run() has created player.mainHandler, so the caller can post to it at once.
   */
  @Override
  public final synchronized void start() {
    super.start();
    while (player.mainHandler == null) {
      try {
        wait();
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  @Override
  public final void run() {
    Looper.prepare();
    // Created between prepare and loop, so mainHandler runs its messages on this thread.
    synchronized (this) {
      player.mainHandler = new PlayerMessageHandler(this);
      notifyAll();
    }
    Looper.loop();
  }

  final ActivityLivePlayer player;
}
