/*
 * Callback for keyboard input: receives new text or a clear request, each answered with a boolean.
 */
package com.solraren.common;

public abstract interface KeyboardInputListener
{
  public abstract boolean onTextChanged(String text);
  
  public abstract boolean onClear();
}
