/*
 * Full-screen popup control menu drawn over the video view. show() records the channel and stream
 * info, starts the hide timer and the clock, builds the top-level entries for the current mode and
 * lays out the list under the first entry. The owner then routes keys through dispatchKey: left
 * and right change the entry, up and down move through its rows, and center or enter runs the
 * entry's onSelect through onItemClick. The private timerHandler requests hiding 15 seconds after
 * the last key (through the outer handler's message 1001 when one is set) and refreshes the clock
 * each minute; hide() cancels both. Entries report user choices to the outer handler as Messages.
 */
package com.solraren.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.common.AppUtils;
import com.solraren.common.MkVideoView;
import com.solraren.isearchurlservice.SearchUrlClient;
import com.solraren.tv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 播放器控制菜单。
 * 
 * 视频全屏播放时，通过按键引出浮动在视频之上的控制菜单。
 * 菜单由标题、列表、时间组成。
 * 
 * 一定时间不做任何控制，菜单将自动隐藏。
 * 
 * 控制菜单随播放模式不同，呈现不同的菜单内容。
 *
 */
public final class ViewControlMenu implements AdapterView.OnItemClickListener {
	private final String tag = "ViewControlMenu";	// log tag
	
    Context context = null;              	// current activity
    private MkVideoView      videoView = null;			// parent view
    /**
     * Outer handler that receives entry actions and, when present, the 1001 hide request from
     * ControlMenuHandler.
     */
    Handler            handler = null;				// 通知消息发送目标
    
    private View               view = null;				// 顶层container View
    
    private EpgGuideView      callback = null;
   
    private PopupWindow   popupWindow = null;				// popup window
   
    /**
     * Must be set before rebuildItems, because CollectItem and ResourceItem read it in their
     * constructors.
     */
    Channel	            program = null;                 // current program
    /**
     * May be null; QualityItem then falls back to a single default definition.
     */
    SearchUrlClient              playInfo = null;           // for http streaming
    
    /**
     * Set by show() so that the first updateLayout places the list without sliding; that call
     * clears it again.
     */
    private boolean    suppressAnimation = false;
    
    // inflater用于从xml布局中产生视图
    LayoutInflater      inflater = null;// inflate menu
    
    // 菜单定义的显示像素
    private final int      screenWidth = 1280;            // screen width
    private final int screenHeight = 720;            // screen height
    private final int      defaultLeft = 0;               // default left offset
    @SuppressWarnings("unused")
	private final int       defaultTop = 0;                // default top offset
    // 定义菜单项的显示宽度
    private final int      narrowItemWidth = 150;         // narrow menu item
    private final int        wideItemWidth = 240;         // wide menu item
    // 菜单文字对齐方式
    int                    usedWidth = 0;           // current used width
    /**
     * Compared with MenuItem.alignment in MenuAdapter to choose left-aligned or centered rows.
     */
    int                   newsAlignment = 0; // 左对齐
    int                defaultAlignment = 1;// 居中对齐
    // 菜单容器
    RelativeLayout          menuArea = null;        // container of menu items
    /**
     * Kept in build order: index 0 sits at the right edge, and later entries extend leftward.
     */
    List  items = new ArrayList<MenuItem>();
    /**
     * Index into items of the entry whose rows fill the list; MenuAdapter reads it on every call.
     */
    int selectedIndex = 0;                 // current selected index
    
    // 视图界面
    private TextView channelNameView = null;              // title: channel name
    private TextView timeView = null;              // title: current time
    private ListView   listView = null;    				// 用于展示二级菜单项
    private MenuAdapter adapter = null;              // adapter of list view
    
    // 数据模型
    boolean  playbackMode = false;           // playback mode
    
    // 消息机制
    private final int  MSG_HIDE_MENU = 256;    
    /**
     * Both codes must match the cases handled in ControlMenuHandler.
     */
    private final int  MSG_UPDATE_TIME = 257;
    private final int  HIDE_DELAY_MS = 15 * 1000;   // auto hide delay: 15 seconds
    
    // 播放模式：直播、轮播、时事
	PlaybackMode  mode = PlaybackMode.MODE_LIVE;
	
	// inner timer
    private Handler timerHandler = new ControlMenuHandler(this);
    
    /**
     * 创建菜单视图，菜单以全屏的PopupWindow呈现。
     */
    public ViewControlMenu(Context context, MkVideoView videoView, Handler handler, PlaybackMode mode) {

    	// The views are built once here; show() can then be called repeatedly with new data.
    	this.context = context;
    	
    	// 赋予父视图
    	this.videoView = videoView;
    	this.handler = handler;
    	
    	// 播放模式
    	this.mode = mode;
    	
    	// The context must be an Activity, because the inflater is taken from it.
    	inflater = ((Activity) this.context).getLayoutInflater();
    	
    	// 创建整个视图的容器View
    	view = inflater.inflate(R.layout.live_control_menu, null);
    	
    	// 在容器View中获取整个菜单容器
    	menuArea = (RelativeLayout)view.findViewById(R.id.liveControlMenuArea);
    	
    	// 在容器View中找到标题，时间，列表View
    	channelNameView = (TextView) view.findViewById(R.id.liveControlMenuChannelName);
    	timeView = (TextView) view.findViewById(R.id.liveControlMenuTime);
        listView = (ListView) view.findViewById(R.id.liveControMenuListView);
        
        // 创建/注册列表适配器
        adapter = new MenuAdapter(this);
        // The popup is created non-focusable, so it does not receive keys itself and the owner
        // must forward them to dispatchKey. The adapter is attached to the list later, in show().
        listView.setOnItemClickListener(this);
        
        // 建立全屏的菜单视图，这样方便子项的偏移对齐
        popupWindow = new PopupWindow(view, screenWidth, screenHeight, false);
    }
    // 布局更新
    
    
    /**
     * Update list view after selection.
     */
    private void updateLayout() {
    	
    	// Invalidated because the list now shows a different entry's rows.
    	adapter.notifyDataSetInvalidated();

        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) listView.getLayoutParams();
        // The previous x is kept to compute the slide distance below.
        int moveFrom = lp.x;
        lp.x = ((MenuItem) items.get(selectedIndex)).leftOffset;
        lp.width = ((MenuItem) items.get(selectedIndex)).itemWidth;
        // In news mode the news entry's list is widened 150 pixels to the left: an offset of 1040
        // and a width of 240 become 890 and 390.
        if (PlaybackMode.MODE_NEWS == mode && items.get(selectedIndex) instanceof NewsItem) {
            // first menu item of news mode
            lp.width += narrowItemWidth;
            lp.x -= narrowItemWidth;
        }
        // Up to 11 rows the list wraps its content; 12 or more rows fill the parent and scroll.
        if (adapter.getCount() < 12) {
        	// 内容小于12行时
            lp.height = AbsoluteLayout.LayoutParams.WRAP_CONTENT;
        } else {
        	// 内容不少于12行时
            lp.height = AbsoluteLayout.LayoutParams.FILL_PARENT;
        }
        listView.setLayoutParams(lp);
        
        //first time only, no animation
        if (suppressAnimation) {
        	// 屏蔽动画
            suppressAnimation = false;
        } else {
        	// 重置动画 move横向移动的距离
	        TranslateAnimation ta = new TranslateAnimation(moveFrom - lp.x, 0, 0, 0);
	        // The list starts at its old x (an offset of moveFrom - lp.x) and slides to the new
	        // one over 200 ms; moving from 1130 to 980 starts it 150 pixels to the right.
	        ta.setDuration(200);
	        listView.startAnimation(ta);
        }
        listView.requestFocus();
        // Scrolls so that the entry's selected row sits 100 pixels below the list top.
        listView.setSelectionFromTop(((MenuItem) items.get(selectedIndex)).getSelectedIndex(), 100);
    }
    
    // 菜单定时隐藏
    
    /**
     * Hide the popup window later.
     */
    private void resetHideTimer() {
    	// 重置隐藏时间
        timerHandler.removeMessages(MSG_HIDE_MENU);
        // Called on show and on every key, so hiding comes 15 seconds after the last key.
        timerHandler.sendEmptyMessageDelayed(MSG_HIDE_MENU, HIDE_DELAY_MS);
    }
    
    // 菜单标题时间
    final void updateTime() {
    	// 获得当前时间
        timeView.setText(AppUtils.getTimeText());
        // 每分钟刷新一次
        timerHandler.removeMessages(MSG_UPDATE_TIME);
        // Reschedules itself through ControlMenuHandler case 257 until hide() clears the timer
        // messages.
        timerHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 60 * 1000);
    }
    
    
    /**
     * Old item views must be removed from menuArea before the list is cleared, or they would stay
     * on screen. New entries are then created right to left, and each constructor adds itself to
     * menuArea using usedWidth, which show() resets beforehand. Playback mode takes precedence
     * over the mode field.
     */
    private void rebuildItems() {
    	// 清除一级菜单
    	for (MenuItem item : (List<MenuItem>) items) {
    		menuArea.removeView(item.itemView); // remove from view
    	}
    	
    	items.clear();	
    	
    	// 根据不同的动作类型构建不同的一级菜单内容
    	if (playbackMode) {
            // 回放菜单
            MenuItem tview1 = new QualityItem(this, items.size());
            // 设置子标题
            tview1.refreshSubtitle();
            // 加入菜单项列表
            items.add(tview1);

            tview1 = new ScreenModeItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);

            tview1 = new ProgramGuideItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
        } else if (PlaybackMode.MODE_LOOP == mode) {
            // 轮播菜单
        	
        	// 画质
            MenuItem tview1 = new QualityItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);

            // 屏幕显示模式
            tview1 = new ScreenModeItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
        } else if (PlaybackMode.MODE_NEWS == mode) {
            // 时事菜单
        	
        	// 最热新闻
            ArrayList<ProgramItem> tviews = new ArrayList<ProgramItem>();
            // The news entry is added only when there is a current index and at least one program,
            // so news mode can end up with just two entries.
            int index = HotNewsTask.getInstance().getCurrentPrograms(tviews);
            if (index >= 0 && tviews.size() > 0) {
                MenuItem tview1 = new NewsItem(this, items.size(), tviews, index);
                tview1.refreshSubtitle();
                items.add(tview1);
            }
            
            // 画质
            MenuItem tview1 = new QualityItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
            // 屏幕模式
            tview1 = new ScreenModeItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
        } else {
            // 直播菜单
        	
        	// 选集，线路
            MenuItem tview1 = new ResourceItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
            // 屏幕模式
            tview1 = new ScreenModeItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
            // 收藏
            tview1 = new CollectItem(this, items.size());
            tview1.refreshSubtitle();
            items.add(tview1);
            
        }
    }
    
    /**
     * Set as a callback for epg playback.
     * @param callback
     */
    public final void setCallback(EpgGuideView callback) {
        this.callback = callback;			// 播点视图
    }
    
    /**
     * Order matters here: program, playInfo and usedWidth must be set before rebuildItems, and the
     * adapter must be attached before updateLayout, which reads it.
     */
    public final void show(final boolean playbackMode, final Channel program, final SearchUrlClient playInfo) {
        this.program = program;
        this.playbackMode = playbackMode;
        this.playInfo = playInfo;
        
        // 重置屏蔽动画标志
        //first time only
        this.suppressAnimation = true;
        usedWidth = 0;
        
        // 重置隐藏时钟
        resetHideTimer();
        
        // 在开始构建菜单前，更新频道跟时间标题
        // refresh title and time
        try {
        	// Any failure in this block, such as a null program, leaves the title unchanged and is
        	// ignored.
        	final String title = this.program.title;
	        if (this.playbackMode) {
				String guide = "";
				if (callback != null) {
					// In playback mode with a callback, the title reads the playback label, the
					// channel title and the playing program's title, separated by two spaces.
					guide = callback == null?"":callback.getPlayingProgramTitle();
					channelNameView.setText(
							this.context.getResources().getString(R.string.live_playback_program)
							+ "  " + title + "  " + guide);
				} else {
					channelNameView.setText(title);
				}
	        } else {
	        	channelNameView.setText(title);
	        }
        } catch (Exception e) {}
    
        // Starts the per-minute clock refresh.
        updateTime();

        // 构建菜单
        rebuildItems();

        // 重置菜单初始化位置为0
        selectedIndex = 0;
        // update list view
        listView.setAdapter(adapter);
        
        // selectedIndex was reset just before, so the list opens under the rightmost entry.
        updateLayout();
        
        // show at location of parent
        popupWindow.setAnimationStyle(R.style.PlayerControlMenuPopupAnimation);
        // Shown at 0,0 over the video view; the popup covers 1280 by 720 pixels.
        popupWindow.showAtLocation((View) videoView, Gravity.NO_GRAVITY, 0, 0);
        popupWindow.update();
        
        // 回放模式下通知handler，arg1为0
        if (this.playbackMode) {
        	// show() sends message 8003 with arg1 0; hide() sends it with arg1 1.
        	if (this.handler != null) {
        		Message message = new Message();
	    		message.what = 8003;
	    		message.arg1 = 0;
	    		this.handler.sendMessage(message);
        	}
        }
    }
    
    public final boolean isShowing() {
        return popupWindow.isShowing();
    }
    
    /**
     * Handle up /down /left /right /back
     * @param event
     * @return
     */
    public final boolean dispatchKey(final int keyCode, final KeyEvent event) {
        boolean dispatched = false;
        // Every key, handled or not, restarts the hide timer.
        resetHideTimer();
        
        switch (keyCode) {
	        case KeyEvent.KEYCODE_BACK:
		        // Back is only reported as handled while the popup is showing; the menu does not
		        // hide itself here.
		        if (popupWindow.isShowing()) {
		            dispatched = true;
		        }
		        break;
	        
	        case KeyEvent.KEYCODE_DPAD_UP: 		// pass through
	        case KeyEvent.KEYCODE_DPAD_DOWN:
	        	// 键盘上下移动事件分配至list
		        listView.dispatchKeyEvent(event);
		        dispatched = true;
		        break;
		        
	        case KeyEvent.KEYCODE_DPAD_LEFT: // 菜单项自右向左排列，切至下一项
		        // Index 0 is the rightmost entry, so left moves to the next index; with three
		        // entries, 2 wraps to 0.
		        selectedIndex = (selectedIndex + 1) % items.size();
		        updateLayout();
		        dispatched = true;
		        break;
		        
	        case KeyEvent.KEYCODE_DPAD_RIGHT:  // 切至上一项
		        // Right moves back one index, wrapping: with three entries, 0 becomes 2.
		        selectedIndex = (selectedIndex - 1 + items.size()) % items.size();
		        updateLayout();
		        dispatched = true;
		        break;
		        
	        case KeyEvent.KEYCODE_DPAD_CENTER: // pass through
	        case KeyEvent.KEYCODE_ENTER:
	        {
	        	// 对列表当前选中项执行点击
		        int choice = listView.getSelectedItemPosition();
		        // With no selected row, getSelectedItemPosition returns INVALID_POSITION (-1),
		        // which is passed on as is; exceptions inside onItemClick are swallowed.
		        onItemClick(null, null, choice, 0);
		        dispatched = true;
	        }
	        break;
        }
        
        // Keys not listed return false so the owner can handle them.
        return dispatched;
    }
    
    /**
     * Clears every timerHandler message, stopping both the hide timer and the clock refresh,
     * before dismissing the popup.
     */
    public final void hide() {
    	// remove all timer
        timerHandler.removeCallbacksAndMessages(null);
        popupWindow.dismiss();	// dismiss
        
        // 回放模式下通知handler，arg1为1
        if (this.playbackMode) {
        	if (this.handler != null) {
        		Message message = new Message();
	    		message.what = 8003;
	    		message.arg1 = 1;
	    		this.handler.sendMessage(message);
        	}
        }
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Runs the entry's action; notifyDataSetChanged then redraws the highlight from the
        // entry's new getSelectedIndex, and the subtitle is refreshed. Any exception stops these
        // steps silently.
        try {
	        ((MenuItem) items.get(selectedIndex)).onSelect(position);
	        adapter.notifyDataSetChanged();
	        ((MenuItem) items.get(selectedIndex)).refreshSubtitle();
        } catch (Exception e) {}
    }
}
