/*
 * Shows a full-screen guide image in a popup over a given view and closes it on the first key
 * event. The constructor inflates the layout and builds the popup. show() places it at the
 * top-left of the anchor view's window. The image listens for keys itself, so any key, down or up,
 * dismisses the popup and is consumed.
 */
package com.solraren.common;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.solraren.tv.R;

/**
* 组件名称：用户引导
* 功能描述：
  	<li>主界面
  	
*/

public final class Guidepopup implements View.OnKeyListener {

	private Context context = null;
	private View from       = null;
	private PopupWindow popup = null;
	
	public Guidepopup(Context context, View from) {
		this.context   = context;
		this.from      = from;
		
        LayoutInflater inflater = LayoutInflater.from(this.context.getApplicationContext());
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.common_user_guider, null);
        ImageView image = (ImageView)layout.findViewById(R.id.userGuiderImage);
    	image.setImageResource(R.drawable.home_page_guide);
    	// The image must hold focus, or it receives no key events to close the popup.
    	image.setFocusable(true);
    	image.setFocusableInTouchMode(true);
    	image.setOnKeyListener(this);

        // The fixed size is 1280x720. The last argument makes the popup focusable, so keys reach
        // the image instead of the view beneath.
        popup = new PopupWindow(layout, 1280, 720, true);
	}
	
	public final void show() {
        popup.showAtLocation(from, Gravity.NO_GRAVITY, 0, 0);
	}
	
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		popup.dismiss();
		return true;
	}

}
