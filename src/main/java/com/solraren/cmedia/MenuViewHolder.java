/*
 * Keeps the text view of one recycled option row so getView need not look it up again.
 */
package com.solraren.cmedia;

import android.widget.TextView;

final class MenuViewHolder {
    final MenuAdapter2 adapter;
    TextView titleView;

    MenuViewHolder(MenuAdapter2 adapter) {
        this.adapter = adapter;
        this.titleView = null;
    }
}
