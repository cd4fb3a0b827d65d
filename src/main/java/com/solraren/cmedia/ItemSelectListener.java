/*
 * Handles the related-items line on the detail screen. A key on column c finishes the detail
 * activity and has ActivityLauncher start the app for relatedItems[c]'s template and data link,
 * sliding right-in and left-out. Selecting a view moves the highlight there unless the focus
 * helper already targets it.
 */
package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnItemKeyListener;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

final class ItemSelectListener implements OnItemKeyListener {
    final ActivityItemDetailList activity;

    private ItemSelectListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    ItemSelectListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

    @Override
    public final boolean onItemKey(int row, int column) {
        // Columns outside 0 to size-1, or an empty list, return false so the key is not consumed.
        if (column >= 0 && activity.relatedItems.size() > 0
                && column < activity.relatedItems.size() && column >= 0) {
            activity.finish();
            ActivityLauncher.startApp(activity,
                    ((MediaItem) activity.relatedItems.get(column))
                            .getTemplate(),
                    ((MediaItem) activity.relatedItems.get(column))
                            .getDataLink());
            activity.overridePendingTransition(R.anim.activity_right_in,
                    R.anim.activity_left_out);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onItemKeyView(int row, int column, View v) {
        if (null != v && v != activity.focusImageHelper.getTargetView()) {
            activity.highlightView(v);
        }
        // Returning false lets the line go on with its own selection handling.
        return false;
    }

}
