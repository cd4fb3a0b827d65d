/*
 * Receives an item chosen by key or click as a group id and index, optionally with its view.
 */
package com.solraren.common;

import android.view.View;

public abstract interface OnItemKeyListener
{
  public abstract boolean onItemKey(int groupId, int index);
  
  public abstract boolean onItemKeyView(int groupId, int index, View view);
}
