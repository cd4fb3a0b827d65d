/*
 * Builds and runs a side panel of channel columns, one ListView per channel group, inside a
 * horizontal scroll view. Each constructor stores one data source (HotNewsTask, ChannelNavigator
 * or LooperProgramSearch) and calls initViews, which adds one column per group to contentLayout
 * and one ChannelTab per column to channelViews, so a column's view tag, child position and
 * channelViews index agree. Slide animations show the panel and, optionally, hide it; the
 * scrolling flag set by ScrollAnimationListener blocks toggleVisibility during a slide-in.
 * hideHandler hides the panel after 8 idle seconds, and focus, scroll and key handlers restart
 * that timer. Favorite, menu-key and list-key handling read categories, the ChannelNavigator
 * source.
 */
package com.solraren.live;

import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.CustomToast;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ChannelListController
implements AbsListView.OnScrollListener
{
    /**
     * Column width and left margin in pixels; ChannelTabKeyListener scrolls by their sum, 394, for
     * each column.
     */
    private final int itemWidth = 384, itemMargin = 10;
    ChannelNavigator categories;
    LooperProgramSearch channelList;
    HotNewsTask channelBundle;
    LinearLayout rootLayout;
    HorizontalScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView groupTitleView;
    /**
     * True from the start to the end of a slide-in, as set by ScrollAnimationListener;
     * toggleVisibility returns false without acting while it is true.
     */
    boolean scrolling;
    private MenuItemClickListener itemClickListener;
    private MenuSelectionListener itemSelectedListener;
    private ChannelTabFocusListener focusListener;
    private TextView tipView;
    private boolean pendingUpdate;
    ActivityLivePlayer activity;
    
    /**
     * hideWhat is the message HideMessageHandler reacts to (its case 12288) and the one
     * scheduleHide posts and cancels.
     */
    private final int hideWhat = 12288, updateWhat = 12289;
    /**
     * Idle time before the panel hides itself: 8 * 1000 = 8000 ms.
     */
    private final int hideDelayMs = 8*1000;
    
    /**
     * Shared adapter built in initViews with null arguments; each new column's list is bound to it
     * until that column's ChannelTab attaches its own adapter.
     */
    private ChannelListAdapter adapter;
    private Handler uiHandler;
    /**
     * One ChannelTab per column, in column order; position i holds the tab whose ListView has tag
     * i, and the focus and key listeners look tabs up by that tag.
     */
    List channelViews;
    private Handler hideHandler;
    
    
    /**
     * Builds the panel over a HotNewsTask; the other two sources stay null, so initViews takes its
     * third branch.
     */
    public ChannelListController(ActivityLivePlayer activity
                                 , HotNewsTask channels
                                 , Handler uiHandler)
    {
        this.categories = null;
        this.channelList = null;
        this.channelBundle = null;
        this.rootLayout = null;
        this.scrollView = null;
        this.contentLayout = null;
        this.groupTitleView = null;
        this.scrolling = false;
        this.itemClickListener = null;
        this.itemSelectedListener = null;
        this.focusListener = null;
        this.tipView = null;
        this.pendingUpdate = false;
        this.adapter = null;
        this.uiHandler = null;
        this.channelViews = new ArrayList();
        // HideMessageHandler calls the no-argument Handler constructor, which binds to the calling
        // thread's Looper, so the controller has to be built on a thread that has one, normally
        // the UI thread.
        this.hideHandler = new HideMessageHandler(this);
        
        this.activity = activity;
        this.channelBundle = channels;
        channelList = null;
        categories = null;
        this.uiHandler = uiHandler;
        
        initViews();
    }
    
    /**
     * Builds the panel over a ChannelNavigator, which initViews checks first, so this source takes
     * the first branch.
     */
    public ChannelListController(ActivityLivePlayer activity
                                 , ChannelNavigator channels
                                 , Handler uiHandler)
    {
        this.channelBundle = null;
        this.categories = null;
        this.channelList = null;
        this.rootLayout = null;
        this.scrollView = null;
        this.contentLayout = null;
        this.groupTitleView = null;
        this.scrolling = false;
        this.itemClickListener = null;
        this.itemSelectedListener = null;
        this.focusListener = null;
        this.tipView = null;
        this.pendingUpdate = false;
        this.adapter = null;
        this.uiHandler = null;
        this.channelViews = new ArrayList();
        this.hideHandler = new HideMessageHandler(this);
        
        this.activity = activity;
        this.categories = channels;
        channelList = null;
        channelBundle = null;
        this.uiHandler = uiHandler;
        
        initViews();
    }
    /**
     * Builds the panel over a LooperProgramSearch; with categories null, initViews takes its
     * second branch.
     */
    public ChannelListController(ActivityLivePlayer activity
                                 , LooperProgramSearch channels
                                 , Handler uiHandler)
    {
        this.categories = null;
        this.channelBundle = null;
        this.rootLayout = null;
        this.scrollView = null;
        this.contentLayout = null;
        this.groupTitleView = null;
        this.scrolling = false;
        this.itemClickListener = null;
        this.itemSelectedListener = null;
        this.focusListener = null;
        this.tipView = null;
        this.pendingUpdate = false;
        this.adapter = null;
        this.uiHandler = null;
        this.channelViews = new ArrayList();
        this.hideHandler = new HideMessageHandler(this);
        
        this.activity = activity;
        this.channelList = channels;
        this.categories = null;
        this.channelBundle = null;
        this.uiHandler = uiHandler;
        
        initViews();
    }
    
    
    /**
     * Builds one column: a vertical LinearLayout wrapping a ListView inflated from
     * live_channel_listview and tagged with its index. It appends the column's ChannelTab to
     * channelViews itself, so columns must be built in index order starting from an empty list, or
     * tags and list positions drift apart. It never returns null.
     */
    private LinearLayout createChannelLayout(int index, ChannelGroup category)
    {
        LinearLayout itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        LayoutInflater inflater = activity.getLayoutInflater();
        ListView listView = (ListView)inflater.inflate(R.layout.live_channel_listview, null);
        // The int is autoboxed to an Integer; the focus and key listeners cast the tag back with
        // (Integer).
        listView.setTag(index);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemSelectedListener(itemSelectedListener);
        listView.setOnFocusChangeListener(focusListener);
        listView.setOnKeyListener(new ChannelTabKeyListener(this, (byte)0));
        listView.setOnScrollListener(this);
        ChannelListAdapter listAdapter = new ChannelListAdapter(activity
                                                                , listView
                                                                , category
                                                                , activity.getProgressTimer());
        ChannelTab tab = new ChannelTab(this, listView, listAdapter);
        channelViews.add(tab);
        // The list starts on the shared adapter, not listAdapter; ChannelTab.refresh swaps in
        // listAdapter the first time the column gains focus or is refreshed.
        listView.setAdapter(adapter);
        listView.setFadingEdgeLength(100);
        listView.setCacheColorHint(Color.WHITE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT
            , LinearLayout.LayoutParams.FILL_PARENT);
        listView.setLayoutParams(layoutParams);
        itemLayout.addView(listView);
        return itemLayout;
    }
    
    
    /**
     * Resolves the listeners, views and shared adapter, each only while still null, then rebuilds
     * every column from whichever source is set, checking categories, then channelList, then
     * channelBundle. It clears contentLayout but not channelViews, so every rebuild after the
     * first needs channelViews emptied beforehand, as setCategories does.
     */
    private void initViews()
    {
        if(null == itemClickListener) itemClickListener = new MenuItemClickListener(this);
        if(null == itemSelectedListener) itemSelectedListener = new MenuSelectionListener(this);
        if(null == focusListener) focusListener = new ChannelTabFocusListener(this);
        if(null == rootLayout)
        {
            rootLayout = (LinearLayout) activity.findViewById(R.id.listLayout);
        }
        if(null == scrollView)
        {
            scrollView = (HorizontalScrollView) activity.findViewById(R.id.listScroll);
        }
        if(null == contentLayout)
        {
            contentLayout = (LinearLayout) activity.findViewById(R.id.listContent);
        }
        if(null == groupTitleView)
        {
            groupTitleView = (TextView) activity.findViewById(R.id.liveChannelGroupTitle);
        }
        
        if(null == adapter) adapter = new ChannelListAdapter(activity
                                                             , null
                                                             , null
                                                             , null);
        
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        contentLayout.removeAllViews();
        if(null != categories)
        {
            for(int i = 0; i < categories.getGroupCount(); ++i)
            {
                LinearLayout listLayout = createChannelLayout(i, categories.getGroup(i));
                if(null == listLayout) continue;
                // Each column is 384 px wide with a 10 px left margin, so column i starts at x =
                // 394 * i + 10; for example, column 2 starts at 798, the same offset
                // ChannelTabKeyListener scrolls to.
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth
                                                                            , ViewGroup.LayoutParams.FILL_PARENT);
                p.setMargins(itemMargin, 0, 0, 0);
                listLayout.setLayoutParams(p);
                contentLayout.addView(listLayout);
            }
            // Shows the first group's title after the build; focus changes update it afterwards.
            setGroupTitle(0);
        }
        else if(null != channelList)
        {
            for(int i = 0; i < channelList.getCategoryCount(); ++i)
            {
                LinearLayout listLayout = createChannelLayout(i, channelList.getCategory(i));
                if(null == listLayout) continue;
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth
                                                                            , ViewGroup.LayoutParams.FILL_PARENT);
                p.setMargins(itemMargin, 0, 0, 0);
                listLayout.setLayoutParams(p);
                contentLayout.addView(listLayout);
            }
            setGroupTitle(0);
        }
        else if(null != channelBundle)
        {
            for(int i = 0; i < channelBundle.getGroupCount(); ++i)
            {
                LinearLayout listLayout = createChannelLayout(i, channelBundle.getGroup(i));
                if(null == listLayout) continue;
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(itemWidth
                                                                            , ViewGroup.LayoutParams.FILL_PARENT);
                p.setMargins(itemMargin, 0, 0, 0);
                listLayout.setLayoutParams(p);
                contentLayout.addView(listLayout);
            }
            setGroupTitle(0);
        }
        
        if(null == tipView) tipView = (TextView) activity.findViewById(R.id.myChannelListTip);
    }
    
    /**
     * Focuses the column of the source's current group and selects the current channel in it,
     * placed 288 px below the list's top. With no source set, both indices stay 0. If the column
     * is missing (getChildAt returns null) or any cast or lookup fails, focus falls back to
     * contentLayout.
     */
    private void focusSelectedChannel()
    {
        try
        {
            int category = 0, channel = 0;
            if(null != categories)
            {
                category = categories.getGroupIndex();
                channel = categories.getItemIndex();
            }
            else if(null != channelList)
            {
                category = channelList.getSelectedCategoryIndex();
                channel = channelList.getSelectedProgramIndex();
            }
            else if(null != channelBundle)
            {
                category = channelBundle.getCurrentGroupIndex();
                channel = channelBundle.getCurrentProgramIndex();
            }
            
            final View categoryView = contentLayout.getChildAt(category);
            categoryView.requestFocus();
            ((ListView)((LinearLayout)categoryView).getChildAt(0)).setSelectionFromTop(channel, 288);
        }
        catch(Exception ex)
        {
            contentLayout.requestFocus();
        }
    }
    
    /**
     * Shows the title of the group at groupIndex from whichever source is set. Any failure, such
     * as having no source, which leaves group null, is swallowed and the title stays as it was.
     */
    public final void setGroupTitle(int groupIndex)
    {
        try
        {
            ChannelGroup group = null;
            if(null != categories)
            {
                group = categories.getGroup(groupIndex);
            }
            else if(null != channelList)
            {
                group = channelList.getCategory(groupIndex);
            }
            else if(null != channelBundle)
            {
                group = channelBundle.getGroup(groupIndex);
            }
            groupTitleView.setText(group.title);
        }
        catch(Exception ex){}
    }
    
    /**
     * Has categories toggle one channel's favorite state. When that returns true, it notifies the
     * column that was edited and marks stale the columns that may list the channel: column 0, the
     * favorite group's column and each group index in the channel's tags. Stale columns redraw on
     * their next refresh. It then may reselect the channel by number, shows a toast and restarts
     * the player's channel-number hide.
     */
    public final void toggleFavorite(int categoryIndex, int channelIndex)
    {
        final int favoriteGroupIndex = categories.getSpecialGroupIndex();
        List tags = categories.getTags(categoryIndex, channelIndex);
        
        final Channel channel = categories.getItem(categoryIndex, channelIndex);
        final boolean isFavorite = (null == channel) ? false : categories.toggleFavorite(categoryIndex, channelIndex);
        // A null channel or a false result ends the call with nothing refreshed and no toast.
        if(!isFavorite) return;
        ChannelTab tab = (ChannelTab) channelViews.get(categoryIndex);
        tab.listAdapter.notifyDataSetChanged();
        if(0 != categoryIndex)
        {
            tab = (ChannelTab) channelViews.get(0);
            tab.upToDate = false;
        }
        if(categoryIndex != favoriteGroupIndex)
        {
            tab = (ChannelTab) channelViews.get(favoriteGroupIndex);
            tab.upToDate = false;
        }
        for(Iterator it = tags.iterator(); it.hasNext(); )
        {
            // Each tag is a group index used directly as a channelViews position; ArrayList.get
            // throws for an index outside the built columns.
            int tagCategory = (Integer) it.next();
            tab = (ChannelTab) channelViews.get(tagCategory);
            tab.upToDate = false;
        }
        // Reselects by number when the old position now holds no item or the edit was made inside
        // the favorite group, using the channel object read before the toggle.
        if(null == categories.getItem(categoryIndex, channelIndex) || categoryIndex == favoriteGroupIndex)
        {
            categories.selectByChannelNumber(channel.number);
        }
        
        // The add-success string is used when channel.enabled is true, the remove-success string
        // otherwise, each formatted with the channel title.
        if(channel.enabled)
        {
            final String hintFormat = activity.getResources().getString(R.string.live_channel_add_favor_success);
            final String hint = String.format(hintFormat, channel.title);
            CustomToast.makeInformationToast(activity, hint, Toast.LENGTH_SHORT);
        }
        else
        {
            final String hintFormat = activity.getResources().getString(R.string.live_channel_remove_favor_success);
            final String hint = String.format(hintFormat, channel.title);
            CustomToast.makeInformationToast(activity, hint, Toast.LENGTH_SHORT);
        }
        
        activity.scheduleChannelNumberHide();
    }
    
    /**
     * Swaps in a new ChannelNavigator and rebuilds all columns. Because categories is checked
     * first in initViews, it takes precedence over any other source still set. channelViews is
     * cleared first so that the new tabs start at index 0.
     */
    public final void setCategories(ChannelNavigator channels)
    {
        contentLayout.removeAllViews();
        channelViews.clear();
        
        categories = channels;
        initViews();
        
        // Refocuses only when the panel is visible; a hidden panel gets its focus when it is next
        // shown.
        if(rootLayout.getVisibility() == View.VISIBLE) focusSelectedChannel();
    }
    
    /**
     * Makes the panel visible with the favorite group's column focused, falling back to
     * contentLayout, then slides it in. Unlike toggleVisibility, it ignores the scrolling flag,
     * sends no shown message and arms no hide timer. It always returns true.
     */
    public final boolean showAtGroup()
    {
        rootLayout.setVisibility(View.VISIBLE);
        try
        {
            int specialIndex = categories.getSpecialGroupIndex();
            final View categoryView = contentLayout.getChildAt(specialIndex);
            categoryView.requestFocus();
        }
        catch(Exception ex)
        {
            contentLayout.requestFocus();
        }
        final Animation slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        rootLayout.startAnimation(slideInRight);
        // An animation begins on the next draw pass, so a listener attached right after
        // startAnimation still receives onAnimationStart and sets scrolling.
        rootLayout.getAnimation().setAnimationListener(new ScrollAnimationListener(this));
        return true;
    }
    /**
     * With asc true, it shows the panel if it is hidden; with asc false, it hides the panel if it
     * is visible, sliding out only when animated is true. It returns true only when it acted, and
     * false when a slide-in is running or the panel is already in the requested state.
     */
    public final boolean toggleVisibility(boolean asc, boolean animated)
    {
        if(scrolling) return false;
        final Animation slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        final Animation slideOutRight = AnimationUtils.loadAnimation(activity, R.anim.slide_out_left);
        if(asc)
        {
            if(rootLayout.getVisibility() != View.VISIBLE)
            {
                rootLayout.setVisibility(View.VISIBLE);
                // Focus is moved before the slide starts, so the selected channel is already
                // highlighted while the panel moves in.
                focusSelectedChannel();
                rootLayout.startAnimation(slideInRight);
                rootLayout.getAnimation().setAnimationListener(new ScrollAnimationListener(this));
                // tell the player the panel is shown
                uiHandler.sendEmptyMessage(2010);
                return true;
            }
        }
        else if(rootLayout.getVisibility() == View.VISIBLE)
        {
            if(animated)
            {
                rootLayout.startAnimation(slideOutRight);
                rootLayout.getAnimation().setAnimationListener(new MenuAnimationListener(this));
            }
            else
            {
                rootLayout.setVisibility(View.INVISIBLE);
            }
            // Cancels the pending auto-hide so it does not fire after this manual hide.
            hideHandler.removeMessages(hideWhat);
            // tell the player the panel is hidden
            uiHandler.sendEmptyMessage(2011);
            return true;
        }
        
        return false;
    }
    
    /**
     * Same as showAtGroup, but focuses the column at categories' last group index.
     */
    public final boolean showAtChannel()
    {
        rootLayout.setVisibility(View.VISIBLE);
        try
        {
            int lastIndex = categories.getLastGroupIndex();
            final View categoryView = contentLayout.getChildAt(lastIndex);
            categoryView.requestFocus();
        }
        catch(Exception ex)
        {
            contentLayout.requestFocus();
        }
        final Animation slideInRight = AnimationUtils.loadAnimation(activity, R.anim.slide_in_left);
        rootLayout.startAnimation(slideInRight);
        rootLayout.getAnimation().setAnimationListener(new ScrollAnimationListener(this));
        return true;
    }
    
    public final boolean isShowing() { return rootLayout.getVisibility() == View.VISIBLE; }
    
    /**
     * When hidden, shows the panel and starts the hide timer. When visible and the special group
     * index is 0 or more, toggles the favorite of the selected row in the first focused column and
     * restarts the timer; otherwise it hides the panel. It always consumes the key.
     */
    public final boolean handleMenuKey()
    {
        if(rootLayout.getVisibility() != View.VISIBLE)
        {
            toggleVisibility(true, true);
            scheduleHide();
        }
        else
        {
            if(categories.getSpecialGroupIndex() >= 0)
            {
                for(int i = 0; i < channelViews.size(); ++i)
                {
                    ChannelTab tab = (ChannelTab) channelViews.get(i);
                    if(!tab.listView.hasFocus()) continue;
                    
                    int channelIndex = tab.listView.getSelectedItemPosition();
                    toggleFavorite(i, channelIndex);
                    break;
                }
                
                scheduleHide();
            }
            else
            {
                toggleVisibility(false, true);
            }
        }
        return true;
    }
    
    /**
     * When hidden, shows the panel and starts the hide timer. When visible, it hides the panel
     * only if there is exactly one group; with more groups, the key does nothing. It always
     * returns true.
     */
    public final boolean handleListKey()
    {
        if(rootLayout.getVisibility() == View.VISIBLE)
        {
            if(categories.getGroupCount() == 1) toggleVisibility(false, true);
        }
        else
        {
            toggleVisibility(true, true);
            scheduleHide();
        }
        return true;
    }
    
    /**
     * Removing any queued hide first keeps at most one pending, so every call pushes the hide back
     * to a full 8 seconds from now.
     */
    public final void scheduleHide()
    {
        hideHandler.removeMessages(hideWhat);
        hideHandler.sendEmptyMessageDelayed(hideWhat, hideDelayMs);
    }
    
    
    /**
     * Forces the column at categories' last group index to redraw, or to get its own adapter on
     * first use; an index outside the built columns is ignored.
     */
    public final void refreshCurrentItem()
    {
        int categoryIndex = categories.getLastGroupIndex();
        if(categoryIndex >= 0 && categoryIndex < channelViews.size())
        {
            ((ChannelTab) channelViews.get(categoryIndex)).upToDate = false;
            ((ChannelTab) channelViews.get(categoryIndex)).refresh();
        }
    }
    
    /**
     * Marks every column stale and refreshes it, so columns that never had focus also get their
     * own adapters here.
     */
    public final void refreshAllItems()
    {
        for(Iterator it = channelViews.iterator(); it.hasNext(); )
        {
            ChannelTab tab = (ChannelTab) it.next();
            tab.upToDate = false;
            tab.refresh();
        }
    }
    
    public final void onScrollStateChanged(AbsListView view, int state) { }
    /**
     * Any scroll in any column counts as activity and restarts the 8 second hide timer.
     */
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        scheduleHide();
    }
}
