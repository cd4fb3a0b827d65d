/*
 * Applies image results to an XImageView and steps through a preload of item images, on the
 * handler's thread. Messages with what 1 or 2 are routed by arg1: one code carries a bitmap for
 * item arg2 that is handed to the super view's setPageBitmap and then recycled; the other
 * re-requests that item's image with a 3000 ms delay. What 167772160 loads the next item's image
 * and reposts itself every 20 ms until the last item is reached.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ImageHandler
  extends Handler
{
  final XImageView owner;
  
  ImageHandler(XImageView ximageview)
  {
    this.owner = ximageview;
  }
  
  public final void handleMessage(Message msg)
  {
    switch (msg.what) {
    case 1: 
    case 2: 
      switch (msg.arg1) {
      case 36865: {
        int _index = msg.arg2;
        Bitmap _image = (Bitmap)msg.obj;
        // Clears the message's reference, so the message no longer holds the bitmap after it is
        // handled.
        msg.obj = null;
        if (_image == null) {
          Log.e("XImageView", " object is empty ");
          return;
        }
        // A bitmap with an out-of-range index is logged and recycled without being used.
        if ((_index >= 0) && (_index < this.owner.items.size())) {
          this.owner.superView.setPageBitmap(_index, _image);
          _image.recycle();
        } else {
          Log.e("XImageView", " index error : index = " + _index);
          _image.recycle();
        }
        break;
      }
      case 36866: {
        int _index = msg.arg2;
        if ((_index >= 0) && (_index < this.owner.items.size())) {
          this.owner.imageLoader.requestDelayed(this.owner.handler, ((ImageItem)this.owner.items.get(_index)).imageUrl, _index, 2, 3000);
        }
        break;
      }
      default: 
        super.handleMessage(msg);
      }
      
      break;
    case 167772160: 
      // With 5 items and scrollPosition 0, this loads items 1, 2, 3 and 4, then stops because 4 +
      // 1 is not below 5.
      if (this.owner.scrollPosition + 1 < this.owner.items.size()) {
        XImageView.loadItemImage(this.owner, this.owner.scrollPosition + 1);
        this.owner.scrollPosition += 1;
        this.owner.handler.sendEmptyMessageDelayed(167772160, 20L);
      }
      break;
    default: 
      super.handleMessage(msg);
    }
  }
}
