/*
 * One guide entry with a start time, a title and an optional play URL. toString renders "HH:mm
 * title", e.g. "20:30 News", or only the title when time is null.
 */
package com.solraren.live;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ProgramItem {
	public Date time;
	public String title;
	public String url = null;

	@Override
	public final String toString() {
		String text = "";
		
		try {
			if (this.time == null) {
				text = this.title;
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
				String now = sdf.format(this.time);
				text = now + " " + this.title;
			}
		} catch (Exception e) {}
		
		return text;
	}
}
