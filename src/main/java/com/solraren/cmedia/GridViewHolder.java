/*
 * Holds one guess-grid cell's image and title views, and GuessGridAdapter stores it as the cell's
 * tag for reuse.
 */
package com.solraren.cmedia;

import android.widget.ImageView;
import android.widget.TextView;

final class GridViewHolder {
    final GuessGridAdapter adapter;
    ImageView image;
    TextView name;

    GridViewHolder(GuessGridAdapter adapter) {
        this.adapter = adapter;
        image = null;
        name = null;
    }
}
