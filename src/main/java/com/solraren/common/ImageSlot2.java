/*
 * Cache entry for one adapter position: the loaded bitmap, if any, and whether a load was already
 * queued, so that getView asks for each image only once.
 */
package com.solraren.common;

import android.graphics.Bitmap;

final class ImageSlot2
{
  final HorizontalLineAdapter owner;
  
  Bitmap bitmap;
  
  boolean requested;
  
  ImageSlot2(HorizontalLineAdapter horizontallineadapter)
  {
    this.owner = horizontallineadapter;
    
    this.bitmap = null;
    this.requested = false;
  }
}
