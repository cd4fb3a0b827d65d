/*
 * Orders booking items by ascending time, so the earliest booking sorts first.
 */
package com.solraren.supportservice;

import java.util.Comparator;

final class BookingItemComparator implements Comparator {
		final ActivityBookingManager manager;

		BookingItemComparator(ActivityBookingManager win){
			this.manager = win;
		}
		
		@Override
		public final int compare(Object p1, Object p2) {
			int ret;

			long t1 = ((BookingItem)p1).time;
			long t2 = ((BookingItem)p2).time;
			// Comparing the values directly, rather than subtracting them, avoids overflow when
			// the long difference is cast to int.
			if(t1 > t2){
				ret = 1;
			}else if(t1 < t2){
				ret = -1;
			}else{
				ret = 0;
			}

			return ret;
		}
	}
