/*
 * Holds one day's programs and finds two positions in them: the program airing now, and the last
 * program with a play URL.
 */
package com.solraren.live;

import com.solraren.common.AppUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DaySchedule {
	public Date date;
	public List programs = new ArrayList();
	public long loadedTime = 0;
	
	/**
	 * 查找当前正在播放的节目索引
	 */
	public final int currentProgramIndex() {
		int index = -1;
		Date now = AppUtils.getCurrentDate();

		// Index i is current when now falls strictly after its start and strictly before the next
		// start. The last program never matches because it has no successor, and -1 means no
		// match. E.g. starts at 08:00, 09:00 and 10:00 give 1 at 09:30.
		for (int i = 0; i < this.programs.size() - 1; i++) {
			ProgramItem item = (ProgramItem) this.programs.get(i);
			if (now.after(item.time)) {
				ProgramItem next = (ProgramItem) this.programs.get(i + 1);
				if (now.before(next.time)) {
					index = i;
					break;
				}
			}
		}
		
		return index;
	}
	
	/**
	 * 查找最后可用的节目索引
	 */
	public final int lastPlayableIndex() {
		int index = -1;
		
		// Scanning from the end returns the latest program with a non-empty url, or -1 if there is
		// none.
		for (int i = programs.size() - 1; i >= 0; i--) {
			ProgramItem game = (ProgramItem) this.programs.get(i);
			String segments = game.url;
			if (segments != null && segments.length() > 0) {
				index = i;
				break;
			}
		}
		
		return index;
	}
}
