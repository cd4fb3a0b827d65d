/*
 * Notified with the view that has just become selected.
 */
package com.solraren.common;

import android.view.View;

public abstract interface OnViewSelectedListener
{
  public abstract void onViewSelected(View view);
}
