/*
 * On confirm, picks a channel by play mode: the current live channel, the loop's program after
 * prevProgram, or the current news program. It then advances that channel's stream, resets
 * playback state, switches source and shows the info bar.
 */
package com.solraren.live;

import android.content.DialogInterface;

final class PlayerModeConfirmListener implements DialogInterface.OnClickListener {

  PlayerModeConfirmListener(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    Channel channel = null;
    if (PlaybackMode.MODE_LIVE == player.playMode) {
      channel = player.channelList.getCurrentItem();
    } else if (PlaybackMode.MODE_LOOP == player.playMode) {
      // In loop mode the loop is stepped back one program before the current program is read, so
      // the stream advance applies to that earlier program.
      player.loopList.prevProgram();
      channel = player.loopList.getCurrentProgram();
    } else if (PlaybackMode.MODE_NEWS == player.playMode) {
      channel = player.newsList.getCurrentProgram();
    }
    channel.advanceStream();
    player.resetPlaybackState();
    player.switchToNextSource();
    player.showInfoBar();
  }

  final ActivityLivePlayer player;
}
