package com.solraren.cmedia;

import android.view.View;
import android.widget.AdapterView;

final class GridItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityGridBase grid;

    private GridItemClickListener(ActivityGridBase grid) {
        this.grid = grid;
    }

    GridItemClickListener(ActivityGridBase grid, byte unused) {
        this(grid);
    }

    /**
     * In refresh (edit) mode a click flips the item's check mark. Otherwise only positions inside
     * items open an item.
     */
    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (this.grid.refreshing) {
            ActivityGridBase.toggleItemChecked(this.grid, position);
        } else if (position >= 0 && position < this.grid.items.size()) {
            this.grid.openItem(this.grid.items, position);
        }
    }
}
