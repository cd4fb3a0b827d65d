/*
 * One item of a line view page: image URL, title, the flags that choose its corner tag, a sort
 * order and a selection flag. clearContent drops only the URL and title and leaves the flags
 * unchanged.
 */
package com.solraren.common;

final class ItemData
{
  final XHorizontalLineView2 owner;
  
  String url = null;
  
  String title = null;
  
  boolean isNew = false;
  
  boolean isHot = false;
  
  boolean isRecommended = false;
  
  int sortOrder = 0;
  
   boolean selected = false;
  
  ItemData(XHorizontalLineView2 xhorizontallineview2) {
    this.owner = xhorizontallineview2;
  }
  
  public final void clearContent() {
    this.url = null;
    this.title = null;
  }
}
