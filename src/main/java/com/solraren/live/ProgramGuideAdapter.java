/*
 * Adapts a channel group to the program guide's channel list, showing name, number and favourite
 * mark. currentView remembers the row bound to the navigator's current channel. getCount uses the
 * same rule as ChannelListAdapter, one row for a null or empty group and two extra rows when
 * expanded, but here every extra row shows the empty-playlist text. setPlaylist swaps the group
 * and notifies the list.
 */
package com.solraren.live;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

public final class ProgramGuideAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private ChannelGroup playlist = null;
	private List holders = new ArrayList();
	private Context context;
	private View currentView = null;

	public ProgramGuideAdapter(Context context, ChannelGroup group) {
		this.context = context;
		this.playlist = group;
		this.inflater = ((LayoutInflater) this.context
				.getSystemService("layout_inflater"));
		this.holders.clear();
	}
	
	/**
	 * Returns the row view last bound to the current channel, or null once that view has been
	 * rebound to any other position.
	 */
	public final View getCurrentView() {
		return this.currentView;
	}

	public final void setPlaylist(ChannelGroup group) {
		this.playlist = group;
		notifyDataSetChanged();
	}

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

	public final Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ProgramViewHolder holder;
		if (convertView == null) {
			holder = new ProgramViewHolder(this);
			convertView = this.inflater.inflate(
					R.layout.live_programguide_channel_list_item, null);
			holder.name = ((TextView) convertView.findViewById(R.id.item_name));
			holder.index = ((TextView) convertView.findViewById(R.id.item_index));
			holder.favorIcon = ((ImageView) convertView
					.findViewById(R.id.item_favor));
			convertView.setTag(holder);
			this.holders.add(holder);
		} else {
			holder = (ProgramViewHolder) convertView.getTag();
		}
		if (this.playlist == null) {
			// Because row views are recycled, a view that held the current-row role must give it
			// up whenever it is rebound to something else.
			if (this.currentView == convertView)
				this.currentView = null;
			convertView.setBackgroundColor(0x00000000);
			holder.index.setVisibility(View.GONE);
			holder.name.setText(R.string.empty_playlist);
			holder.name.setCompoundDrawables(null, null, null, null);
			holder.favorIcon.setVisibility(View.GONE);
		} else {
			if (position >= this.playlist.channels.size()) {
				if (this.currentView == convertView)
					this.currentView = null;
				convertView.setBackgroundColor(0x00000000);
				holder.index.setVisibility(View.GONE);
				holder.name.setText(R.string.empty_playlist);
				holder.name.setCompoundDrawables(null, null, null, null);
				holder.favorIcon.setVisibility(View.GONE);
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
				// The current channel's row returns early and skips the background reset below, so
				// its background is left as it was.
				if (item.id == ChannelNavigator.getInstance().getCurrentChannelNumber()) {
					this.currentView = convertView;
					return convertView;
				} else {
					// A recycled view that used to be the current row and now shows another
					// channel stops being currentView.
					if (this.currentView != null
							&& this.currentView == convertView) {
						this.currentView = null;
					}
				}
			}
			
			// Every row except the current channel's ends up with a transparent background.
			convertView.setBackgroundColor(0x00000000);
		}

		return convertView;
	}
}
