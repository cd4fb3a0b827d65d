/*
 * Connects XImageView's gesture source to a list. The count is that source's index, or -1 without
 * a source. Enabled follows its isReady, and is false without a source. A focus move refreshes the
 * view's index labels.
 */
package com.solraren.common;

public final class ImageViewIndexProvider
  implements ListSource
{
  final XImageView owner;
  
  public ImageViewIndexProvider(XImageView ximageview)
  {
    this.owner = ximageview;
  }
  

  public final int getCount()
  {
    if (this.owner.gestureListener != null) {
      return this.owner.gestureListener.getIndex();
    }
    return -1;
  }
  

  public final boolean isEnabled()
  {
    if (this.owner.gestureListener != null)
    {
      int _id = this.owner.viewId;
      
      return this.owner.gestureListener.isReady();
    }
    
    return false;
  }

  /**
   * The visible window may have shifted, so the index labels are numbered again.
   */
  public final void onFocusMoved()
  {
    XImageView.updateIndexLabels(this.owner);
  }
}
