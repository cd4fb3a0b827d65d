/*
 * Shows the loading hint while the video view is not playing and hides it once playback runs. Each
 * run checks the state once.
 */
package com.solraren.live;

final class PlayerControlRunnable implements Runnable {

  PlayerControlRunnable(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void run() {
    if (player.videoView.isPlaying()) {
      player.hideLoadingHint();
      return;
    } else {
      player.showLoadingHint();
      return;
    }
  }

  final ActivityLivePlayer player;
}
