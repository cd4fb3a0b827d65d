/*
 * Takes picture download results for the user history list and updates the head image cache it
 * shares with UserHistoryAdapter. Only messages whose what is 2 are handled. With arg1 36865, obj
 * carries a Bitmap for the row in arg2, which is rounded, cached, redrawn and saved. With arg1
 * 36866, that row's slot is reset so getView looks up its image again.
 */
package com.solraren.setting;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.solraren.common.AppUtils;
import com.solraren.model.UserInfo;

final class PictureDownloadHandler extends Handler {

	final ActivitySettingsMain page;

	PictureDownloadHandler(final ActivitySettingsMain account) {
		this.page = account;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			switch (msg.arg1) {
			case 36865: {
				Bitmap bitmapToDisplay = AppUtils.toRoundBitmap((Bitmap) msg.obj);
				int index = msg.arg2;

				Log.e("ActivitySettingsMain","XDNLD_DATATYPE_PICTURE---->index: " + index);
				if (null != page.userAdapter) {
					// setSlotBitmap accepts only an index already in the cache list. Only in that
					// case is the list redrawn and the picture saved under the row's user id.
					if (page.userAdapter.setSlotBitmap(index, bitmapToDisplay)) {
						page.userAdapter.notifyDataSetChanged();
						AppUtils.saveBitmap(page.picPath, bitmapToDisplay, ((UserInfo) page.userAdapter.getItem(index)).getUserId());
					} else {
						// When the slot is missing nothing holds the rounded bitmap, so its memory
						// is released right away.
						if (!bitmapToDisplay.isRecycled()) {
							bitmapToDisplay.recycle();
						}
					}
				}
			}
				break;
			case 36866: {
				int index = msg.arg2;
				UserHeadCacheEntry entry = page.userAdapter.ensureSlot(index);
				entry.loaded = false;
				if (null != entry.bitmap) {
					entry.bitmap.recycle();
				}
				entry.bitmap = null;
			}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
