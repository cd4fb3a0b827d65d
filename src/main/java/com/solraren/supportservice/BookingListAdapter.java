/*
 * Feeds the manager's bookingItems list to a list view, one row per item. Each row shows its
 * one-based position and the item's title, subtitle and info. Row views are recycled: a new row is
 * inflated only when no convertView is given, and its four TextViews are cached in a holder stored
 * as the view's tag.
 */
package com.solraren.supportservice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

final class BookingListAdapter extends BaseAdapter {
		final ActivityBookingManager manager;
		private LayoutInflater inflater;
		
		BookingListAdapter(ActivityBookingManager manager){
			this.manager = manager;
			this.inflater = manager.getLayoutInflater();
		}

		@Override
		public final int getCount() {
			// A null list counts as empty, so the view asks for no rows before bookings are
			// loaded.
			return manager.bookingItems == null ? 0 : manager.bookingItems.size();
		}

		@Override
		public final Object getItem(int position) {
			// This returns the position itself, not the BookingItem, so callers must index
			// bookingItems themselves.
			return position;
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View view;
			BookingListViewHolder holder;

			if(convertView == null){
				holder = new BookingListViewHolder(this);
				// The view is inflated with no parent, so the row is not attached here; the list
				// view adds it.
				view = inflater.inflate(com.solraren.tv.R.layout.book_event_listitem, null);
				holder.word0 = (TextView)view.findViewById(R.id.bookWord0);
				holder.word1 = (TextView)view.findViewById(R.id.bookWord1);
				holder.word2 = (TextView)view.findViewById(R.id.bookWord2);
				holder.word3 = (TextView)view.findViewById(R.id.bookWord3);
				view.setTag(holder);
			}else{
				view = convertView;
				// A recycled view always carries the holder set on the inflate path, so the cast
				// is safe only while every row comes from this adapter.
				holder = (BookingListViewHolder)view.getTag();
			}

			// Positions are shown one-based: position 0 shows "1".
			holder.word0.setText(Integer.toString(position+1));
			holder.word1.setText(((BookingItem) manager.bookingItems.get(position)).title);
			holder.word2.setText(((BookingItem) manager.bookingItems.get(position)).subtitle);
			holder.word3.setText(((BookingItem) manager.bookingItems.get(position)).info);
			
			return view;
		}
	}
