package com.solraren.cmedia;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Child views of one record cell (check mark, picture, name, played-to text, mask, progress bar
 * and its line), kept as the cell's tag.
 */
final class ItemViewHolder {
	final PageGridAdapter adapter;
	ImageView checkView, iconView, maskView, progressView, lineView;
	TextView nameView, historyView;

	ItemViewHolder(PageGridAdapter adapter) {
		this.adapter = adapter;
	}
}
