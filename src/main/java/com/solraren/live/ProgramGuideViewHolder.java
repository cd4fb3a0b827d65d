/*
 * Caches the time, icon and title views of one program row, so ProgramGuideAdapter2 can rebind
 * recycled rows without findViewById.
 */
package com.solraren.live;

import android.widget.ImageView;
import android.widget.TextView;

final class ProgramGuideViewHolder {
	final ProgramGuideAdapter2 owner;
	
	TextView startTimeView;		//播出时间
	ImageView iconView;			//直播或回看图标
	TextView titleView;			//节目名称
	
	ProgramGuideViewHolder(ProgramGuideAdapter2 owner) {
		this.owner = owner;
	}
}
