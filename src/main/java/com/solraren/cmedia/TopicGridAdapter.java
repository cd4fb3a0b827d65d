/*
 * Fills the topic grid from ActivityItemTopicList.topicList and keeps a parallel items list of
 * TopicBitmapItem for image state. getView grows that list on demand, shows a default image and
 * starts one download per position. setBitmap stores the bitmap that TopicListHandler delivers,
 * after which the handler redraws the grid. recycleBitmaps frees the bitmaps and empties the list.
 */
package com.solraren.cmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class TopicGridAdapter extends BaseAdapter {
	final ActivityItemTopicList l;
	private LayoutInflater inflater;
	List items;

	TopicGridAdapter(ActivityItemTopicList o) {
		l = o;

		inflater = (LayoutInflater)l.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList();
	}

	TopicGridAdapter(ActivityItemTopicList o, byte b) {
		this(o);
	}

	public void recycleBitmaps() {
		// Once the list is emptied, getView recreates empty entries, so images download again.
		for(int i = 0 ; i < items.size() ; i++) {
			TopicBitmapItem bitmapItem = (TopicBitmapItem)items.get(i);
			Bitmap bitmap = bitmapItem.bitmap;
			if(null != bitmap)
				bitmap.recycle();
		}
		items.clear();
	}
	
	public boolean setBitmap(int index, Bitmap bitmap) {
		// An index outside items, for example after recycleBitmaps, returns false, and the caller
		// then recycles the bitmap.
		if(index < 0 || index >= items.size()) {
			Log.e("ActivityItemTopicList", "setBitMap--->return false, index " + index + "  bitmapList size: " + items.size());
			return false;
		}
		Log.e("ActivityItemTopicList", "setBitMap---> index " + index);
		((TopicBitmapItem)items.get(index)).bitmap = bitmap;
		
		return true;
	}
	
	@Override
	public int getCount(){
		// The count comes from topicList, not items, because items only grows as getView reaches
		// each position.
		return l.topicList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicGridViewHolder holder ;
		if(convertView == null) {
			holder = new TopicGridViewHolder(this);
			convertView = inflater.inflate(R.layout.item_topic_intro_gridview_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_topic_intro_grid_item_img);
			holder.label = (TextView) convertView
					.findViewById(R.id.item_topic_intro_grid_item_name_tv);

			convertView.setTag(holder);
		}else {
			holder = (TopicGridViewHolder)convertView.getTag();
		}
		
		Log.e("ActivityItemTopicList", "getView start..........");
		TopicBitmapItem bitmapItem = null;
		// Padding up to position keeps items indexed like topicList. A first call for position 4
		// on an empty list adds five entries.
		while (position >= items.size()) {
			bitmapItem = new TopicBitmapItem(this);
			items.add(bitmapItem);
		}
		bitmapItem = (TopicBitmapItem)items.get(position);
		
		if (null != bitmapItem.bitmap) {
			Log.e("ActivityItemTopicList", "getView--> bmp is not null .....");
			holder.image.setImageBitmap(bitmapItem.bitmap);
		} else {
			holder.image.setImageResource(R.drawable.ximg_default_img);
			// The loading flag stops a rebound cell from starting a second download while the
			// first is pending.
			if (!bitmapItem.loading) {
				Log.e("ActivityItemTopicList", "getView---> download pic url: " + l.topicList.get(position).getPhone());
				l.startDownload(l.topicList.get(position).getPhone(), position);
				bitmapItem.loading = true;
			}
		}
		
		holder.label.setText(l.topicList.get(position).getNickname());
		
		return convertView;
	}
}
