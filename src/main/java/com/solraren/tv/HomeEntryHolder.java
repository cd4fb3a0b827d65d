package com.solraren.tv;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * HomeEntryHolder
 *
 * @description view holder of a home list item
 */
final class HomeEntryHolder {
    /**
     * Caches the title, icon and subtitle views of one row so the adapter can skip repeated
     * findViewById calls when a row view is reused.
     */
    final RankingAdapter adapter;
    TextView title;
    ImageView icon;
    TextView subtitle;

    HomeEntryHolder(RankingAdapter rankingadapter) {
        adapter = rankingadapter;
        title = null;
        icon = null;
        subtitle = null;
    }
}
