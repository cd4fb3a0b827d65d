/*
 * Delivers bitmaps loaded elsewhere to an XListView on the main thread. A message with what 2 and
 * arg1 36865 carries the Bitmap in obj and the target row index in arg2.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * 图片处理handler
 */
final class BitmapHandler extends Handler {

	final XListView listView;

	BitmapHandler(XListView xlv) {
		this.listView = xlv;
	}

	@Override
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 2:
			switch (msg.arg1) {
			case 36865:
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp != null) {
					try {
						// With an adapter present, the bitmap is stored, the list is redrawn, and
						// the break skips the recycle below. With no adapter, or if storing
						// throws, the bitmap is recycled instead.
						if (listView.adapter != null) {
							// 由于是异步处理，可能已经被释放掉
							listView.adapter
									.setBitmap(msg.arg2, bmp);
							listView.adapter
									.notifyDataSetChanged();
							break;
						}
					} catch (Exception e) {
					}
					bmp.recycle();
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
