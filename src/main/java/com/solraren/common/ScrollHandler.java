/*
 * Delivers the scroll-finished notice of an XHorizontalScrollView on the handler's thread. Message
 * 256 calls the scroll listener's onFinished when one is set. Every other message is ignored.
 */
package com.solraren.common;

import android.os.Handler;
import android.os.Message;

final class ScrollHandler
  extends Handler
{
  final XHorizontalScrollView owner;
  
  ScrollHandler(XHorizontalScrollView xhorizontalscrollview)
  {
    this.owner = xhorizontalscrollview;
  }
  
  public final void handleMessage(Message msg) {
    switch (msg.what) {
    case 256: 
      if (this.owner.scrollListener != null) {
        OnScrollFinishedListener listener = this.owner.scrollListener;
        // The current and previous coordinates are read here, but onFinished takes no arguments.
        int currentX = this.owner.currentX;
        int currentY = this.owner.currentY;
        int previousX = this.owner.previousX;
        int previousY = this.owner.previousY;
        listener.onFinished();
      }
      break;
    default: 
      return;
    }
  }
}
