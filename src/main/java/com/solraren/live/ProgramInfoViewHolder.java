/*
 * Holds the time, icon and title views of one EpgGuideAdapter row, so recycled rows are rebound
 * directly.
 */
package com.solraren.live;

import android.widget.ImageView;
import android.widget.TextView;

//列表显示的视图类
final class ProgramInfoViewHolder {
	final EpgGuideAdapter owner;
	
	TextView startTimeView;		//播出时间
	ImageView iconView;		//图标
	TextView titleView;		//节目名称
	
	ProgramInfoViewHolder(EpgGuideAdapter owner) {
		this.owner = owner;
	}
}
