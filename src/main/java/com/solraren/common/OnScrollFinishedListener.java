/*
 * Callback invoked when a horizontal scroll view reports that its scroll finished.
 */
package com.solraren.common;

public abstract interface OnScrollFinishedListener
{
  public abstract void onFinished();
}
