/*
 * Validity check for an XImageView. isValid reads the view's focus listener and id, but it returns
 * true in every case.
 */
package com.solraren.common;

public final class ImageViewCheckListener
  implements ValidityCheck
{
  final XImageView owner;
  
  public ImageViewCheckListener(XImageView ximageview)
  {
    this.owner = ximageview;
  }
  

  public final boolean isValid()
  {
    if (this.owner.focusListener != null)
    {
      ImageStateListener listener = this.owner.focusListener;
      int _id = this.owner.viewId;
    }
    
    return true;
  }
}
