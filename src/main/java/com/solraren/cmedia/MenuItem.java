/*
 * Base class for one column of the player control menu. The constructor inflates the column view,
 * sets its title and icon, and adds it to controller.itemContainer at a left margin taken from a
 * running width total. Subclasses supply the option list and selection through the abstract
 * methods, which MenuAdapter2 and refreshSubtitle read.
 */
package com.solraren.cmedia;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solraren.tv.R;

abstract class MenuItem {
    final PlayerControlMenu controller;
    int alignKey;
    int iconRes;
    int leftOffset;
    int rowIndex;
    TextView subtitleView;
    TextView titleView;
    int titleRes;
    int typeCode;
    View view;
    int width;

    abstract int getCount();

    abstract String getItemText(int i);

    abstract int getSelectedIndex();

    abstract String getSelectedText();

    abstract boolean onItemSelected(int i);

    /**
     * Calls no abstract method: subclass fields such as the option lists are only assigned after
     * this constructor returns.
     */
    MenuItem(PlayerControlMenu controller, int iconRes, int titleRes, int rowIndex, int typeCode, int width, int alignKey) {
        this.controller = controller;
        this.view = null;
        this.titleView = null;
        this.subtitleView = null;
        this.leftOffset = 0;
        this.width = 0;
        this.alignKey = 0;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
        this.rowIndex = rowIndex;
        this.typeCode = typeCode;
        this.width = width;
        this.alignKey = alignKey;
        // view was set to null just above, so this block runs every time.
        if (this.view == null) {
            this.view = controller.inflater.inflate(R.layout.live_control_menu_item, null);
            this.titleView = (TextView) this.view.findViewById(R.id.liveControlMenuTitle);
            this.subtitleView = (TextView) this.view.findViewById(R.id.liveControlMenuSubTitle);
            this.titleView.setText(this.titleRes);
            if (this.width == 240) {
                LinearLayout layout = (LinearLayout) this.view.findViewById(R.id.liveControlMenuArea);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.leftMargin = 50;
                layout.setLayoutParams(params);
            }
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first.
            Drawable icon = controller.context.getResources().getDrawable(this.iconRes);
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            this.titleView.setCompoundDrawables(icon, null, null, null);
            // controller.selectionIndex adds up the widths of the columns built so far, and
            // columns are laid out right to left from x = 1280. If it starts at 0, a 240-wide
            // column gets margin 1040 and a following 150-wide one gets 890.
            controller.selectionIndex += this.width;
            this.leftOffset = 1280 - controller.selectionIndex;
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(this.width, RelativeLayout.LayoutParams.MATCH_PARENT);
            params2.leftMargin = this.leftOffset;
            controller.itemContainer.addView(this.view, params2);
        }
    }

    public final void refreshSubtitle() {
        this.subtitleView.setText(getSelectedText());
    }
}
