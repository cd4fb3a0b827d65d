package com.solraren.cmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.CollectionManager;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.List;

/**
 * The user's collections (template media.collection), a record grid like ActivityItemHistory.
 */
public class ActivityItemCollection extends ActivityGridBase {
	private final int pageMode = 2;
	private BroadcastReceiver receiver = null;

	/**
	 * Logged-in users get the system collections, others the local ones. An empty list shows a
	 * notice and still returns true; only a null list returns false.
	 */
	@Override
	protected final boolean loadLocalItems(List grid) {
		List collections = null;

		if (AppUtils.isUserLoggedIn()) {
			collections = CollectionManager.getUserSysCollections();
		} else {
			collections = CollectionManager.getLocalCollections(this);
		}

		if (null == collections) {
			return false;
		}
		if (collections.size() == 0) {
			showEmptyInfo("暂无收藏记录");
		} else {
			for (int i = 0; i < collections.size(); i++) {
				grid.add((MediaItem) collections.get(i));
			}
		}
		return true;
	}

	@Override
	protected final boolean openItem(List mediaList, int index) {
		MediaItem selectedItem = (MediaItem) mediaList.get(index);
		hasAccess(selectedItem.getTemplate(), selectedItem.getDataLink(),
				null, ((Episode) selectedItem.subItems.get(0)).getId());
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The fresh load is already current, so no reload is pending.
		CollectionManager.broadcastChange(this, false);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (!isDeleting()) {
					reloadItems();
				}
			}
		};
		registerReceiver(receiver, new IntentFilter("com.solraren.supportservice.LocalService.FavorChanged"));

		((TextView) findViewById(R.id.item_record_title)).setText(R.string.collection_title);
		((ImageView) findViewById(R.id.item_record_tag_img)).setImageResource(R.drawable.item_record_collection_icon);

		this.setMode(pageMode);
	}

	@Override
	protected void onDestroy() {
		CollectionManager.saveToFile(this);
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A detail screen opened from here changes the collections and reports it this way.
		if (CollectionManager.isSyncing()) {
			reloadItems();
			CollectionManager.broadcastChange(this, false);
		}
	}
}
