/*
 * View holder stored as a cell's tag. It keeps the tag, icon and label views, the page position
 * the cell currently shows (-1 before binding) and whether the icon shows a loaded bitmap rather
 * than the placeholder.
 */
package com.solraren.common;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemHolder
{
  final HorizontalLineAdapter owner;
  
  ImageView tagImage = null;
  
  ImageView iconImage = null;
  
  TextView labelText = null;
  
  int position = -1;
  boolean loaded = false;
  
  ItemHolder(HorizontalLineAdapter horizontallineadapter) {
    this.owner = horizontallineadapter;
  }
}
