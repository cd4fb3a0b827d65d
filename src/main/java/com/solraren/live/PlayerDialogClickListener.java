/*
 * Any button of the dialog it is attached to switches the player to the next source; the button
 * index is ignored.
 */
package com.solraren.live;

import android.content.DialogInterface;

final class PlayerDialogClickListener implements DialogInterface.OnClickListener {

  PlayerDialogClickListener(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    player.switchToNextSource();
  }

  final ActivityLivePlayer player;
}
