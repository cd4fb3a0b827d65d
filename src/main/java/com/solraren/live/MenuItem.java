/*
 * Base for one top-level entry of the control menu. The constructor inflates the entry's view,
 * sets its title and icon, and places it inside menu.menuArea. Subclasses supply the rows shown in
 * the list (getCount, getItemText, getSelectedIndex), the action for a chosen row (onSelect) and
 * the subtitle text, which refreshSubtitle pushes into the view. Entries are positioned from
 * menu.usedWidth, so they must be created in display order after that width is reset.
 */
package com.solraren.live;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.tv.R;

// 控制菜单内项定义
// 由图标、标题、子标题构成
abstract class MenuItem {
	final ViewControlMenu menu;
    View itemView = null;
    TextView titleView = null;
    TextView subtitleView = null;
    /**
     * Left edge in menu pixels; ViewControlMenu.updateLayout also uses it to place the list under
     * this entry.
     */
    int leftOffset = 0;
    int itemWidth = 0;
    int alignment = 0;
    
    int iconRes;	// item icon
    int titleRes;   // item title
    /**
     * Index of this entry within menu.items, passed in as items.size() just before the entry is
     * added.
     */
    int position;	// current postion
    
    // Item构造器
    MenuItem(final ViewControlMenu menu, final int iconRes, final int titleRes, final int position, final int itemWidth, final int alignment) {
    	// 记录所使用的Menu（主菜单）
    	this.menu = menu;
    	
        itemView = null;
        titleView = null;
        subtitleView = null;
        leftOffset = 0;
        this.itemWidth = 0;
        this.alignment = 0;
        
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.position = position;        
        this.itemWidth = itemWidth;
        this.alignment = alignment;
        
        if (itemView == null) {
        	// 加载菜单项视图
			itemView = this.menu.inflater.inflate(R.layout.live_control_menu_item, null);
        	
			// 获取标题与子标题
			titleView = (TextView) itemView.findViewById(R.id.liveControlMenuTitle);
			subtitleView = (TextView) itemView.findViewById(R.id.liveControlMenuSubTitle);
	        titleView.setText(this.titleRes);
	        
	        // 宽菜单项增加左边距
	        if (this.itemWidth >= 240) {
	        	// Entries 240 or more pixels wide, such as the news entry, get a 50-pixel inner
	        	// left margin.
	        	final LinearLayout linear = (LinearLayout) itemView.findViewById(R.id.liveControlMenuArea);
	        	LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)linear.getLayoutParams();
	            lp.leftMargin = 50;
	            linear.setLayoutParams(lp);
	        }
	        
	    	// 加载资源Icon
	    	final Drawable drawable = this.menu.context.getResources().getDrawable(this.iconRes);
	    	// 调整图尺寸
	    	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
	    	// 设置TitleView左边的素材
	    	titleView.setCompoundDrawables(drawable, null, null, null);
	    	
	        // 合入整个Menu中，菜单项自右向左排列
	        this.menu.usedWidth += this.itemWidth;
	        // Entries fill from the right edge of the 1280-pixel screen: with three 150-wide
	        // entries the offsets are 1130, 980 and 830.
	        this.leftOffset = 1280 - this.menu.usedWidth;
	        
	        // 构建Layout参数，以左边距定位
	        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.itemWidth, RelativeLayout.LayoutParams.FILL_PARENT);
	        lp.leftMargin = this.leftOffset;	// left offset
	        
	        this.menu.menuArea.addView(itemView, lp);
        }
    }
    

    // 获取项个数
    // news项中，代表着新闻消息数目
    abstract int getCount();
    // 定义某一项的文字
    abstract String getItemText(final int index);
    
    /**
     * Row index that MenuAdapter highlights and that updateLayout scrolls to.
     */
    abstract int getSelectedIndex();
    // 用户点击某一项动作的相应
    abstract boolean onSelect(final int index);
    // 获取选中项的子项文字
    abstract String getSubtitle();
	
    // 刷新子标题
	public final void refreshSubtitle() {
		// Call this after the subclass constructor finishes, because getSubtitle reads fields set
		// there.
		this.subtitleView.setText(getSubtitle());
	}
}
