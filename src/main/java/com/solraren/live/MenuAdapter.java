/*
 * Row source for the menu's list: every call reads the MenuItem at menu.selectedIndex in
 * menu.items. Changing selectedIndex and invalidating the adapter therefore switches the whole
 * list to that entry's rows.
 */
package com.solraren.live;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

final class MenuAdapter extends BaseAdapter {
	final ViewControlMenu menu;
	
    MenuAdapter(final ViewControlMenu menu) {
    	super();
    	
    	this.menu = menu;
    }

	@Override
	public final int getCount() {
		// The row count is delegated; for example, a QualityItem with two definitions yields two
		// rows.
		return ((MenuItem)this.menu.items.get(this.menu.selectedIndex)).getCount();
	}

	@Override
	public final Object getItem(final int position) {
		return position;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

    /* Create a new row view. */
	@Override
    public final View getView(final int position, final View view, final ViewGroup parent) {
        View itemView = view;
        MenuItemHolder holder;

        // Rows are recycled: a new view stores its TextView in a MenuItemHolder tag, so reused
        // views skip findViewById.
        if (itemView == null) {
            itemView = this.menu.inflater.inflate(R.layout.live_control_menu_list_item, null);
            holder = new MenuItemHolder(this);
            holder.textView = (TextView) itemView.findViewById(R.id.liveControlMenuListItemText);
            itemView.setTag(holder);
        } else {
            holder = (MenuItemHolder) itemView.getTag();
        }

        if (holder.textView != null) {
        	// Entries built with newsAlignment (0) get left-aligned rows; all others are centered.
        	if (((MenuItem)this.menu.items.get(this.menu.selectedIndex)).alignment == this.menu.newsAlignment) {
        		holder.textView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        	} else {
        		holder.textView.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
        	}
        	holder.textView.setText(((MenuItem)this.menu.items.get(this.menu.selectedIndex)).getItemText(position));
        }
        // Both branches set a background because recycled views keep their previous color; the row
        // equal to the entry's getSelectedIndex gets a translucent white highlight.
        if (((MenuItem)this.menu.items.get(this.menu.selectedIndex)).getSelectedIndex() == position) {
        	itemView.setBackgroundColor(0x2CFFFFFF);
        } else {
        	itemView.setBackgroundColor(0x00000000);
        }

        return itemView;
    }
}
