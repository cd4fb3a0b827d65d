/*
 * Callback that SearchHandler invokes after rebuilding the looper channel list.
 */
package com.solraren.live;

// 轮播数据变更回调
public interface LooperListener2 {
    public void onDataChanged();
}
