/*
 * Notified when a selection is reset or moves to a view at an index.
 */
package com.solraren.common;

import android.view.View;

public abstract interface OnSelectionListener
{
  public abstract void onReset();
  
  public abstract void onViewChanged(View view, int index);
}
