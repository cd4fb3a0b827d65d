/*
 * Maps channel ids to resource ids. Pending entries stay in an in-memory map, and saveAll writes
 * them into a PreferenceStore as strings under keys "CHANNEL_RES_" plus the id. getResId checks
 * memory first and then the store, while putResId only touches memory until saveAll runs.
 */
package com.solraren.live;

import android.content.Context;

import com.solraren.common.PreferenceStore;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// 频道资源id缓存, 保存到本地存储
public final class ChannelResourceCache {
    private static ChannelResourceCache instance = null;
    private PreferenceStore cache = null;
    private Map channelResMap = new HashMap();

    private ChannelResourceCache(Context context) {
        cache = new PreferenceStore(context);
    }

    public static ChannelResourceCache getInstance() {
        return instance;
    }

    /**
     * Creates the singleton on the first call and ignores the context on later calls; the
     * no-argument getInstance returns null until this has run.
     */
    public static ChannelResourceCache getInstance(Context context) {
        if (instance == null) {
            instance = new ChannelResourceCache(context);
        }

        return instance;
    }

    public static void release() {
    }

    /**
     * Returns 0 for an id that was never stored, and for any exception, such as a stored string
     * that is not a number.
     */
    public final int getResId(Integer id) {
        try {
            Integer resId = (Integer) channelResMap.get(id);

            if (resId == null) {
                String str = cache.getString(("CHANNEL_RES_" + id));

                if (str == null) resId = 0;
                else {
                    resId = Integer.parseInt(str);
                }
            }

            return resId;
        } catch (Exception e) {
        }

        return 0;
    }

    public final void putResId(Integer id, int res_id) {
        channelResMap.put(id, res_id);
    }

    public final void saveAll() {
        Set<Integer> keys = channelResMap.keySet();

        for (Integer i : keys) {
            int resId = (Integer) channelResMap.get(i);

            cache.setString(("CHANNEL_RES_" + i), Integer.toString(resId));
        }

        // Clearing after the save means later getResId calls read these ids back from the store.
        channelResMap.clear();
    }
}
