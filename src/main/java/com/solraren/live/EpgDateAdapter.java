/*
 * Backs the playback guide's date list with dates and their labels kept in two parallel lists.
 * Each row shows its label and is highlighted when it is the list's selected position while the
 * list lacks focus.
 */
package com.solraren.live;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// EPG Date adapter
final class EpgDateAdapter extends BaseAdapter
{	
	private LayoutInflater inflater;
	private List<String> labels = new ArrayList<String>();
	final ActivityLivePlaybackGuide owner;
	private List<Date> dates = new ArrayList<Date>();
		
	final public int getCount()
	{
		return labels.size();
	}
	
	/**
	 * Returns the first index whose date compares equal, or -1; Date.compareTo matches exact
	 * milliseconds, so two dates on the same day at different times do not match.
	 */
	final public int indexOfDate(Date forCompare)
	{
		int count = dates.size();
		
		for (int i = 0; i < count; ++i)
		{
			Date thisOne = dates.get(i);
			
			if (0 == thisOne.compareTo(forCompare))
				return i;
		}
		
		return -1;
	}
	
	public final Date getDate(int offset)
	{
		if (offset >= 0 && offset < dates.size())
			return dates.get(offset);
		else
			return null;
	}

	/**
	 * Inserts at the front of both lists, so rows appear in reverse order of adding: adding Monday
	 * and then Tuesday puts Tuesday at index 0.
	 */
	public final void addEntry(Date d, String label)
	{
		dates.add(0, d);
		labels.add(0, label);
	}

	final public Object getItem(int pos)
	{
		return null;
	}

	final public long getItemId(int pos)
	{
		return pos;
	}
	
	final public View getView(int pos, View convertView, ViewGroup parent)
	{
		ChannelViewHolder2 holder = null;
		
		if (null == convertView)
		{
			holder = new ChannelViewHolder2(this);
			
			convertView = inflater.inflate(R.layout.live_playback_epg_date_item, null);
			
			holder.titleView = (TextView)convertView.findViewById(R.id.item_date);
			
			convertView.setTag(holder);
		}
		else
			holder =  (ChannelViewHolder2)convertView.getTag();
		
		holder.titleView.setText(labels.get(pos));
		
		// Highlight the selected date while the list has no focus
		if (pos == owner.dateListView.getSelectedItemPosition() && !owner.dateListView.hasFocus())
			convertView.setBackgroundColor(-12617021);
		else
			convertView.setBackgroundColor(0);
		
		return convertView;
	}
	
	EpgDateAdapter(ActivityLivePlaybackGuide context)
	{
		this.owner = context;
		this.inflater = context.getLayoutInflater();
	}
}
