/*
 * Feeds the site list into a ListView and keeps each row's views reachable for partial updates.
 * getView inflates a row only when no recycled view is given, and records its ItemHolder in
 * itemHolders. Otherwise it reuses the holder from the view tag and resets its position.
 * refreshItem, refreshSpeed and setProgressVisible look in itemHolders for an attached holder
 * showing a position and change only that row, so the handler can update results without rebinding
 * the whole list. Level codes -1, 1, 2 and 3 map to failed, bad, general and good labels, each
 * with a fixed color; any other value clears the label.
 */
package com.solraren.netspeed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solraren.tv.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

final class SiteListAdapter extends BaseAdapter {

	/**
	 * Gives access to logoFor and to the tester's current index, which decides which row shows a
	 * spinner.
	 */
	final ActivityNetSpeed activity;
	private List siteItems=null;//siteInfo
	private LayoutInflater inflater=null;

	/**
	 * Holds every holder ever created. It grows only when a row is inflated, so its size tracks
	 * the number of row views, not the number of sites.
	 */
	private List itemHolders = new ArrayList();
	
	/**
	 * Stores the given list itself, so rows show whatever the SiteInfo fields hold at the moment
	 * they are drawn or refreshed.
	 */
	public SiteListAdapter(ActivityNetSpeed a, List siteInfo)
	{
		activity = a;
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		siteItems =  null;
		itemHolders = new ArrayList();
		siteItems = siteInfo;
	}

    public static void prepare() {
		
	}
	/**
	 * Redraws the row whose view currently shows pos. A position with no bound holder, or a
	 * negative one, is ignored. Only the first matching holder whose view is attached is updated.
	 */
	public final void refreshItem(int pos)   // From outside
    {
    	
    	if (pos < 0)
    		return;
    	for (int i = 0; i < itemHolders.size(); i ++)
    	{
    		// A holder can be stale: recycling rewrites its position, and a view with no parent is
    		// off screen. Only an attached holder at pos is changed.
    		if (((ItemHolder)itemHolders.get(i)).position == pos && ((ItemHolder)itemHolders.get(i)).convertView.getParent() != null)
    		{
    			ItemHolder h = (ItemHolder)itemHolders.get(i);
    			if (h != null)
    			{
    				// logoFor falls back to the default logo for icon names it does not know.
    				h.icon.setImageResource(activity.logoFor(((SiteInfo)siteItems.get(pos)).icon));
    				h.nameText.setText(((SiteInfo)siteItems.get(pos)).title);
    				h.timeText1.setText(Long.toString(((SiteInfo)siteItems.get(pos)).resolveTime));
    				// Speed is formatted with two decimals and at least one integer digit: 12.5
    				// gives "12.50  KB/S" and 0.3 gives "0.30  KB/S".
    				h.timeText2.setText(new DecimalFormat("##0.00").format(((SiteInfo)siteItems.get(pos)).speed) + "  KB/S");
    				// The speed text color follows speedLevel and uses the same color per level as
    				// the tags below.
    				switch(((SiteInfo)siteItems.get(pos)).speedLevel)
    				{
    				case -1: h.timeText2.setTextColor(0xFFD92C4F); break;
    				case  1: h.timeText2.setTextColor(0xFF00FFFF); break;
    				case  2: h.timeText2.setTextColor(0xFFFFF100); break;
    				case  3: h.timeText2.setTextColor(0xFF03F81A); break;
    				default:h.timeText2.setTextColor(0xFFFFFFFF); break;
    				}
    				// tagText1 follows resolveLevel, while tagText2 and the result flag follow speedLevel.
    				switch(((SiteInfo)siteItems.get(pos)).resolveLevel)
    				{
    				case -1: 
    					h.tagText1.setText( R.string.netspeed_level_failed);
    					h.tagText1.setTextColor(0xFFD92C4F);
    					break;
    				case 1:
    					h.tagText1.setText( R.string.netspeed_level_bad);
    					h.tagText1.setTextColor(0xFF00FFFF); 
    					break;
    				case 2:
    					h.tagText1.setText( R.string.netspeed_level_general);
    					h.tagText1.setTextColor(0xFFFFF100);
    					break;
    				case 3:
    					h.tagText1.setText(R.string.netspeed_level_good);
    					h.tagText1.setTextColor(0xFF03F81A);
    					break;
    				default:
    					h.tagText1.setText("");
    					h.tagText1.setTextColor(0xFFFFFFFF);	
    					break;
    				}
    				switch(((SiteInfo)siteItems.get(pos)).speedLevel)
    				{
    				case -1:
    					h.tagText2.setText( R.string.netspeed_level_failed);
    					h.tagText2.setTextColor(0xFFD92C4F);
    					break;
    				case 1:
    					h.tagText2.setText( R.string.netspeed_level_bad);
    					h.tagText2.setTextColor(0xFF00FFFF); 
    					break;
    				case 2:
    					h.tagText2.setText(R.string.netspeed_level_general);
    					h.tagText2.setTextColor(0xFFFFF100); 
    					break;
    				case 3:
    					h.tagText2.setText(R.string.netspeed_level_good);
    					h.tagText2.setTextColor(0xFF03F81A); 
    					break;
    				default:
    					h.tagText2.setText("");
    					h.tagText2.setTextColor(0xFFFFFFFF);
    					break;
    				}

    				// For unknown levels the flag is made invisible rather than gone, so the row
    				// layout keeps its space.
    				switch(((SiteInfo)siteItems.get(pos)).speedLevel)
    				{
    				case -1:
    					h.resultFlag.setImageResource(R.drawable.netspeed_level_err);
    					h.resultFlag.setVisibility(View.VISIBLE);
    					break;
    				case 1:
    					h.resultFlag.setImageResource(R.drawable.netspeed_level_1);
    					h.resultFlag.setVisibility(View.VISIBLE);
    					break;
    				case 2:
    					h.resultFlag.setImageResource(R.drawable.netspeed_level_2);
    					h.resultFlag.setVisibility(View.VISIBLE);
    					break;
    				case 3:
    					h.resultFlag.setImageResource(R.drawable.netspeed_level_3);
        				h.resultFlag.setVisibility(View.VISIBLE);
    					break;
    				default:
    					h.resultFlag.setVisibility(View.INVISIBLE);
    					break;
    				}
    				
    				// The progress strip sits in a FrameLayout, so its params are cast to
    				// FrameLayout.LayoutParams and only their width is changed.
    				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.progressView.getLayoutParams();
    		    	// The bar is scaled to 650 px. Multiplying before dividing keeps small values:
    		    	// progress 40 gives 260 px, and 1 gives 6 rather than 0.
    		    	lp.width = 650*((SiteInfo)siteItems.get(pos)).progress/100;
    		    	h.progressView.setLayoutParams(lp);
    			}
    			break;
    		}
    	}
    }
	
	/**
	 * Shows or hides the spinner of the attached row at pos, using the same lookup as refreshItem.
	 * INVISIBLE leaves the row's layout unchanged.
	 */
	public final void setProgressVisible(int pos, boolean vis)
	{
    	if (pos < 0)
    		return;
    	for (int i = 0; i < itemHolders.size(); i ++)
    	{
    		if (((ItemHolder)itemHolders.get(i)).position == pos && ((ItemHolder)itemHolders.get(i)).convertView.getParent() != null)
    		{
    			ItemHolder h = (ItemHolder)itemHolders.get(i);
    			if (h != null)
    			{
    				h.progressBar.setVisibility(vis? View.VISIBLE : View.INVISIBLE);
    			}
    			break;
    		}
    	}
	}

    /**
     * A lighter update used while a download runs. Only the bar width and the speed text and its
     * color change; name, resolve time, tags and flag stay as they were.
     */
    public final void refreshSpeed(int pos)
    {
    	if (pos < 0)
    		return;
    	for (int i = 0; i < itemHolders.size(); i ++)
    	{
    		if (((ItemHolder)itemHolders.get(i)).position == pos && ((ItemHolder)itemHolders.get(i)).convertView.getParent() != null)
    		{
    			ItemHolder h = (ItemHolder)itemHolders.get(i);
    			if (h != null)
    			{
    		    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) h.progressView.getLayoutParams();
    		    	// Uses the same 650-pixel scale as refreshItem, so progress 100 fills 650
    		    	// pixels.
    		    	lp.width = 650*((SiteInfo)siteItems.get(pos)).progress/100;
    		    	h.progressView.setLayoutParams(lp);
    		    	
    		    	h.timeText2.setText(new DecimalFormat("##0.00").format(((SiteInfo)siteItems.get(pos)).speed) + "  KB/S");
    				switch(((SiteInfo)siteItems.get(pos)).speedLevel)
    				{
    				case -1: h.timeText2.setTextColor(0xFFD92C4F); break;
    				case 1: h.timeText2.setTextColor(0xFF00FFFF); break;
    				case 2: h.timeText2.setTextColor(0xFFFFF100); break;
    				case 3: h.timeText2.setTextColor(0xFF03F81A); break;
    				default:h.timeText2.setTextColor(0xFFFFFFFF); break;
    				}
    			}
    			break;
    		}
    	}
    }

	/**
	 * Adapter的getCount()方法用于计算列表一共有多少子项
	 */
	@Override
	public final int getCount() {
		// siteItems must be non-null here. The handler builds this adapter only after a successful
		// load.
		return siteItems.size();
	}

	@Override
	public final Object getItem(int position) {
		// Returns the index itself, not the SiteInfo, so callers that read items get positions.
		return position;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,final ViewGroup parent) {
		
			final ItemHolder holder;
			// A new row view is inflated only when the ListView offers none to recycle. Its holder
			// is stored in the tag, for reuse, and in itemHolders, for the refresh methods.
			if (convertView == null ) {
				holder = new ItemHolder(this);
				convertView = inflater.inflate(R.layout.netspeed_list_item, null);

	    		holder.nameText = (TextView)convertView.findViewById(R.id.item_name);
	    		holder.icon = (ImageView)convertView.findViewById(R.id.item_icon);
	    		holder.timeText1 = (TextView)convertView.findViewById(R.id.item_tm1);
	    		holder.timeText2 = (TextView)convertView.findViewById(R.id.item_tm2);
	    		holder.tagText1 = (TextView)convertView.findViewById(R.id.item_tag1);
	    		holder.tagText2 = (TextView)convertView.findViewById(R.id.item_tag2);
	    		holder.totalTimeText = (TextView)convertView.findViewById(R.id.item_tmtot);
	    		holder.resultFlag = (ImageView)convertView.findViewById(R.id.netspeedResultFlag);
	    		holder.progressView = convertView.findViewById(R.id.netspeedProgressView);
	    		holder.progressBar = (ProgressBar)convertView.findViewById(R.id.netspeedItemProgressBar);
				holder.position = position;
				holder.convertView = convertView;
				
				convertView.setTag(holder); // Put the holder object into convertView's 'tag' object
				itemHolders.add(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
				// A recycled view now shows another site. Its holder's position must change, or
				// the refresh methods would update the wrong row.
				holder.position = position;
    			holder.convertView = convertView;
			}

    		// Every field is rebound on each call, because a recycled view still carries the
    		// previous site's values.
    		holder.icon.setImageResource(activity.logoFor(((SiteInfo)siteItems.get(position)).icon));
    		holder.nameText.setText(((SiteInfo)siteItems.get(position)).title);
    		holder.timeText1.setText(Long.toString(((SiteInfo)siteItems.get(position)).resolveTime));
    		holder.timeText2.setText(new DecimalFormat("##0.00").format(((SiteInfo)siteItems.get(position)).speed) + "  KB/S");
    		switch(((SiteInfo)siteItems.get(position)).speedLevel)
			{
			case -1: holder.timeText2.setTextColor(0xFFD92C4F); break;
			case 1: holder.timeText2.setTextColor(0xFF00FFFF); break;
			case 2: holder.timeText2.setTextColor(0xFFFFF100); break;
			case 3: holder.timeText2.setTextColor(0xFF03F81A); break;
			default:holder.timeText2.setTextColor(0xFFFFFFFF); break;
			}
			switch(((SiteInfo)siteItems.get(position)).resolveLevel)
			{
			case -1:
				holder.tagText1.setText( R.string.netspeed_level_failed);
				holder.tagText1.setTextColor(0xFFD92C4F);
				break;
			case 1:
				holder.tagText1.setText( R.string.netspeed_level_bad);
				holder.tagText1.setTextColor(0xFF00FFFF); 
				break;
			case 2:
				holder.tagText1.setText( R.string.netspeed_level_general);
				holder.tagText1.setTextColor(0xFFFFF100);
				break;
			case 3:
				holder.tagText1.setText(R.string.netspeed_level_good);
				holder.tagText1.setTextColor(0xFF03F81A);
				break;
			default:
				holder.tagText1.setText("");
				holder.tagText1.setTextColor(0xFFFFFFFF);	
				break;
			}
			switch(((SiteInfo)siteItems.get(position)).speedLevel)
			{
			case -1:
				holder.tagText2.setText( R.string.netspeed_level_failed);
				holder.tagText2.setTextColor(0xFFD92C4F);
				break;
			case 1:
				holder.tagText2.setText( R.string.netspeed_level_bad);
				holder.tagText2.setTextColor(0xFF00FFFF); 
				break;
			case 2:
				holder.tagText2.setText(R.string.netspeed_level_general);
				holder.tagText2.setTextColor(0xFFFFF100); 
				break;
			case 3:
				holder.tagText2.setText(R.string.netspeed_level_good);
				holder.tagText2.setTextColor(0xFF03F81A); 
				break;
			default:
				holder.tagText2.setText("");
				holder.tagText2.setTextColor(0xFFFFFFFF);
				break;
			}

			switch(((SiteInfo)siteItems.get(position)).speedLevel)
			{
			case -1:
				holder.resultFlag.setImageResource(R.drawable.netspeed_level_err);
				holder.resultFlag.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.resultFlag.setImageResource(R.drawable.netspeed_level_1);
				holder.resultFlag.setVisibility(View.VISIBLE);
				break;
			case 2:
				holder.resultFlag.setImageResource(R.drawable.netspeed_level_2);
				holder.resultFlag.setVisibility(View.VISIBLE);
				break;
			case 3:
				holder.resultFlag.setImageResource(R.drawable.netspeed_level_3);
				holder.resultFlag.setVisibility(View.VISIBLE);
				break;
			default:
				holder.resultFlag.setVisibility(View.INVISIBLE);
				break;
			}

	    	// Width is 650*progress/100 in integer pixels; for example, progress 50 gives 325.
	    	FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.progressView.getLayoutParams();
	    	lp.width = 650*((SiteInfo)siteItems.get(position)).progress/100;
	    	holder.progressView.setLayoutParams(lp);
			
			// Only the row whose index equals the tester's current one shows the spinner, so a
			// recycled row never keeps the spinner of the site it showed before.
			if (activity.speedTester.getCurrentIndex() == position)
			{
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.progressBar.setVisibility(View.INVISIBLE);
			}

		return convertView;
	}
}
