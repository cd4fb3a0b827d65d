/*
 * Booking list result; parseScheduleList appends BookingInfo entries to items.
 */
package com.solraren.accountsys;

import java.util.ArrayList;
import java.util.List;

public final class ScheduleListResponse extends BaseResponse {
	List items;

	public ScheduleListResponse() {
		items = new ArrayList();
	}

}
