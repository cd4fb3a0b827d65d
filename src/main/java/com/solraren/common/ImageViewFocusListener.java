/*
 * Moves an XImageView's focus frame, title label and subtitle as the pointer in its super view
 * lands on an item or leaves it. On arrival it records the previous item and slot and the new
 * ones, places the frame from the super view's item geometry and shows the label and subtitle.
 * When focus moved between different slots, the frame slides and the texts fade in. On leaving it
 * hides the focus. While index labels are shown, the label of the focused slot is hidden and shown
 * again when focus leaves.
 */
package com.solraren.common;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

public final class ImageViewFocusListener
  implements PointerListener
{
  final XImageView owner;
  
  public ImageViewFocusListener(XImageView ximageview)
  {
    this.owner = ximageview;
  }
  
  /**
   * Returns false on every path. An out-of-range index is logged and ignored.
   */
  public final boolean onPointerEvent(int index, int originalIndex, boolean origin)
  {
    if ((index < 0) || (index >= this.owner.items.size())) {
      Log.e("XImageView", "-------------> onSuperViewFocusChange () error id = " + index);
      return false;
    }
    if (origin)
    {
      // Shifts the current item and slot into the previous ones before they are overwritten, so
      // the slide below starts from the item that focus comes from.
      this.owner.lastScrollIndex = this.owner.lastItemIndex;
      this.owner.lastPageIndex = this.owner.lastFocusedIndex;
      
      this.owner.lastItemIndex = index;
      // The slot is the index returned by the super view's getRelativeIndex, and it is compared
      // with the previous slot to decide whether to animate.
      this.owner.lastFocusedIndex = this.owner.superView.getRelativeIndex(index);
      
      this.owner.focusImage.setVisibility(View.VISIBLE);
      
      // The frame rectangle comes from the item's left edge and the item size through XImageView
      // helpers. The same x and width also place the title label.
      int launchedX = XImageView.frameX(this.owner, this.owner.superView.getItemWidth(), this.owner.superView.getPageLeft(index));
      int launchedY = XImageView.frameY(this.owner, this.owner.superView.getItemHeight(), this.owner.superView.getInitialIndex() + this.owner.topOffset);
      int launchedWidth = XImageView.frameWidth(this.owner, this.owner.superView.getItemWidth());
      int launchedHeight = XImageView.frameHeight(this.owner, this.owner.superView.getItemHeight());
      
      // Without a scroll listener the frame's layout is set directly. With one, the values are
      // only read and the frame's layout stays unchanged.
      if (this.owner.scrollListener == null) {
        AbsoluteLayout.LayoutParams startParams = (AbsoluteLayout.LayoutParams)this.owner.focusImage.getLayoutParams();
        
        startParams.x = launchedX;
        startParams.y = launchedY;
        startParams.width = launchedWidth;
        startParams.height = launchedHeight;
        
        this.owner.focusImage.setLayoutParams(startParams);
      } else {
        this.owner.superView.getItemHeight();
        this.owner.superView.isScaleOnLoad();
        SelectionMarker marker = this.owner.scrollListener;
        int _id = this.owner.viewId;
        int _offset = this.owner.topOffset;
        this.owner.superView.getPageLeft(index);
        this.owner.superView.getInitialIndex();
        this.owner.superView.getItemWidth();
      }
      
      // The title label appears only when the view is enabled. It sits at the fixed y labelTop and
      // follows the frame horizontally.
      if (this.owner.enabled)
      {
        this.owner.labelView.setVisibility(View.VISIBLE);
        AbsoluteLayout.LayoutParams lLayout = (AbsoluteLayout.LayoutParams)this.owner.labelView.getLayoutParams();
        lLayout.x = launchedX;
        lLayout.y = this.owner.labelTop;
        lLayout.width = launchedWidth;
        this.owner.labelView.setLayoutParams(lLayout);
        this.owner.labelView.setText(((ImageItem)this.owner.items.get(index)).title);
        this.owner.labelView.setSelected(true);
      }
      
      // The subtitle is right-aligned in the item: x = item width - text width + page left, e.g.
      // 200 - 60 + 400 = 540, so the text ends at the item's right edge.
      if ((((ImageItem)this.owner.items.get(index)).subtitle != null) && (!((ImageItem)this.owner.items.get(index)).subtitle.equals("")))
      {
        this.owner.remarkView.setVisibility(View.VISIBLE);
        this.owner.remarkView.setText(((ImageItem)this.owner.items.get(index)).subtitle);
        AbsoluteLayout.LayoutParams rLayout = (AbsoluteLayout.LayoutParams)this.owner.remarkView.getLayoutParams();
        float textWidth = this.owner.remarkView.getPaint().measureText(((ImageItem)this.owner.items.get(index)).subtitle);
        int pageLeft = this.owner.superView.getPageLeft(index);
        
        rLayout.x = (this.owner.superView.getItemWidth() - (int)textWidth + pageLeft);
        rLayout.y = (this.owner.superView.getInitialIndex() + this.owner.topOffset);
        this.owner.remarkView.setLayoutParams(rLayout);
      }
      
      // Animates only when a previous slot exists, it differs from the new slot, and this event is
      // not for the original index. The frame slides in from the previous item's frame x over 180
      // ms: previous x 100 and new x 300 start it at -200 and end it in place. Subtitle and label
      // fade in over 360 ms.
      if ((this.owner.lastPageIndex >= 0) && (this.owner.lastPageIndex != this.owner.lastFocusedIndex) && (index != originalIndex)) {
        if (this.owner.scrollListener == null) {
          int beginX = XImageView.frameX(this.owner, this.owner.superView.getItemWidth(), this.owner.superView.getPageLeft(this.owner.lastScrollIndex));
          Animation focusAnimation = new TranslateAnimation(beginX - launchedX, 0.0F, 0.0F, 0.0F);
          focusAnimation.setFillAfter(true);
          focusAnimation.setDuration(180L);
          this.owner.focusImage.startAnimation(focusAnimation);
        }
        if ((((ImageItem)this.owner.items.get(index)).subtitle != null) && (!((ImageItem)this.owner.items.get(index)).subtitle.equals(""))) {
          Animation remarkAnimation = new AlphaAnimation(0.0F, 1.0F);
          remarkAnimation.setDuration(360L);
          this.owner.remarkView.startAnimation(remarkAnimation);
        }
        if (this.owner.enabled) {
          Animation labelAnimation = new AlphaAnimation(0.0F, 1.0F);
          labelAnimation.setDuration(360L);
          this.owner.labelView.startAnimation(labelAnimation);
        }
      }
      
      // When the event is for the original index, the previous item and slot are set to the
      // current ones, so the next move is measured from this item.
      if (index == originalIndex) {
        this.owner.lastScrollIndex = this.owner.lastItemIndex;
        this.owner.lastPageIndex = this.owner.lastFocusedIndex;
      }
      
      if (this.owner.showIndexLabels) {
        XImageView.updateIndexLabels(this.owner);
        if ((this.owner.lastFocusedIndex >= 0) && (this.owner.lastFocusedIndex < this.owner.indexLabels.size())) {
          ((TextView)this.owner.indexLabels.get(this.owner.lastFocusedIndex)).setVisibility(View.INVISIBLE);
        }
      }
    }
    else {
      // On leaving, the focus is hidden and the focused slot's index label is shown again.
      XImageView.hideFocus(this.owner);
      
      if ((this.owner.showIndexLabels) && (this.owner.lastFocusedIndex >= 0) && (this.owner.lastFocusedIndex < this.owner.indexLabels.size())){
    	   ((TextView)this.owner.indexLabels.get(this.owner.lastFocusedIndex)).setVisibility(View.VISIBLE);
      }
    }
    
    return false;
  }
}
