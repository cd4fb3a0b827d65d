/*
 * Binds the activity's MediaItem list to grid cells, each with a thumbnail, a title, an edit-mode
 * check mark and a watch-progress bar. Two lists indexed by position grow lazily as cells are
 * bound: check flags in isChecked, and thumbnail holders in getView. getView asks the activity to
 * download a cell's picture once, and setThumbnail later stores the bitmap. Binding the last item
 * while more pages remain posts message 512 to the activity's handler. recycleThumbnails frees the
 * bitmaps and drops the holders, so later binds request the pictures again.
 */
package com.solraren.cmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.model.Episode;
import com.solraren.model.MediaItem;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

// 网格页适配器：显示条目缩略图、名称与播放进度，支持勾选。
final class PageGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	final ActivityGridBase activity;
	/**
	 * checkedFlags holds one Boolean per position and thumbnailHolders one BitmapEntry per
	 * position; both are extended on demand rather than sized up front.
	 */
	List pendingItems, checkedFlags, thumbnailHolders;
	
	PageGridAdapter(ActivityGridBase activity) {
		this.activity = activity;
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pendingItems = new ArrayList();
		checkedFlags = new ArrayList();
		thumbnailHolders = new ArrayList();
	}

	/**
	 * Scales the watched fraction to a width out of 140 px. For example, timelong "3600" and
	 * playLocate "900" give 900/3600*140 = 35. A timelong of "0", or text that fails to parse,
	 * gives 0, which getView treats as no progress.
	 */
	private static int computeItemWidth(String timelong, String playLocate) {
		int itemWidth = 0;
		if(!timelong.equals("0")) {
			try {
				float timelongLen=Float.parseFloat(timelong);
				float playLocationLen=Float.parseFloat(playLocate);
				itemWidth= (int)(((playLocationLen/timelongLen)*140));
			} catch (Exception e) {
			}          
		}
		return itemWidth;
	}
	
	public final void clearChecked() {
		checkedFlags.clear();
	}

	/**
	 * Only positions already recorded by isChecked can be set; larger indexes are ignored without
	 * growing the list.
	 */
	public final void setChecked(int index, boolean status) {
		if(index < checkedFlags.size())
			checkedFlags.set(index, status);
	}

	/**
	 * An unseen index grows the flags up to it with false and reports unchecked.
	 */
	public final boolean isChecked(int index) {
		if(index >= checkedFlags.size()) {
			while(index >= checkedFlags.size())
				checkedFlags.add(false);
			return false;
		}

		// Stored values are Boolean objects, unboxed on return.
		return (Boolean)checkedFlags.get(index);
	}

	// 设置其中一项缩略图，若越界返回false
	public final boolean setThumbnail(int position, Bitmap bitmap) {
		// Holders exist only for positions getView has already bound, so a bitmap for a position
		// not yet shown is dropped.
		if(position >= 0 && position < thumbnailHolders.size()) {
			BitmapEntry h = (BitmapEntry)thumbnailHolders.get(position);
			h.bitmap = bitmap;
			return true;
		} 
		return false;
	}

	public final void recycleThumbnails() {
		for(int i = 0; i < thumbnailHolders.size(); i++) {
			BitmapEntry h = (BitmapEntry)thumbnailHolders.get(i);
			if(h.bitmap != null) {
				h.bitmap.recycle();
			}
		}

		// Clearing the holders also discards their loaded marks, so each cell requests its picture
		// again on the next bind.
		thumbnailHolders.clear();
	}
	
	@Override
	public int getCount() { return activity.items.size(); }

	/**
	 * Returns the position itself, not the MediaItem.
	 */
	@Override
	public Object getItem(int position) { return position; }

	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// Recycled cells carry their holder in the view tag, which avoids a findViewById lookup on
		// every bind.
		if (convertView == null) {
			holder = new ItemViewHolder(this);
			convertView = inflater.inflate(R.layout.grid_page_adapter_grid_item, null);
			holder.checkView = (ImageView) convertView.findViewById(R.id.choosedEditImg);
			holder.iconView = (ImageView)convertView.findViewById(R.id.item_icon);
			holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
			holder.historyView = (TextView)convertView.findViewById(R.id.itemHistoryTv);
			holder.maskView = (ImageView)convertView.findViewById(R.id.item_record_item_transparent_img);
			holder.progressView = (ImageView)convertView.findViewById(R.id.item_progress);
			holder.lineView = (ImageView)convertView.findViewById(R.id.item_record_item_black_line);
			
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder)convertView.getTag();
		}

		// refreshing selects edit mode, where the check icon shows and checked cells get the mask.
		// Outside edit mode the mask and icon are reset so a recycled cell does not keep a stale
		// check.
		if(activity.refreshing) {
			holder.checkView.setVisibility(View.VISIBLE);
			if(isChecked(position)) {
					holder.maskView.setVisibility(View.VISIBLE);
					holder.checkView.setImageResource(R.drawable.item_choosed);
			} else {
				holder.maskView.setVisibility(View.INVISIBLE);
				holder.checkView.setImageResource(R.drawable.item_unchoosed);
			}
		} else {
			holder.maskView.setVisibility(View.INVISIBLE);
			holder.checkView.setImageResource(R.drawable.item_unchoosed);
			holder.checkView.setVisibility(View.GONE);
		}
		
		// Pads the holder list up to this position so getView and setThumbnail use the same
		// indexes.
		while(position >= thumbnailHolders.size()) {
			BitmapEntry h = new BitmapEntry(this);
			thumbnailHolders.add(h);
		}
		BitmapEntry h = (BitmapEntry)thumbnailHolders.get(position);
		if(h.bitmap != null)
			holder.iconView.setImageBitmap(h.bitmap);
		else {
			holder.iconView.setImageResource(R.drawable.ximg_default_img);

			// loaded stops a cell from requesting its picture again on every rebind while the
			// download is still pending.
			if(!h.loaded) {
				activity.downloadPicture2(((MediaItem)activity.items.get(position)).getPicture(), position);
				h.loaded = true;
			}
		}

		holder.nameView.setText(((MediaItem)activity.items.get(position)).getTitle());
		
		// 显示到最后一项且未到最后一页时通知页面
		if(position >= activity.items.size() - 1 && activity.currentPage < activity.maxPage) {
			// Removing the message before re-posting merges repeated binds of the last cell into
			// one message sent 100 ms later.
			activity.handler.removeMessages(512);
			activity.handler.sendEmptyMessageDelayed(512, 100);
		}
		
		int itemWidth;
		String playMediaTitle, mediaType, timelong, playLocate;
		// Progress and the history label come from the first sub-item only, cast to Episode.
		Episode episode = (Episode)((MediaItem)activity.items.get(position)).subItems.get(0);
		timelong = episode.getTimelong();
		playLocate = episode.getPlayLocate();
		itemWidth = computeItemWidth(timelong, playLocate);
		playMediaTitle = episode.getTitle();
		mediaType = ((MediaItem)activity.items.get(position)).getMediaType();
		
		// Mode 1 shows history: a progress bar plus the playing label. Other modes show only the
		// episode title.
		if(1 == activity.mode) {
			if(itemWidth == 0) {
				holder.progressView.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.INVISIBLE);
			} else {
				holder.progressView.setVisibility(View.VISIBLE);
				// The bar is itemWidth px wide and 4 px tall, left-aligned below the name view.
				RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(itemWidth, 4);
				rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				int textViewIndex = holder.nameView.getId();
				rp.addRule(RelativeLayout.BELOW, textViewIndex);
				holder.progressView.setLayoutParams(rp);
				holder.progressView.setImageDrawable(new ColorDrawable(Color.GREEN));
				holder.lineView.setVisibility(View.VISIBLE);				
			}
			
			// For category 1 media, the label shows the saved position as a time instead of the
			// episode title. The value is multiplied by 1000 before formatting, so "90" becomes
			// 90000; an empty value formats 0.
			if(!MediaCategory.toCategoryName(1).equals(mediaType)) {
				holder.historyView.setText(activity.playingLabel + playMediaTitle);
			} else {
				String playLocation = ((Episode)((MediaItem)activity.items.get(position)).subItems.get(0)).getPlayLocate();
				int playTime = 0;
				if(!playLocation.equals("")) {
					playTime = Integer.parseInt(playLocation);
					playTime = playTime * 1000;
				}

				String playingTime = AppUtils.formatPlayTime(playTime);
				holder.historyView.setText(activity.playingLabel + playingTime);
			}

		} else {
			holder.historyView.setText(playMediaTitle);
		}
		
		return convertView;
	}
}
