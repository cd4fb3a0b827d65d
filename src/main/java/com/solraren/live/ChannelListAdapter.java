/*
 * Turns one channel group into list rows showing name, number, favourite mark and an icon that
 * comes from a bitmap cache. The adapter registers itself as the cache's listener. onLoaded pushes
 * a finished bitmap into every remembered holder still showing that URL, and onEvicted restores
 * the default icon and clears the URL. Every row view made by getView is kept in holders so these
 * callbacks can reach it. When a ListView is attached, icon loads are deferred: getView marks the
 * holder pending and queues message 1 for ChannelListHandler, which requests the loads for the
 * rows on screen.
 */
package com.solraren.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public final class ChannelListAdapter extends BaseAdapter implements BitmapCallback {
	private LayoutInflater inflater = null;
	private ChannelGroup playlist = null;
	ListView listView = null;
	BitmapCache imageLoader = null;
	/**
	 * Holders of every row view inflated so far; the cache callbacks scan this list.
	 */
	private List holders = new ArrayList();
	private Handler handler = new ChannelListHandler(this);
	private Context context;

	public ChannelListAdapter(Context context, ListView listView, ChannelGroup group, BitmapCache loader) {
		this.context = context;
		this.playlist = group;
		this.listView = listView;
		this.inflater = ((LayoutInflater) this.context
				.getSystemService("layout_inflater"));
		if (loader != null) {
			this.imageLoader = loader;
			this.imageLoader.addListener(this);
		} else {
			// Without a supplied loader the adapter creates its own cache, passing 30 to
			// BitmapCache as given.
			this.imageLoader = new BitmapCache(30);
			this.imageLoader.addListener(this);
		}
		this.holders.clear();
	}

	public final boolean onLoaded(String url, Bitmap bitmap) {
		for (ChannelViewHolder holder : (List<ChannelViewHolder>) this.holders) {
			if ((holder.url != null) && (holder.url.equals(url))
					&& (holder.icon != null)) {
				holder.icon.setImageBitmap(bitmap);
			}
		}

		return true;
	}

	/**
	 * Clearing holder.url means a later onLoaded for the same URL leaves this row alone until
	 * getView assigns a URL again.
	 */
	public final boolean onEvicted(String url) {
		for (ChannelViewHolder holder : (List<ChannelViewHolder>) this.holders) {
			if ((holder.url != null) && (holder.url.equals(url))
					&& (holder.icon != null)) {
				holder.icon
						.setImageResource(R.drawable.live_small_icon_default);
				holder.url = null;
			}
		}

		return false;
	}

	/**
	 * A null or empty group still yields one row, which carries the placeholder text. An expanded
	 * group adds two trailing action rows; e.g. 4 channels give 6 rows, with the extra rows at
	 * positions 4 and 5.
	 */
	public final int getCount() {
		if ((this.playlist == null) || (this.playlist.channels.size() == 0))
			return 1;
		if (this.playlist.expanded) {
			if (this.playlist.channels.size() == 0) {
				return this.playlist.channels.size() + 1;
			}
			return this.playlist.channels.size() + 2;
		}

		return this.playlist.channels.size();
	}

	/**
	 * Rows are identified only by position, and getView reads the channels straight from the
	 * group.
	 */
	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ChannelViewHolder holder = null;
		// A new row view gets a holder stored as its tag and added to holders, while a recycled
		// view reuses the holder in its tag.
		if (convertView == null) {
			holder = new ChannelViewHolder(this);
			convertView = this.inflater.inflate(
					R.layout.live_channel_list_item, null);
			holder.icon = ((ImageView) convertView.findViewById(R.id.item_icon));
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.index = ((TextView) convertView.findViewById(R.id.item_index));
			holder.favorIcon = ((ImageView) convertView
					.findViewById(R.id.item_favor));
			convertView.setTag(holder);
			this.holders.add(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}
		if (this.playlist == null) {
			holder.index.setVisibility(View.GONE);
			holder.name.setText(R.string.empty_playlist);
			holder.name.setCompoundDrawables(null, null, null, null);
			holder.favorIcon.setVisibility(View.GONE);
			holder.icon.setImageResource(R.drawable.live_small_icon_default);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.url = null;
		} else {
			// Positions at or past the channel count are the extra rows counted by getCount. In an
			// expanded group, position size shows the refresh entry and size + 1 the edit entry;
			// otherwise the row shows the empty-playlist text. E.g. an expanded empty group has
			// count 1, and its position 0 equals size 0, so it shows the refresh entry.
			if (position >= this.playlist.channels.size()) {
				Drawable icon = null;
				holder.index.setVisibility(View.GONE);
				if (this.playlist.expanded) {
					if (position == this.playlist.channels.size()) {
						holder.name.setText(R.string.empty_custom_playlist);
						icon = this.context.getResources().getDrawable(R.drawable.live_icon_customerlist_refresh);
						// setCompoundDrawables draws nothing without bounds, so the drawable is
						// sized to its minimum width and height.
						icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
						holder.name.setCompoundDrawables(icon, null, null, null);
					} else {
						holder.name.setText(R.string.edit_custom_playlist);
						icon = this.context.getResources().getDrawable(
								R.drawable.live_icon_customerlist_remove);
						icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
						holder.name.setCompoundDrawables(icon, null, null, null);
					}
				} else {
					holder.name.setText(R.string.empty_playlist);
					holder.name.setCompoundDrawables(null, null, null, null);
				}
				holder.favorIcon.setVisibility(View.GONE);
				holder.icon.setImageResource(R.drawable.live_small_icon_default);
				holder.icon.setVisibility(View.INVISIBLE);
				// Clearing url stops cache callbacks from painting a channel icon into this
				// non-channel row.
				holder.url = null;
				
				convertView.setBackgroundColor(0x00000000);
			} else {
				ChannelGroup group = this.playlist;
				Channel item = (Channel) group.channels.get(position);
				holder.name.setText(item.title);
				holder.name.setCompoundDrawables(null, null, null, null);
				if (item.number >= 0) {
					holder.index.setText(String.valueOf(item.number));
					holder.index.setVisibility(View.VISIBLE);
				} else {
					holder.index.setVisibility(View.GONE);
				}
				if (item.enabled) {
					holder.favorIcon.setVisibility(View.VISIBLE);
				} else {
					holder.favorIcon.setVisibility(View.GONE);
				}
				// The row whose channel id equals the navigator's current channel number gets a
				// tinted background. Every other row is reset to transparent, because row views
				// are recycled.
				if (item.id == ChannelNavigator.getInstance().getCurrentChannelNumber()) {
					convertView.setBackgroundColor(0x2CFFFFFF);
				} else {
					convertView.setBackgroundColor(0x00000000);
				}
				
				if ((item.picture == null) || (item.picture.length() == 0)) {
					holder.icon.setImageResource(R.drawable.live_small_icon_default);
					holder.url = null;
				} else {
					holder.url = item.picture;
					// loadPending is reset on every bind so that a recycled row does not keep a
					// request flag left over from its previous channel.
					holder.loadPending = false;
					Bitmap bitmap = this.imageLoader.getBitmap(item.picture);
					if (bitmap != null) {
						holder.icon.setImageBitmap(bitmap);
					} else {
						// Without a ListView no deferred pass will run, so the load is requested
						// at once; with one, the row waits for ChannelListHandler.
						if (this.listView == null) {
							this.imageLoader.requestLoad(item.picture);
						} else {
							holder.loadPending = true;
						}
						holder.icon.setImageResource(R.drawable.live_small_icon_default);
					}
				}
				holder.icon.setVisibility(View.VISIBLE);
			}
		}

		// Each getView call cancels any queued message 1 and queues it again 300 ms later. During
		// fast scrolling the load pass therefore runs only once binding pauses.
		if (this.listView != null) {
			this.handler.removeMessages(1);
			this.handler.sendEmptyMessageDelayed(1, 300L);
		}

		return convertView;
	}
}
