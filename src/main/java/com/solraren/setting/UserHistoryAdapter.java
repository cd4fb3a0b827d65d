/*
 * Shows the login history list, one row per UserInfo with its name and head image. Head images are
 * cached per position in main.pendingItems as UserHeadCacheEntry slots, which
 * PictureDownloadHandler also fills and resets. On a row's first display, getView looks for a
 * saved picture under picPath by user id. If none is found, it shows a default image and requests
 * a download from the head URL, and the result arrives later through the handler. The logged-in
 * user's picture is shown in color and other users' pictures in gray.
 */
package com.solraren.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.model.UserInfo;
import com.solraren.tv.ActivityHomePage;
import com.solraren.tv.R;

import java.util.List;

final class UserHistoryAdapter extends BaseAdapter {
	private int layoutId = 0;
	private List items = null;
	private LayoutInflater inflater = null;
	
	final ActivitySettingsMain main;

	public UserHistoryAdapter(ActivitySettingsMain account, List items) {
		this.main = account;
		
		this.items = items;
		this.layoutId = R.layout.user_history_item;
		// The inflater is taken from main.context, which must be an Activity for this cast to
		// succeed.
		this.inflater = ((Activity) account.context).getLayoutInflater();
	}

	public final UserHeadCacheEntry ensureSlot(int index) {
		// Grows the cache list with empty entries until index is valid. For example, with 1 entry
		// and index 3, three entries are added, so positions 1 to 3 each get their own slot.
		while (index >= main.pendingItems.size()) {
			UserHeadCacheEntry entry = new UserHeadCacheEntry(main, (byte) 0);
			main.pendingItems.add(entry);
		}
		return (UserHeadCacheEntry) main.pendingItems.get(index);
	}

	/**
	 * Recycles every cached bitmap and empties the list, so later ensureSlot calls start again
	 * with fresh, unloaded entries.
	 */
	public final void recycleSlots() {
		if (0 != main.pendingItems.size()) {
			// clean the header image cache
			for (int i = 0; i < main.pendingItems.size(); i++) {
				Bitmap bmp = ((UserHeadCacheEntry) main.pendingItems.get(i)).bitmap;
				if (null != bmp) {
					bmp.recycle();
				}
			}
			main.pendingItems.clear();
		}
	}

	public final boolean setSlotBitmap(int index, Bitmap value) {
		// An out-of-range index is refused with false instead of growing the list, which tells the
		// caller whether the bitmap was kept.
		if (index >= 0 && index < main.pendingItems.size()) {
			((UserHeadCacheEntry) main.pendingItems.get(index)).bitmap = value;
			return true;
		}
		return false;
	}
	
	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View view, ViewGroup parent) {
		UserHistoryViewHolder viewHandler = null;
		String strUserName = ((UserInfo) items.get(position)).getUserName();

		// A row view is inflated only when there is none to reuse; its holder is stored as the
		// tag, so reused views skip findViewById.
		if (view == null) {
			viewHandler = new UserHistoryViewHolder(this);
			view = inflater.inflate(layoutId, null);

			viewHandler.nameText = (TextView) view
					.findViewById(R.id.userNameHistoryTv);
			viewHandler.headImage = (ImageView) view
					.findViewById(R.id.userHeadHistoryImg);

			view.setTag(viewHandler);
		} else {
			viewHandler = (UserHistoryViewHolder) view.getTag();
		}

		viewHandler.nameText.setText(strUserName);

		Bitmap bitmap = null;
		// The slot is created here if it is missing, so the cache covers every position that has
		// been displayed.
		UserHeadCacheEntry entry = ensureSlot(position);
		
		// loaded is false on a row's first display and again after PictureDownloadHandler resets
		// the slot. Only then is the disk read or a download requested.
		if (!entry.loaded) {
			bitmap = AppUtils.loadLocalBitmap(main.picPath, ((UserInfo) items.get(position)).getUserId());
			if (bitmap != null) {
				setSlotBitmap(position, bitmap);
				bitmap = ensureSlot(position).bitmap;
				if (AppUtils.isUserLoggedIn()) {
					String onlineUserName = ActivityHomePage.localService.getUserName();
					Log.e("ActivitySettingsMain", "getView---> user system useful,userName: " + onlineUserName + "  currPs name: " + strUserName);
					// A row is shown in color only when the service's current user name equals
					// this row's name.
					if (null != onlineUserName
							&& onlineUserName.equals(strUserName)) {
						viewHandler.headImage.setImageBitmap(bitmap);
					} else {
						Log.e("ActivitySettingsMain", "getView--->(isUserSysUseful) set gray header image ");
						viewHandler.headImage.setImageDrawable(ActivitySettingsMain.toGrayDrawable(bitmap));
					}
				} else {
					Log.e("ActivitySettingsMain", "getView--->set gray header image ");
					viewHandler.headImage.setImageDrawable(ActivitySettingsMain.toGrayDrawable(bitmap));
				}
			} else {
				if (AppUtils.isUserLoggedIn()) {
					String onlineUserName = ActivityHomePage.localService.getUserName();
					if ((null != onlineUserName) && onlineUserName.equals(strUserName)) {
						viewHandler.headImage.setImageResource(R.drawable.setting_main_userhead_online_default);
					} else {
						viewHandler.headImage.setImageResource(R.drawable.setting_main_userhead_offline_default);
					}
				} else {
					viewHandler.headImage.setImageResource(R.drawable.setting_main_userhead_offline_default);
				}
				
				Log.e("ActivitySettingsMain", "getView--->head url: " + ((UserInfo)main.userList.get(position)).getUserHead());
				// A download is requested only when the head URL is non-empty, and the row's
				// position is passed along with it.
				if (!((UserInfo)main.userList.get(position)).getUserHead().equals("")) {
					main.accountHelper.request(main.settingsHandler, ((UserInfo)main.userList.get(position)).getUserHead(), position, 2);
				}
			}
			// The slot is marked loaded even when only a download was requested. This keeps later
			// redraws from reading disk or requesting again until the slot is reset.
			entry.loaded = true;
		} else {
			// Later displays use only the cached bitmap, which is still null if no picture has
			// been found or stored yet.
			bitmap = ensureSlot(position).bitmap;
			
			if (AppUtils.isUserLoggedIn()) {
				String onlineUserName = ActivityHomePage.localService.getUserName();
				if ((null != onlineUserName) && onlineUserName.equals(strUserName)) {
					viewHandler.headImage.setImageBitmap(bitmap);
				} else {
					viewHandler.headImage.setImageDrawable(ActivitySettingsMain.toGrayDrawable(bitmap));
				}
			} else {
				// With no user logged in, a missing bitmap falls back to the offline default
				// image.
				if (null == bitmap) {
					viewHandler.headImage.setImageDrawable(main.context.getResources().getDrawable(R.drawable.setting_main_userhead_offline_default));
				} else {
					viewHandler.headImage.setImageDrawable(ActivitySettingsMain.toGrayDrawable(bitmap));
				}
			}
		}

		return view;
	}
}
