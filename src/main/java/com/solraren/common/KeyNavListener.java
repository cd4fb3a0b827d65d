/*
 * Handles D-pad keys on the line view's grid. Left and right move the selection by one cell, and
 * at either end they scroll the window or turn the page; center or enter report the current item.
 * Left and right key-ups are consumed, and every other key goes to the owner's keyListener.
 */
package com.solraren.common;

import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

final class KeyNavListener
  implements View.OnKeyListener
{
  final XHorizontalLineView2 owner;
  
  KeyNavListener(XHorizontalLineView2 xhorizontallineview2)
  {
    this.owner = xhorizontallineview2;
  }
  
  public final boolean onKey(View v, int keyCode, KeyEvent event) {
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
        GridView grid = (GridView)v;
        int position = grid.getSelectedItemPosition();
        if (position == 0) {
          // Repeat counts 0 to 2 still act at the edge, so holding the key scrolls or turns at
          // most three times before further repeats are swallowed.
          if (2 < event.getRepeatCount()) {
            return true;
          }
          // A single row has no scroll window: it turns to the previous page instead.
          if (!this.owner.scrollPrevPage()) {
            this.owner.showPreviousPage();
          }
        } else {
          grid.setSelection(position - 1);
        }
        return true;
      }
      
      if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
        GridView grid = (GridView)v;
        int position = grid.getSelectedItemPosition();
        if (position == grid.getCount() - 1) {
          if (2 < event.getRepeatCount()) {
            return true;
          }
          if (!this.owner.scrollNextPage()) {
            this.owner.showNextPage();
          }
        } else {
          grid.setSelection(position + 1);
        }
        return true;
      }
      
      if (((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) && 
        (this.owner.itemListener != null)) {
        // Reports getCurrentIndex plus scrollOffset under the group id. Without an item listener
        // the key goes on to the checks below.
        this.owner.itemListener.onItemKey(this.owner.groupId, this.owner.getCurrentIndex() + this.owner.scrollOffset);
        return true;
      }
    }
    

    // Consumes the release of left and right, so the owner's keyListener sees neither the press
    // nor the release.
    if ((event.getAction() == KeyEvent.ACTION_UP) && (
      (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)))
    {
      return true;
    }
    

    if (this.owner.keyListener != null) {
      return this.owner.keyListener.onKey(v, keyCode, event);
    }
    
    return false;
  }
}
