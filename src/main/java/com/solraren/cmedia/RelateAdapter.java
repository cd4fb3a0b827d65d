package com.solraren.cmedia;

import android.view.View;

import com.solraren.common.OnItemKeyListener;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

/**
 * Item keys of the related line on the detail screen: a click opens the related media above this
 * screen, whose next resume then skips its refresh, and a selection moves the focus frame onto the item.
 */
final class RelateAdapter implements OnItemKeyListener {
    final ActivityItemDetail activity;

    RelateAdapter(ActivityItemDetail activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onItemKey(int row, int column) {
        if (column >= 0 && column < activity.relatedItems.size()) {
            MediaItem item = (MediaItem) activity.relatedItems.get(column);
            ActivityLauncher.startApp(activity, item.getTemplate(), item.getDataLink());
            activity.overridePendingTransition(R.anim.activity_right_in, R.anim.activity_left_out);
            ActivityItemDetail.markReturningFromLogin(activity);
            return true;
        }
        return false;
    }

    @Override
    public final boolean onItemKeyView(int row, int column, View v) {
        if (null != v && v != activity.focusHelper.getTargetView()) {
            ActivityItemDetail.setHorizontalViewFocusImage(activity, v);
        }
        return false;
    }
}
