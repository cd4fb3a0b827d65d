/*
 * Supplies the rows of the program list from the owning guide's epgItems, recycling row views
 * through a holder kept in each view's tag. When no programs are loaded, the list still shows one
 * placeholder row. Rows are marked with a live icon for the current program or a booked icon for
 * favorites.
 */
package com.solraren.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.tv.R;

final class EpgGuideAdapter extends BaseAdapter {

	final EpgGuideView guide;
	private LayoutInflater inflater;

	EpgGuideAdapter(EpgGuideView guide) {
		super();

		this.guide = guide;
		this.inflater = this.guide.player.getLayoutInflater();
	}

	@Override
	public final int getCount() {
		// An empty list still reports one row, so the placeholder text can be shown.
		if (guide.epgItems.size() == 0) {
			return 1;
		} else {
			return guide.epgItems.size();
		}
	}

	@Override
	public final Object getItem(int pos) {
		// The position itself stands in for the item; callers read guide.epgItems directly.
		return pos;
	}

	@Override
	public final long getItemId(int pos) {
		return pos;
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		View view = convertView;
		ProgramInfoViewHolder holder = null;

		// The layout is inflated only when no recycled view is offered. The holder is stored as
		// the tag so later reuse skips the findViewById lookups.
		if (view == null) {
			holder = new ProgramInfoViewHolder(this);
			view = inflater.inflate(R.layout.live_programguide_epg_list_item,
					null);

			holder.iconView = (ImageView) view.findViewById(R.id.item_icon);

			holder.startTimeView = (TextView) view.findViewById(R.id.item_time);
			holder.titleView = (TextView) view.findViewById(R.id.item_title);
			view.setTag(holder);
		} else {
			holder = (ProgramInfoViewHolder) view.getTag();
		}

		// A recycled view no longer shows the previously selected program, so the guide must stop
		// treating it as selected.
		if (guide.selectedEpgView != null && guide.selectedEpgView == view) {
			guide.selectedEpgView = null;
		}

		// This covers the placeholder row (pos 0 with an empty list). It clears text and icon that
		// a recycled view may still carry.
		if (pos < 0 || pos >= guide.epgItems.size()) {
			holder.startTimeView.setText("");
			holder.titleView.setText(R.string.epg_none);
			holder.iconView.setImageBitmap(null);
			view.setBackgroundColor(0);
			return view;
		}

		// The keyword set here is also the name matched against favorites below.
		holder.startTimeView.setText(((ProgramItem2) guide.epgItems.get(pos)).title);
		holder.titleView.setText(((ProgramItem2) guide.epgItems.get(pos)).keyword);

		// The live icon appears only while today's schedule is loaded, because curProgramIndex
		// refers to today's list.
		if (guide.curProgramIndex == pos
				&& guide.loadedDayIndex == guide.todayIndex) {
			holder.iconView.setImageResource(R.drawable.live_small_icon_live);
			view.setBackgroundColor(0);
		} else {
			boolean bBooked = false;
			// A program counts as booked only once favorites are loaded and only if it has not
			// started yet. The lookup key is its start in milliseconds, the playing channel's
			// title and the keyword.
			if (FavoriteSyncThread.peekInstance().isLoaded()) {
				long curTs = AppUtils.getCurrentDate().getTime();
				long startTs = ((ProgramItem2) guide.epgItems.get(pos)).startTime.getTime();

				if (startTs > curTs
						&& FavoriteSyncThread.peekInstance().containsKey(
								startTs, guide.playingChannel.title,
								((ProgramItem2) guide.epgItems.get(pos)).keyword)) {
					bBooked = true;
					holder.iconView
							.setImageResource(R.drawable.live_small_icon_book);
				}
			}
			// A recycled row may still hold the previous row's icon, so it is cleared here.
			if (!bBooked) {
				holder.iconView.setImageBitmap(null);
			}
			view.setBackgroundColor(0);
		}

		return view;
	}

}
