/*
 * Turns a list of GuideProgram entries into program rows with time, title and icon. Today's
 * scroll-position row gets a live icon when highlighting is on, a row with a url gets a playback
 * icon, and any other row gets no icon. An empty list still yields one epg_none row. Rows reuse a
 * ProgramGuideViewHolder kept in the view tag.
 */
package com.solraren.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.List;

//节目列表适配器
final class ProgramGuideAdapter2 extends BaseAdapter {
	final ActivityLivePlaybackGuide guide;

	private LayoutInflater inflater = null;		//视图转换成显示
	private List programs = null;				//节目列表
	/**
	 * On by default; when off, rows get only the playback icon or none.
	 */
	private boolean liveHighlight = true;		//是否支持直播高亮标识
	
	public ProgramGuideAdapter2(ActivityLivePlaybackGuide layer, List programs) {	
		this.guide = layer;
		
		inflater = layer.getLayoutInflater();
		// Held by reference, and getPrograms returns this same list.
		this.programs = programs;
	}
	
	public final List getPrograms() {
		return programs;
	}
	
	public final void setLiveHighlight(boolean highlight) {
		liveHighlight = highlight;
	}
	
	@Override
	public final int getCount() {
		// An empty list reports one row, so the epg_none placeholder shows instead of an empty
		// list.
		return programs.size() == 0 ? 1 : programs.size();
	}
	
	@Override
	public final Object getItem(int position) {
		return position;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) { 
		ProgramGuideViewHolder holder = null;
		
		if (convertView == null) {
			holder = new ProgramGuideViewHolder(this);
			convertView = inflater.inflate(R.layout.live_programguide_epg_list_item, null);
			holder.iconView = (ImageView)convertView.findViewById(R.id.item_icon);
			holder.startTimeView = (TextView)convertView.findViewById(R.id.item_time);
			holder.titleView = (TextView)convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (ProgramGuideViewHolder)convertView.getTag();
		}
		
		//回收焦点窗口
		if (guide.focusedEpgView != null && guide.focusedEpgView == convertView) {
			ActivityLivePlaybackGuide.clearFocusedEpgView(guide);
		}
		
		//显示播出时间，节目名称等
		if (position >= 0 && position < programs.size()) {
			holder.startTimeView.setText(((GuideProgram)programs.get(position)).timeText);
			holder.titleView.setText(((GuideProgram)programs.get(position)).title);
			
			// The live icon goes only to the row at the scroll position on today's tab. Otherwise
			// a non-empty url marks a playback row.
			if (liveHighlight && guide.epgScrollPosition == position && guide.selectedDay == guide.todayIndex) {
				holder.iconView.setImageResource(R.drawable.live_small_icon_live);
				// Every branch sets a transparent background, clearing any color a recycled view
				// carried.
				convertView.setBackgroundColor(0);	
			} else if (((GuideProgram)programs.get(position)).url != null && ((GuideProgram)programs.get(position)).url.length() > 0) {
				holder.iconView.setImageResource(R.drawable.live_small_icon_playback);
				convertView.setBackgroundColor(0);	
			} else {
				holder.iconView.setImageBitmap(null);	
				convertView.setBackgroundColor(0);	
			}
		} else {
			holder.startTimeView.setText("");
			holder.titleView.setText(R.string.epg_none);
			holder.iconView.setImageBitmap(null);	
			convertView.setBackgroundColor(0);	
		}
		
		return convertView;
	}
}
