/*
 * Feeds the guess list screen's grid. The cell count follows activity.items, while a parallel
 * ImageSlot list records each position's bitmap and whether its picture was requested. getView
 * reuses cells and shows a default image, asking activity.loadPage once per slot. Bitmaps return
 * through setBitmap before notifyDataSetChanged redraws. recycleBitmaps frees them and clears the
 * slots.
 */
package com.solraren.cmedia;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class GuessGridAdapter extends BaseAdapter {
    final ActivityItemGuessList activity;
    private LayoutInflater inflater;
    List slots;

    private GuessGridAdapter(ActivityItemGuessList activity) {
        super();
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService("layout_inflater");
        this.slots = new ArrayList();
    }

    GuessGridAdapter(ActivityItemGuessList activity, byte unused) {
        this(activity);
    }

    /**
     * The count is unaffected because it comes from activity.items, so later getView calls
     * recreate slots and request pictures again.
     */
    public final void recycleBitmaps() {
        for (int i = 0; i < this.slots.size(); i++) {
            Bitmap bmp = ((ImageSlot) this.slots.get(i)).bitmap;
            if (bmp != null) {
                bmp.recycle();
            }
        }
        this.slots.clear();
    }

    public final boolean setBitmap(int id, Bitmap bmp) {
        boolean result = true;
        // Example: with 6 slots, ids 0 to 5 are stored and id 6 returns false, which leaves the
        // caller to dispose of the bitmap.
        if (id >= 0 && id < this.slots.size()) {
            ((ImageSlot) this.slots.get(id)).bitmap = bmp;
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public final int getCount() {
        return activity.items.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns the position itself, not the MediaItem at it.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View converView, ViewGroup parent) {
        View view;
        GridViewHolder holder;

        if (null == converView) {
            holder = new GridViewHolder(this);
            view = inflater
                    .inflate(R.layout.item_topic_intro_gridview_item, null);
            holder.image = (ImageView) view
                    .findViewById(R.id.item_topic_intro_grid_item_img);
            holder.name = (TextView) view
                    .findViewById(R.id.item_topic_intro_grid_item_name_tv);
            view.setTag(holder);
        } else {
            view = converView;
            holder = (GridViewHolder) converView.getTag();
        }

        // Example: 3 slots and position 5 add slots 3, 4 and 5, giving 6, so indexes stay aligned
        // even when the grid skips ahead.
        while (position >= slots.size()) {
            ImageSlot slot = new ImageSlot(this);
            slots.add(slot);
        }

        ImageSlot slot = (ImageSlot) slots.get(position);
        if (slot.bitmap != null) {
            holder.image.setImageBitmap(slot.bitmap);
        } else {
            holder.image.setImageResource(R.drawable.ximg_default_img);
            // loaded stops repeat requests while the fetch is pending, since the cell can be
            // redrawn many times before its bitmap arrives.
            if (!slot.loaded) {
                activity.loadPage(
                        ((MediaItem) activity.items.get(position)).getPicture(),
                        position);
                slot.loaded = true;
            }
        }

        holder.name.setText(((MediaItem) activity.items.get(position)).getTitle());
        return view;
    }
}
