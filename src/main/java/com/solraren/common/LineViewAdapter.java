/*
 * Supplies the cells of XHorizontalLineView's picture row: each shows its position's bitmap or a
 * placeholder, plus the item's subtitle. The first time a position without a bitmap is shown,
 * getView asks the view to download its picture. LineViewHandler later stores the result with
 * setBitmapAt and calls notifyDataSetChanged, which redraws the cell.
 */
package com.solraren.common;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

final class LineViewAdapter extends BaseAdapter {

	final XHorizontalLineView view;
	
	private LayoutInflater inflater;
	
	List items;
	
	LineViewAdapter(XHorizontalLineView view){
		super();
		this.view = view;
		this.inflater = (LayoutInflater)this.view.getContext().getSystemService("layout_inflater");
		this.items = new ArrayList();
	}

	/**
	 * Grows items with empty slots until position exists; on an empty list getSlot(3) adds four
	 * slots and returns the last.
	 */
	private ImageSlot getSlot(int position){
		int index = position;
		
		while(index >= this.items.size()){
			ImageSlot image = new ImageSlot(this);
			this.items.add(image);
		}
		return (ImageSlot)this.items.get(position);
	}
	
	/**
	 * Returns false and stores nothing when no slot exists yet for position, that is, before
	 * getView has shown it.
	 */
	public final boolean setBitmapAt(int position, Bitmap bmp){
		boolean rett = false;
		
		if((position >= 0) && (position < this.items.size())) {
			((ImageSlot)this.items.get(position)).bitmap = bmp;
			rett = true;
		}
		
		return rett;
	}

	@Override
	public final int getCount() {
		// The count follows the view's pictureItems, while items only grows as positions are
		// displayed.
		return this.view.pictureItems.size();
	}

	@Override
	public final Object getItem(int position) {
		// Items are identified by position alone; their data lives in the view's pictureItems.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder = null;
		
		// Inflates a new cell only when there is none to recycle, sizing its icon and label from
		// the view's item sizes; reused cells get their holder back from the tag.
		if(convertView == null){
			holder = new ViewHolder2(this);
			convertView = this.inflater.inflate(R.layout.horizontal_lineview_item, null);
			
			holder.icon = ((ImageView)convertView.findViewById(R.id.item_icon));
			
			LinearLayout.LayoutParams iconLayoutParams = (LinearLayout.LayoutParams)holder.icon.getLayoutParams();
			iconLayoutParams.width = this.view.itemBaseWidth;
			iconLayoutParams.height = this.view.itemHeight;
			iconLayoutParams.gravity = Gravity.CENTER;
			holder.icon.setLayoutParams(iconLayoutParams);
			
			holder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
			
			holder.label = ((TextView)convertView.findViewById(R.id.item_label));
			LinearLayout.LayoutParams labelLayoutParams = (LinearLayout.LayoutParams)holder.label.getLayoutParams();
			labelLayoutParams.width = this.view.itemBaseWidth;
			labelLayoutParams.setMargins(25, 0, 0, 25);
			holder.label.setLayoutParams(labelLayoutParams);
			
			convertView.setTag(holder);
			// Full height, fixed column width.
			convertView.setLayoutParams(new AbsListView.LayoutParams(this.view.columnWidth, AbsListView.LayoutParams.MATCH_PARENT));
		}
		else {
			holder = (ViewHolder2)convertView.getTag();
		}
		
		ImageSlot spr =  getSlot(position);
		if(spr.bitmap != null)
			holder.icon.setImageBitmap(spr.bitmap);
		else {
			holder.icon.setImageBitmap(AppUtils.placeholderBitmap(this.view.getResources()));
			// start the download only once per slot
			if(!spr.loaded){
				// Requests the picture with the item's title and position.
				this.view.downloadPicture3(((LineItem)this.view.pictureItems.get(position)).title, position);
				spr.loaded = true;
			}
		}
		
		holder.label.setText(((LineItem)this.view.pictureItems.get(position)).subtitle);
		return convertView;
	}
}
