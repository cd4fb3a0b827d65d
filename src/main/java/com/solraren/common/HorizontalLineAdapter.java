/*
 * Supplies the grid cells of one horizontal item line from a GridPage and caches one bitmap per
 * local position in slots created on demand. getView inflates and binds cells, shows a slot's
 * bitmap or a placeholder, and asks the owning view to load a missing image once. putBitmap stores
 * a loaded image, and applyCachedBitmaps then sets it on any cell still showing the placeholder.
 * Bitmaps that are replaced are queued and recycled only after the views were refreshed. The views
 * list and the recycle list are each read and changed only under their own lock.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class HorizontalLineAdapter extends BaseAdapter
{
  final XHorizontalLineView2 lineView;
  
  /**
   * Page whose items are shown. Its page value is added to a local position when a load is
   * requested and subtracted again in putBitmap.
   */
  private GridPage data = null;
  
  /**
   * Every cell view this adapter inflated, kept so that placeholders and cached bitmaps can be
   * applied to them later.
   */
  private List views = new ArrayList();
  
  /**
   * Bitmaps replaced in putBitmap, waiting to be recycled by recycleBitmaps.
   */
  private List bitmapsToRecycle = new ArrayList();
  
  /**
   * Image cache indexed by local position. It grows in getSlot and is emptied by reset.
   */
  List slots = new ArrayList();
  
  public HorizontalLineAdapter(XHorizontalLineView2 xhorizontallineview, GridPage gridpage) {
    lineView = xhorizontallineview;
    
    data = gridpage;
  }
  
  /**
   * Appends empty slots until index p exists, so p = 5 on an empty list creates six slots.
   */
  private ImageSlot2 getSlot(int p) {
    while (p >= this.slots.size()) {
      ImageSlot2 _s = new ImageSlot2(this);
      this.slots.add(_s);
    }
    
    return (ImageSlot2)this.slots.get(p);
  }
  
  private void recycleBitmaps() {
    synchronized (this.bitmapsToRecycle) {
      for (int i = 0; i < this.bitmapsToRecycle.size(); i++) {
        ((Bitmap)this.bitmapsToRecycle.get(i)).recycle();
      }
      this.bitmapsToRecycle.clear();
    }
  }
  
  /**
   * For each tracked cell whose position has a slot holding a bitmap the cell has not shown yet,
   * sets that bitmap and marks the cell loaded. Cells already loaded keep their image. Afterwards
   * the bitmaps queued by putBitmap are recycled.
   */
  public final void applyCachedBitmaps() {
    synchronized (this.views) {
      for (int i = 0; i < this.views.size(); i++) {
        ItemHolder _h = (ItemHolder)((View)this.views.get(i)).getTag();
        if ((_h != null) && (_h.position >= 0) && (_h.position < this.slots.size())) {
          ImageSlot2 _slot = (ImageSlot2)this.slots.get(_h.position);
          if ((_slot != null) && (!_h.loaded) && (_slot.bitmap != null)) {
            _h.iconImage.setImageBitmap(_slot.bitmap);
            _h.loaded = true;
          }
        }
      }
    }
    
    recycleBitmaps();
  }
  
  /**
   * Turns the load's position into a slot index by subtracting the page start, e.g. position 23 on
   * page 20 gives slot 3. Returns false when that slot was never created, so such a result is not
   * stored. A bitmap already in the slot is queued for recycling rather than recycled at once.
   */
  public final boolean putBitmap(int position, Bitmap bitmap) {
    boolean stored = false;
    int index = position - this.data.page;
    
    if ((index >= 0) && (index < this.slots.size())) {
      if (((ImageSlot2)this.slots.get(index)).bitmap != null) {
        synchronized (this.bitmapsToRecycle) {
          this.bitmapsToRecycle.add(((ImageSlot2)this.slots.get(index)).bitmap);
        }
      }
      
      ((ImageSlot2)this.slots.get(index)).bitmap = bitmap;
      stored = true;
    }
    return stored;
  }
  
  /**
   * Gives every cell the placeholder before the cached bitmaps are recycled, so no cell keeps one
   * of them. Then all slots are dropped, so the next getView starts with empty slots and requests
   * each image again.
   */
  public final void reset()
  {
    synchronized (this.views) {
      for (int i = 0; i < this.views.size(); i++) {
        ItemHolder _h = (ItemHolder)((View)this.views.get(i)).getTag();
        if (_h != null) {
          _h.iconImage.setImageBitmap(AppUtils.placeholderBitmap(this.lineView.getResources()));
        }
      }
    }
    for (int i = 0; i < this.slots.size(); i++) {
      if (((ImageSlot2)this.slots.get(i)).bitmap != null) {
        ((ImageSlot2)this.slots.get(i)).bitmap.recycle();
        ((ImageSlot2)this.slots.get(i)).bitmap = null;
      }
    }
    this.slots.clear();
    recycleBitmaps();
  }
  
  /**
   * Stops tracking the inflated cells, so later placeholder and cache updates skip them, and
   * recycles the queued bitmaps.
   */
  public final void clearViews()
  {
    synchronized (this.views) {
      this.views.clear();
    }
    recycleBitmaps();
  }
  
  /**
   * With more than one row the grid shows a window that starts at scrollOffset and holds at most
   * pageSize items, e.g. 30 items, offset 24 and pageSize 12 give 6 cells. A single row shows
   * every page item.
   */
  public final int getCount()
  {
    if (this.lineView.rowCount > 1) {
      int itemCount = this.data.pageItems.size() - this.lineView.scrollOffset;
      if (itemCount > this.lineView.pageSize) {
        itemCount = this.lineView.pageSize;
      }
      return itemCount;
    }
    return this.data.pageItems.size();
  }
  
  public final Object getItem(int position)
  {
    return null;
  }
  

  public final long getItemId(int position)
  {
    return position;
  }
  
  public final View getView(int pos, View convertView, ViewGroup parent)
  {
    ItemHolder holder = null;
    int position = pos;
    // With several rows the grid position is shifted by scrollOffset, and the shifted index
    // addresses the page items, the slot and the load request.
    if (this.lineView.rowCount > 1) {
      position += this.lineView.scrollOffset;
    }
    
    // A new cell is inflated from one of two layouts, depending on the custom-arrow setting. Its
    // icon is sized to the default column width and the item height, and the cell is recorded in
    // views.
    if (convertView == null) {
      holder = new ItemHolder(this);
      if (this.lineView.hasCustomArrows) {
        convertView = this.lineView.inflater.inflate(R.layout.horizontal_lineview_item2, null);
      } else {
        convertView = this.lineView.inflater.inflate(R.layout.horizontal_lineview_item, null);
      }
      holder.tagImage = ((ImageView)convertView.findViewById(R.id.item_tag));
      
      holder.iconImage = ((ImageView)convertView.findViewById(R.id.item_icon));
      RelativeLayout.LayoutParams _layout = (RelativeLayout.LayoutParams)holder.iconImage.getLayoutParams();
      
      _layout.width = this.lineView.defaultColumnWidth;    		
      _layout.height = this.lineView.itemHeight;
      _layout.addRule(RelativeLayout.CENTER_HORIZONTAL);
      holder.iconImage.setLayoutParams(_layout);   
      holder.iconImage.setScaleType(ImageView.ScaleType.FIT_XY); 
      
      holder.labelText = ((TextView)convertView.findViewById(R.id.item_label));
      // The label background is chosen only at inflation time from the owner's pending flag, so a
      // reused cell keeps the colour it was created with.
      if (this.lineView.pending) {
        holder.labelText.setBackgroundColor(0);
      } else {
        holder.labelText.setBackgroundColor(-433443539);
      }
      convertView.setTag(holder);     
      convertView.setLayoutParams(new android.widget.AbsListView.LayoutParams(this.lineView.columnWidth, this.lineView.itemHeight)); 
      
      synchronized (this.views) {
        this.views.add(convertView);
      }
    } else {
      holder = (ItemHolder)convertView.getTag();
    }
    
    holder.position = position;
    
    // Only one tag is shown, chosen in the order recommended, hot, new. Resource 0 clears the tag
    // image.
    if (((ItemData)this.data.pageItems.get(position)).isRecommended)
      holder.tagImage.setImageResource(R.drawable.label_rmd);
    else if (((ItemData)this.data.pageItems.get(position)).isHot)
      holder.tagImage.setImageResource(R.drawable.label_hot);
    else if (((ItemData)this.data.pageItems.get(position)).isNew) {
      holder.tagImage.setImageResource(R.drawable.label_new);
    } else {
      holder.tagImage.setImageResource(0);
    }
    
    ImageSlot2 _slot = getSlot(position);
    if (_slot.bitmap != null) {
      holder.iconImage.setImageBitmap(_slot.bitmap);
      holder.loaded = true;
    } else {
      holder.loaded = false;
      holder.iconImage.setImageBitmap(AppUtils.placeholderBitmap(this.lineView.getResources()));
      // A missing image is requested only once per slot. The requested flag stays set until reset
      // drops the slots, so rebinding the cell does not ask again.
      if (!_slot.requested) {
        String url = ((ItemData)this.data.pageItems.get(position)).url;
        lineView.queueLoad(data.page + position);
        _slot.requested = true;
      }
    }
    
    holder.labelText.setText(((ItemData)this.data.pageItems.get(position)).title);
    
    return convertView;
  }
}
