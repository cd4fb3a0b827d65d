/*
 * Single booking result; scheduleItem is pre-created so parsing fills it in place.
 */
package com.solraren.accountsys;

public final class ScheduleDetailResponse extends BaseResponse {

	BookingInfo scheduleItem;

	public ScheduleDetailResponse() {
		scheduleItem = new BookingInfo();
	}

}
