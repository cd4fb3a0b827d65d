/*
 * Shows playback history in the shared grid of ActivityGridBase. loadLocalItems reads the user's
 * system history when logged in and the local history otherwise. A RecordChanged receiver
 * registered in onCreate triggers reloads, and the notifying flag, set before an item is opened,
 * makes onResume reload once on return.
 */
package com.solraren.cmedia;

import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.HistoryManager;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.List;

public class ActivityItemHistory extends ActivityGridBase {
	private final int pageMode = 1;
	private ActivityItemHistory$Receive receiver = null;
	
	@Override
	protected final boolean loadLocalItems(List grid) {
		List history=null;
		boolean bRtn=true;
		
		if(AppUtils.isUserLoggedIn()){
			history=HistoryManager.getUserSysHistory();
		}else{
			history=HistoryManager.getLocalHistory(this);
		}	
			
		// A null list returns false; an empty one shows the empty message and still returns true.
		if (null != history) {
			if(history.size()==0){
				showEmptyInfo("暂无播放记录");
			}else{
				for (int i = 0; i < history.size(); i++) {
					grid.add((MediaItem)history.get(i));
				}
			}
		} else {
			bRtn=false;
		}

		return bRtn;
	}

	@Override
	protected final boolean openItem(List mediaList, int index) {
		// Set before opening so that onResume reloads the list when the user comes back.
		HistoryManager.setNotifying(this, true);
		MediaItem selectedItem = (MediaItem) mediaList.get(index);
		hasAccess(selectedItem.getTemplate(),selectedItem.getDataLink(),
				null, ((Episode)selectedItem.subItems.get(0)).getId());
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.initActivity(this);
	
		HistoryManager.setNotifying(this, false);
		receiver = new ActivityItemHistory$Receive(this);
		IntentFilter IF = new IntentFilter();
		IF.addAction("com.solraren.supportservice.LocalService.RecordChanged");
		registerReceiver(receiver, IF);
		
		( ( TextView ) findViewById(R.id.item_record_title) ).setText( R.string.history_title );
		( ( ImageView ) findViewById(R.id.item_record_tag_img) ).setImageResource( R.drawable.item_record_history_icon );

		this.setMode(pageMode);
	}

	@Override
	protected void onDestroy() {
		// The history is saved before the receiver is unregistered.
		HistoryManager.saveHistoryList(this);
		
		unregisterReceiver(receiver);
		
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		if(HistoryManager.isNotifying()){
			reloadItems();
			HistoryManager.setNotifying(this, false);
		}
	}

}
