package com.solraren.live;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PlayerDialogKeyListener implements DialogInterface.OnKeyListener {

  PlayerDialogKeyListener(ActivityLivePlayer liveplayer) {
    player = liveplayer;
  }

  @Override
  public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
    boolean flag1;
    // Up/down keys close the dialog and are passed on to the player
    if (i != KeyEvent.KEYCODE_DPAD_UP && i != KeyEvent.KEYCODE_DPAD_DOWN) {
      flag1 = false;
    } else {
      // The key reaches the player before the dialog is dismissed.
      player.onKeyDown(i, keyevent);
      dialoginterface.dismiss();
      flag1 = true;
    }
    return flag1;
  }

  final ActivityLivePlayer player;
}
