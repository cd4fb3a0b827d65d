/*
 * Lets up and down keys pass through a player dialog: the key goes to the player's onKeyDown, the
 * dialog is dismissed and the event is reported as handled.
 */
package com.solraren.live;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PlayerDialogKeyListener implements DialogInterface.OnKeyListener {

  PlayerDialogKeyListener(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
    boolean handled;
    // Up/down keys close the dialog and are passed on to the player
    if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
      // Returning false for any other key leaves it to the dialog's own handling.
      handled = false;
    } else {
      player.onKeyDown(keyCode, event);
      dialog.dismiss();
      handled = true;
    }
    return handled;
  }

  final ActivityLivePlayer player;
}
