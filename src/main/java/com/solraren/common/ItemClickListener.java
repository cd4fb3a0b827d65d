/*
 * Forwards a grid click to the line view's item listener with the group id and an index computed
 * as page start plus clicked position plus scroll offset, e.g. 20 + 3 + 6 = 29. Without a listener
 * nothing happens.
 */
package com.solraren.common;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener
  implements android.widget.AdapterView.OnItemClickListener
{
  final XHorizontalLineView2 owner;
  
  ItemClickListener(XHorizontalLineView2 xhorizontallineview2)
  {
    this.owner = xhorizontallineview2;
  }
  
  public final void onItemClick(AdapterView parent, View v, int position, long id){
    if (this.owner.itemListener != null) {
      this.owner.itemListener.onItemKey(this.owner.groupId, this.owner.currentPageStart() + position + 
        this.owner.scrollOffset);
    }
  }
}
