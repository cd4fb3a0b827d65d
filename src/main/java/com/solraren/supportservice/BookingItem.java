/*
 * One booking row's display strings and time, tied to the manager that owns it.
 */
package com.solraren.supportservice;

final class BookingItem {
		final ActivityBookingManager manager;

		String title;
		String subtitle;
		long time;
		String info;

		BookingItem(ActivityBookingManager win){
			this.manager = win;
		}
	}
