/*
 * Handles messages for XHorizontalLineView2's image loading. Code 771 dispatches pending loads,
 * and code 2 with arg1 36865 delivers a bitmap while 36866 re-queues the item. Code 772 applies an
 * adapter's cached bitmaps. Code 773 polls until the current page's grid has a selected view, then
 * passes it to the focus listener.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class LineView2Handler extends Handler {

	final XHorizontalLineView2 view;

	LineView2Handler(XHorizontalLineView2 view) {
		super();
		this.view = view;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 771:
			this.view.dispatchPendingLoads();
			break;
		case 2:
			switch (msg.arg1) {
			case 36865:
				Bitmap bmp = (Bitmap) msg.obj;
				// arg2 packs the slot index, group id and item position
				int slotIdx = msg.arg2 >> 28 & 0xF;
				int groupId = msg.arg2 >> 12 & 0xFFFF;
				int itemPos = msg.arg2 & 0xFFF;

				// When the view is inactive the bitmap is recycled, but the item reset and slot
				// release below still run.
				if (!this.view.active)
					bmp.recycle();
				else {
					// A bitmap from another group is stale: it is recycled and its pending entry
					// and slot are released without touching the item.
					if (groupId != this.view.groupId) {
						bmp.recycle();
						this.view.removePending(itemPos);
						this.view.slotBusy[slotIdx] = false;
						break;
					}

					if (!this.view.setItemBitmap(itemPos, bmp))
						bmp.recycle();
					this.view.removePending(itemPos);
				}

				try {
					ItemData d = this.view.getItem(itemPos);
					d.sortOrder = 0;
					d.selected = false;
				} catch (Exception localException1) {
				}

				// Freeing the slot before dispatching lets the next pending load use it.
				this.view.slotBusy[slotIdx] = false;
				this.view.dispatchPendingLoads();
				break;
			case 36866:
				slotIdx = msg.arg2 >> 28 & 0xF;
				groupId = msg.arg2 >> 12 & 0xFFFF;
				itemPos = msg.arg2 & 0xFFF;

				this.view.slotBusy[slotIdx] = false;
				if (groupId != this.view.groupId)
					this.view.removePending(itemPos);
				else {
					try {
						ItemData d = this.view.getItem(itemPos);
						// sortOrder counts re-queues of this item; removing and re-adding returns
						// it to the pending set before loads are dispatched again.
						d.sortOrder += 1;
						d.selected = false;
					} catch (Exception localException2) {
					}

					this.view.removePending(itemPos);
					this.view.addPending(itemPos);
					this.view.dispatchPendingLoads();
				}
				break;
			}

			break;
		case 772:
			try {
				((HorizontalLineAdapter) msg.obj).applyCachedBitmaps();
			} catch (Exception localException3) {
			}
			break;
		case 773:
			// Dropping other queued 773 messages keeps only one poll running.
			this.view.handler.removeMessages(773);

			if (!this.view.lineLayout.isInTouchMode()) {
				GridPage t = this.view.currentPage();
				View sv = t.grid.getSelectedView();
				if (sv != null)
					this.view.focusListener.onViewChanged(sv, this.view.groupId);
				else {
					// No selection yet, so it retries every 50 ms; in touch mode nothing is
					// reported.
					this.view.handler.sendEmptyMessageDelayed(773, 50L);
				}
			}
			break;
		}
	}
}
