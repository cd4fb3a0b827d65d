/*
 * Receives image-load results for XHorizontalLineView. With arg1 36865 it stores the bitmap at
 * position arg2 and refreshes the adapter, recycling the bitmap if there is no adapter. With 36866
 * it raises that item's count and re-queues it. Both paths then take the position off the queue
 * and process the queue again.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

final class LineViewHandler extends Handler {

	final XHorizontalLineView view;
	
	LineViewHandler(XHorizontalLineView view){
		super();
		this.view = view;
	}
	
	@Override
	public final void handleMessage(Message msg){
		switch(msg.what){
		case 2:
			switch(msg.arg1){
			case 36865:
				Bitmap bmp = (Bitmap)msg.obj;
				if(this.view.pictureAdapter != null){
					this.view.pictureAdapter.setBitmapAt(msg.arg2, bmp);
					
					this.view.pictureAdapter.notifyDataSetChanged();
				}
				else
					bmp.recycle();
				
				this.view.removeFromQueue(msg.arg2);
				this.view.processQueue();
				return;
			case 36866:
				((LineItem)this.view.pictureItems.get(msg.arg2)).count++;
				
				this.view.removeFromQueue(msg.arg2);
				this.view.enqueue(msg.arg2);
				
				this.view.processQueue();
				return;
			}
			return;
		case 771:
			this.view.processQueue();
			return;
		}
	}
}
