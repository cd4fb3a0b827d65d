/*
 * Supplies rows for an XListView. The row count, text and image URL come from listView.items,
 * while items here holds one ImageSlot3 per row position. getView grows the slot list on demand,
 * then either shows a cached bitmap or shows a default image and asks the list view, once per
 * slot, to load the image. BitmapHandler later stores the result through setBitmap and refreshes
 * the list. clearItems recycles cached bitmaps and drops all slots, so images are requested again.
 */
package com.solraren.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器
 */
final class ListItemAdapter extends BaseAdapter {

	final XListView listView;
	private LayoutInflater inflater;
	// 图片槽，用于暂存图片
	List items = null;

	ListItemAdapter(XListView xlv) {
		this.listView = xlv;
		inflater = (LayoutInflater) listView.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList();
	}

	// 清空图片槽
	public final void clearItems() {
		for (int i = 0; i < items.size(); i++) {
			ImageSlot3 slot = (ImageSlot3) items.get(i);
			if (slot.bitmap != null) {
				slot.bitmap.recycle();
			}
		}
		items.clear();
	}

	// 设置图片
	public final boolean setBitmap(int offset, Bitmap bitmap) {
		// An offset outside the slot list leaves the slots unchanged and returns false.
		if (offset >= 0 && offset < items.size()) {
			ImageSlot3 slot = (ImageSlot3) items.get(offset);
			slot.bitmap = bitmap;
			return true;
		}
		return false;
	}

	@Override
	public final int getCount() {
		return listView.items.size();
	}

	@Override
	public final Object getItem(int position) {
		// The position itself stands for the item; row data is read from listView.items directly.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ListItemHolder holder;
		// A new row is inflated once and its views are cached in a ListItemHolder tag. Recycled
		// rows reuse that holder.
		if (convertView == null) {
			holder = new ListItemHolder(this);
			// 加载item layout
			convertView = inflater.inflate(R.layout.xlistview_adapter_item,
					null);
			// 配置item界面
			holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.nameView.setTextSize(listView.headerHeight);
			convertView.setTag(holder);
		} else {
			holder = (ListItemHolder) convertView.getTag();
		}

		// 图片槽处理
		ImageSlot3 slot;
		// 读取图片槽
		while (position >= items.size()) {
			slot = new ImageSlot3(this);
			items.add(slot);
		}
		slot = (ImageSlot3) items.get(position);
		if (slot.bitmap != null) {
			holder.icon.setImageBitmap(slot.bitmap);
			holder.icon.setVisibility(View.VISIBLE);
			// 修正文字位置
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// In all three cases the left margin comes from listView.columnCount; only the
			// no-image case adds 5 on the other sides.
			lp.setMargins(listView.columnCount, 0, 0, 0);
			holder.nameView.setLayoutParams(lp);
		} else if (((ListItemData) listView.items.get(position)).imageUrl != null) {
			// 如果无图片，该信息项有图片，先显示默认
			holder.icon.setImageResource(R.drawable.ximg_default_img);
			// 请求图片
			if (!slot.requested) {
				listView.requestImage(((ListItemData) listView.items
						.get(position)).imageUrl, position);
				slot.requested = true;
			}
			holder.icon.setVisibility(View.VISIBLE);
			// 修正文字位置
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(listView.columnCount, 0, 0, 0);
			holder.nameView.setLayoutParams(lp);
		} else {
			// 如果无图片，该信息项无图片，隐藏图片元素
			holder.icon.setVisibility(View.GONE);
			// 修正文字位置
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(listView.columnCount, 5, 5, 5);
			holder.nameView.setLayoutParams(lp);
		}
		holder.nameView.setText(((ListItemData) listView.items.get(position)).text);
		return convertView;
	}
}
