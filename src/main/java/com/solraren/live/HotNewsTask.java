/*
 * A background looper thread that fetches hot news categories and their media and exposes them as
 * one channel group, each channel mapped to a list of program items. initialize starts the loader,
 * waits up to about two seconds for run to create the handler, then requests the category list.
 * HotNewsHandler feeds results into buildGroups and loadGroupPrograms, and finishRound notifies
 * the listener and schedules refreshCategories every 30 minutes. Player methods keep a current
 * group (always 0 here), a program index and a per-channel selected item keyed by channel id as
 * text.
 */
package com.solraren.live;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.solraren.common.AccountHelper;
import com.solraren.common.AppUtils;
import com.solraren.model.MainGroup;
import com.solraren.model.MediaRef;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// Hot news background aggregation task
final public class HotNewsTask extends Thread
{
	// The API url for search
	private final String SEARCH_URL = "http://api.tvportal.example:8080/ifengMediaWebs/cntv/index?types=queryLiveUrl&number=30";
	
	private final String logTag = "HotNewsSearch";
	
	// Message for downloading data
	private final int MSG_LOAD_DATA = 8193;
	
	// Message for refresh data
	private final int MSG_REFRESH	= 8194;
	
	// The hot news categories
	List<MainGroup> categories = new ArrayList<MainGroup>();
	
	private Context context = null;
	
	// The handler to receive messages
	HotNewsHandler handler = null;
	
	// The loader object
	AccountHelper loader = null;
	
	// Retry count
	int retryCount = 0;
	
	// Number of category requests still pending
	int pendingRequests = 0;
	
	// UI update listener
	LooperListener listener = null;
	
	// All program groups, for UI use
	List<ChannelGroup> groups = new ArrayList<ChannelGroup>();
	
	// Program ID map
	HashMap<String,ArrayList<ProgramItem> > programsByKey = new HashMap<String, ArrayList<ProgramItem> >();
	
	// The group id base
	private final int GROUP_ID_BASE = 900;
	
	// The current group number
	private int currentGroup = 0;
	
	// The current program number
	private int currentProgram = 0;
	
	// The instance of the task
	private static HotNewsTask instance = null;
	
	// Selection for all groups
	private HashMap<String, Integer> selections = new HashMap<String, Integer>();
	
	/**
	 * The first caller creates and starts the thread without any lock; no request is made until
	 * initialize is called.
	 */
	public static HotNewsTask getInstance()
	{
		if (null == instance)
		{
			instance = new HotNewsTask();
			instance.start();
		}
		
		return instance;
	}
	
	// Request updates for every category, starting after its newest media
	final void refreshCategories()
	{
		int size = categories.size();
		
		for (int i = 0; i < size; i++)
		{
			final MainGroup group = categories.get(i);
			
			// A category with no items is requested without a starting media id.
			final String maxMediaId = group.items.isEmpty() ? null : ((MediaRef) group.items.get(0)).getMediaId();
			
			final String mainTypeId = group.getMainId();
			
			String url = group.items.isEmpty() ? SEARCH_URL : AppUtils.setUrlParam(SEARCH_URL, "maxMediaId", maxMediaId);
			
			url = AppUtils.setUrlParam(url, "mainTypeId", mainTypeId);
			
			url = AppUtils.resolveUrl(url);
			
			// The loop index i is the request tag, so HotNewsHandler finds the category again
			// through arg2.
			loader.request(handler, url, i, 1);
		}
	}
	
	private void saveSelection(String key, Integer selected)
	{
		try
		{	
			selections.put(key, selected);
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Recognises the urls that buildGroups gives each channel.
	 */
	public static boolean isLocalNewsUrl(String url)
	{
		if (null == url)
			return false;
		else
			return url.contains("http://local.news.play");
	}
	
	/**
	 * Returns 0 for a key with no saved selection.
	 */
	private int getSelection(String key)
	{
		int ret = 0;
		
		try
		{	
			Integer selected = selections.get(key);
			
			if (null == selected)
				ret = 0;
			else
				ret = selected.intValue();
		}
		catch(Exception e)
		{
		}
		
		return ret;
	}
	
	// Notify the listener and schedule the next refresh
	final void finishRound()
	{
		if (listener != null)
			listener.onDataChanged(categories.size() > 0);
		
		handler.removeMessages(MSG_REFRESH);
		handler.sendEmptyMessageDelayed(MSG_REFRESH, 1800000L);
		
		// Resets the counter to the number of categories for the next round, where each category
		// reply decrements it once.
		pendingRequests = categories.size();
		// With retryCount back at 0, the next requestRetry sends without delay.
		retryCount = 0;
	}
	
	// Build the channel group from the loaded categories
	final void buildGroups()
	{
		// Rebuilds the one group: channel i gets id 900 + i, so the third category becomes id 902
		// with a url ending cno=902 and a fresh empty item list under key "902", which
		// loadGroupPrograms then fills.
		groups.clear();
		
		ChannelGroup group = new ChannelGroup("实时热点");
		
		groups.add(group);
		
		for (int i = 0; i < categories.size(); ++i)
		{
			final MainGroup mainGroup = categories.get(i);
			
			int ch = GROUP_ID_BASE + i;
			
			Channel program = new Channel("http://local.news.play?cno=" + ch, ch, mainGroup.getTitle(), null, null, i);
			
			program.position = i;
			
			programsByKey.put(Integer.toString(ch), new ArrayList<ProgramItem>());
			
			group.channels.add(program);
			
			loadGroupPrograms(i);
		}
	}
	
	/**
	 * Copies one category's media into its channel's program items, replacing what was there, and
	 * resets that channel's selection to the first item. It does nothing before buildGroups has
	 * made the group, or for an index outside either the channels or the categories.
	 */
	final void loadGroupPrograms(int category)
	{
		int programSize = 0;
		if (0 == groups.size())
			return;
		else
		{
			ChannelGroup ng = groups.get(0);
			programSize = ng.channels.size();
		}
		
		if (category < 0 || category >= programSize)
			return;
		
		if (category >= categories.size())
			return;
				
		String programKey = Integer.toString(GROUP_ID_BASE + category);
		
		ArrayList<ProgramItem> items = programsByKey.get(programKey);
		
		if (items != null)
		{	
			List<MediaRef> mediaItems = categories.get(category).items;
			
			items.clear();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			for(MediaRef item : mediaItems)
			{
				ProgramItem newItem = new ProgramItem();
				
				newItem.title = item.getTitle2();
				newItem.url = item.getMediaUrl();
				newItem.time = null;
				items.add(newItem);
			}
			
			saveSelection(programKey, Integer.valueOf(0));
		}
	}
	
	/**
	 * Sends the category list request tagged 8193, immediately on the first try and after one
	 * second on later tries. It refuses once retryCount exceeds 50, so at most 51 sends happen per
	 * round.
	 */
	final boolean requestRetry()
	{
		if (50 < retryCount)
			return false;
		
		String url = AppUtils.resolveUrl("http://api.tvportal.example:8080/ifengMediaWebs/cntv/index?number=30");
	
		if (retryCount == 0)
			loader.request(handler, url, MSG_LOAD_DATA, 1);
		else
			loader.requestDelayed(handler, url, MSG_LOAD_DATA, 1, 1000);

		retryCount++;
		
		return true;
	}
	
	/**
	 * Fills items with the current channel's program list and returns its saved selection, or -1
	 * when there is no current channel or no list for it.
	 */
	public final int getCurrentPrograms(ArrayList<ProgramItem> items)
	{
		Channel currentOne = getCurrentProgram();
		
		if (null == currentOne)
			return -1;
		
		try
		{
			String key = Integer.toString(currentOne.id); 
			
			ArrayList<ProgramItem> arrays = programsByKey.get(key);

			if (arrays != null)
			{
				items.clear();
				items.addAll(arrays);

				return getSelection(key);
			}
		}
		catch(Exception e)
		{
		}
		
		return -1;
	}
	
	public final Channel getProgram(int group, int program)
	{
		try
		{
			return (Channel) (groups.get(group)).channels.get(program);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * An out-of-range index selects the first channel instead.
	 */
	public final void setCurrentProgram(int program)
	{
		try
		{
			currentGroup = 0;
			
			ChannelGroup nd = groups.get(currentGroup);

			if (program >= 0 && program < nd.channels.size())
				currentProgram = program;
			else
				currentProgram = 0;
		}
		catch(Exception e)
		{
		}
	}
	
	public final void setListener(LooperListener lt)
	{
		if (lt == null)
			Log.e(logTag, "setLooperListener---> is null");
		
		listener = lt;
	}
	
	/**
	 * Maps a channel url to its selected item's url through the cno parameter. A stale selection
	 * is reset to 0 and the first item is used; an unknown channel or any exception returns the
	 * url unchanged.
	 */
	public final String resolvePlayUrl(String url)
	{
		try
		{
			String cno = AppUtils.getUrlParam(url, "cno");
			
			ArrayList<ProgramItem> items = programsByKey.get(cno);
			
			if (items != null)
			{
				int cur = getSelection(cno);
				
				if (cur >= 0 && cur < items.size())
				{
					return items.get(cur).url;
				}
				else
				{
					saveSelection(cno, 0);
					return items.get(0).url;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return url;
	}
	
	/**
	 * Initialize
	 */
	public final void initialize()
	{
		if (null == loader)
		{
			loader = new AccountHelper();
			loader.start();
			
			int loops = 20;
			
			// Wait a while for the looper thread to create the handler
			while( null == handler )
			{
				if (0 >= (loops--))
					break;
				
				SystemClock.sleep(100L);
			}
			
			// Request data from server
			requestRetry();
		}
	}
	
	public final boolean selectProgramById(int id)
	{
		try
		{
			currentGroup = 0;
			
			ChannelGroup nd = groups.get(currentGroup);
			List<Channel> cnds = nd.channels;
			
			for (int i = 0; i < cnds.size(); ++i)
			{
				if (id == cnds.get(i).id)
				{
					currentProgram = i;
					return true;
				}
				
			}
			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}
	
	public final ChannelGroup getGroup(int group)
	{
		try
		{
			return groups.get(group);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	/**
	 * Releases the loader, drops queued messages and quits the looper, then clears the singleton
	 * so that getInstance builds a new task.
	 */
	public final void stopTask()
	{
		if (loader != null)
		{
			loader.release();
			loader = null;
		}
		
		try
		{
			if (null != handler)
			{
				handler.removeCallbacksAndMessages(null);
				handler.getLooper().quit();
				
				int loops = 20;
				
				while (null != handler)
				{
					if (0 >= (loops--))
						break;
					
					SystemClock.sleep(10L);
				}
				
				handler = null;
			}

			instance = null;
		}
		catch(Exception e)
		{
			Log.e(logTag, "stopTask-->(Exception): " + e.getMessage());
		}		
	}
	
	/**
	 * Returns the selected item as start and the next item as end; end stays unset at the end of
	 * the list, and an unknown id gives null.
	 */
	public final ProgramRange getNewsPair(int curProgramId)
	{
		try
		{
			String key = Integer.toString(curProgramId);
			ArrayList<ProgramItem> items = programsByKey.get(key);
			
			if (items != null)
			{
				ProgramRange result = new ProgramRange();
				
				int currentItem = getSelection(key);
				
				if (currentItem >= 0)
				{
					if (currentItem < items.size())
						result.start = items.get(currentItem);
					
					if ((currentItem + 1) < items.size())
						result.end = items.get(currentItem + 1);
				}
				
				return result;
			}
		}
		catch(Exception e)
		{
		}
		
		return null;
	}
	
	public final Channel getCurrentProgram()
	{
		try
		{
			return (Channel) (groups.get(currentGroup)).channels.get(currentProgram);
		}
		catch(Exception e)
		{
			return null;
		}
	}
	
	public final int getGroupCount()
	{
		return groups.size();
	}
	
	public final void saveProgramSelection(int selectedProgram)
	{
		Channel current = getCurrentProgram();
		
		if (null == current)
			return;
		
		String id = Integer.toString(current.id);
		
		ArrayList<ProgramItem> items = programsByKey.get(id);
		
		if (items != null)
		{
			if (selectedProgram >= 0 && selectedProgram < items.size())
				saveSelection(id, selectedProgram);
		}
	}
	
	public final int getCurrentGroupIndex()
	{
		return currentGroup;
	}
	
	public final int getCurrentProgramIndex()
	{
		return currentProgram;
	}
	
	public final int getProgramCount()
	{
		try
		{
			ChannelGroup nd = groups.get(currentGroup);
			
			if (nd == null)
				return 0;
			
			return nd.channels.size();
		}
		catch(Exception e)
		{
			return 0;
		}
	}
	
	/**
	 * Wraps around: with 5 channels, index 0 becomes (0 - 1 + 5) % 5 = 4. With no channels the
	 * modulo by zero throws and the index falls back to 0.
	 */
	public final void previousProgram()
	{
		try
		{
			ChannelGroup nd = groups.get(currentGroup);
			
			int count = nd.channels.size();
			
			currentProgram = (currentProgram - 1 + count) % count;	        	
		}
		catch(Exception e)
		{
			currentProgram = 0;
		}
	}
	
	public final void nextProgram()
	{
		try
		{
			ChannelGroup nd = groups.get(currentGroup);
			
			int count = nd.channels.size();
			
			currentProgram = (currentProgram + 1) % count;	        	
		}
		catch(Exception e)
		{
			currentProgram = 0;
		}
	}
	
	/**
	 * Moves the current channel's selection to the next item and wraps after the last one: with 3
	 * items, selection 2 becomes 0.
	 */
	public final void advanceSelection()
	{
		Channel current = getCurrentProgram();
		
		if (null == current)
			return;
		
		String id = Integer.toString(current.id);
		
		ArrayList<ProgramItem> items = programsByKey.get(id);
		
		if (items.size() > 0)
			saveSelection(id, (getSelection(id) + 1) % items.size());
	}
	
	/**
	 * The handler is created here on this thread, which is why initialize polls for it before
	 * sending the first request.
	 */
	public final void run()
	{
		Looper.prepare();
		handler = new HotNewsHandler(this);
		Looper.loop();
	}
	
	public HotNewsTask()
	{
	}
	
}
