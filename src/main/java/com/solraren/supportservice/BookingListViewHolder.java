/*
 * Caches the four text views of one booking row, so recycled rows skip repeated findViewById
 * lookups.
 */
package com.solraren.supportservice;

import android.widget.TextView;

final class BookingListViewHolder {
		final BookingListAdapter adapter;

		TextView word0;
		TextView word1;
		TextView word2;
		TextView word3;

		BookingListViewHolder(BookingListAdapter adp){
			this.adapter = adp;
		}
	}
