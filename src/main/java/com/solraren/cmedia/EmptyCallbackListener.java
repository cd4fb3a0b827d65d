/*
 * A FocusMoveListener bound to the detail activity that defines no methods of its own and only
 * keeps the activity reference.
 */
package com.solraren.cmedia;

import com.solraren.common.FocusMoveListener;

final class EmptyCallbackListener implements FocusMoveListener {
    final ActivityItemDetailList activity;

    private EmptyCallbackListener(ActivityItemDetailList activity) {
        this.activity = activity;
    }

    EmptyCallbackListener(ActivityItemDetailList activity, byte unused) {
        this(activity);
    }

}
