/*
 * Runs the panel's two timer messages on this handler's thread: hide and the progress tick, which
 * re-posts itself.
 */
package com.solraren.live;

import android.os.Handler;
import android.os.Message;

final class PlaybackMessageHandler extends Handler
{
  final ChannelOsdPanel owner;

  PlaybackMessageHandler(ChannelOsdPanel owner){
    this.owner = owner;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch( msg.what ){
      // The hide timer goes through the event handler when one exists, and otherwise dismisses
      // directly.
      case 0x0100:
        if(this.owner.eventHandler != null)
          this.owner.eventHandler.sendEmptyMessage(1001);
        else
          this.owner.dismiss();
        break;
      case 0x0101:
        this.owner.updateProgress();
        break;
    }
  }

}
