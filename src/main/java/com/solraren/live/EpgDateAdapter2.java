/*
 * Turns the guide's monthList of DaySchedule entries into date rows. Each row shows month-day plus
 * a weekday name, a today label when the month-day matches the current date, and a formatted count
 * of that day's programs. Rows are recycled through an EpgDateViewHolder kept in the view tag.
 * Formats and strings are fixed when the adapter is built.
 */
package com.solraren.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.tv.R;

import java.text.SimpleDateFormat;

//日期适配器
final class EpgDateAdapter2 extends BaseAdapter {
	final ActivityLivePlaybackGuide guide;
	
	private LayoutInflater inflater = null;		//视图转换成显示
	private SimpleDateFormat dateFormat = null;	//定义月/日输出格式
	private SimpleDateFormat fullDateFormat = null;
	private String programCountFormat = null;
	private String todayLabel = null;
	private String todayDate = null;
	
	private EpgDateAdapter2(ActivityLivePlaybackGuide layer) {	
		this.guide = layer;
		
		this.inflater = layer.getLayoutInflater();
		// MM-dd carries no year, so the today match compares month and day only.
		this.dateFormat = new SimpleDateFormat("MM-dd"); 
		this.fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		this.programCountFormat = layer.getResources().getString(R.string.live_playback_program_count);
		this.todayLabel = layer.getResources().getString(R.string.live_playback_epg_today);
		// Computed once here, so the today label follows the date at construction time, not at
		// drawing time.
		this.todayDate = dateFormat.format(AppUtils.getCurrentDate());
	}
	
	EpgDateAdapter2(ActivityLivePlaybackGuide layer, byte b) {
		this(layer);
	}
	
	@Override
	public final int getCount() { 
		return guide.monthList.size();
	}
	
	@Override
	public final Object getItem(int position) {
		// Returns the position itself rather than the DaySchedule, as does getItemId.
		return position;
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		EpgDateViewHolder holder = null;
		
		if (convertView == null) {
			holder = new EpgDateViewHolder(this);
			//加载日期布局文件
			convertView = this.inflater.inflate(R.layout.live_playback_more_epg_date_item, null);
			holder.dateView = (TextView)convertView.findViewById(R.id.item_time);
			holder.countView = (TextView)convertView.findViewById(R.id.item_program);
			
			convertView.setTag(holder);
		} else {
			holder = (EpgDateViewHolder)convertView.getTag();
		}
		
		// Out-of-range positions and null entries both get blank text, so a recycled row never
		// keeps another day's content.
		if (position >= 0 && position < guide.monthList.size()) {
			DaySchedule daySchedule = (DaySchedule)guide.monthList.get(position);
			if (daySchedule != null) {
				String text1 = this.dateFormat.format(daySchedule.date);
				String text2 = this.fullDateFormat.format(daySchedule.date);  //用于获取星期
				// getWeekday's result is used as 1-based: a return of 1 picks epgDayNames element
				// 0. If parsing or indexing throws, the trace is printed and the row keeps the
				// plain month-day text.
				try {
					//如果是今天，则附加显示“今天”
					if (text1.equals(todayDate)) {
						text1 = text1 + "  " + guide.epgDayNames[ActivityLivePlaybackGuide.getWeekday(text2) - 1];
						text1 = text1 + "  (" + todayLabel + ")";
					} else {
						text1 = text1 + "  " + guide.epgDayNames[ActivityLivePlaybackGuide.getWeekday(text2) - 1];
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
					
				holder.dateView.setText(text1);
				// The day's program count is the only argument given to the localized format
				// string.
				holder.countView.setText(String.format(programCountFormat, daySchedule.programs.size()));
			} else {
				holder.dateView.setText("");
				holder.countView.setText("");
			}
		} else {
			holder.dateView.setText("");
			holder.countView.setText("");
		}
		
		return convertView;
	}
}
