/*
 * Per-row holder pairing a booking button with the recording start time it refers to.
 */
package com.solraren.live;

import android.widget.Button;

import java.util.Date;

final class BookingHolder {
	final EpgGuideView owner;
	
	Button bookButton;
	Date startTime;		//录制开始时间
	
	BookingHolder(EpgGuideView owner) {
		this.owner = owner;
	}
}
