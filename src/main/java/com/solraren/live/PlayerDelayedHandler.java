/*
 * Handles delayed player messages. Code 8240 switches to the next source, 8224 is consumed with no
 * action, and any other code goes to the base Handler.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class PlayerDelayedHandler extends Handler {

  PlayerDelayedHandler(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void handleMessage(Message message) {
    switch (message.what) {
      default:
        super.handleMessage(message);
        break;

      case 8240:
        player.switchToNextSource();
        break;

      case 8224:
        break;
    }
  }

  final ActivityLivePlayer player;
}
