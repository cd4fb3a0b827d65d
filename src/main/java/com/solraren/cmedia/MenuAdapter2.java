/*
 * List adapter for the player control menu's option list. Count, row text, alignment and highlight
 * are all read from the item at controller.selectedIndex in controller.menuItems. The list
 * therefore follows whichever menu item is selected when it next asks.
 */
package com.solraren.cmedia;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

final class MenuAdapter2 extends BaseAdapter {
    final PlayerControlMenu controller;

    private MenuAdapter2(PlayerControlMenu controller) {
        super();
        this.controller = controller;
    }

    MenuAdapter2(PlayerControlMenu controller, byte unused) {
        this(controller);
    }

    @Override
    public final int getCount() {
        return ((MenuItem) this.controller.menuItems.get(this.controller.selectedIndex)).getCount();
    }

    @Override
    public final Object getItem(int position) {
        // Items have no object of their own; the position serves as both item and id.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder holder;
        // Recycled rows reuse the holder stored in their tag, so findViewById runs once per row
        // view.
        if (convertView == null) {
            convertView = controller.inflater.inflate(R.layout.live_control_menu_list_item, null);
            holder = new MenuViewHolder(this);
            holder.titleView = (TextView) convertView.findViewById(R.id.liveControlMenuListItemText);
            convertView.setTag(holder);
        } else {
            holder = (MenuViewHolder) convertView.getTag();
        }
        if (holder.titleView != null) {
            // Rows are left-aligned when the item's alignKey equals the controller's groupIndex,
            // as for the episode column, and are centred otherwise.
            if (((MenuItem) this.controller.menuItems.get(this.controller.selectedIndex)).alignKey == this.controller.groupIndex) {
                holder.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else {
                holder.titleView.setGravity(Gravity.CENTER);
            }
            holder.titleView.setText(((MenuItem) this.controller.menuItems.get(this.controller.selectedIndex)).getItemText(position));
        }
        // The background is set on both branches because a recycled row may still carry the
        // highlight from its earlier position.
        if (((MenuItem) this.controller.menuItems.get(this.controller.selectedIndex)).getSelectedIndex() == position) {
            convertView.setBackgroundColor(754974719);
        } else {
            convertView.setBackgroundColor(0);
        }
        return convertView;
    }
}
